/*
 * Holds one result row as a list of MetricValue cells indexed by column. Writers use the setValue
 * overloads, which grow the list with null cells as needed; readers use getValue, getMValue and
 * getRowString, which give null for out-of-range or empty cells. Java serialization goes through
 * writeObject, which in check-collection mode writes only the first four cells and then restores
 * the full list.
 */
package oracle.sysman.ccr.collector.fetchlets;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;

import org.xml.sax.Attributes;

public class ValueRow implements Serializable
{
  
   private static final long serialVersionUID = 4840650007219673076L;
  static final String TAGNAME = "ValueRow";
   /**
    * Cells are MetricValue or null; a cell's index is its column number.
    */
   private Vector m_values = null;
   private MetricResult m_result = null;

   public ValueRow()
   {
      m_values = new Vector();
   }

   public ValueRow(int iSize)
   {
      // Presized so setValue within iSize needs no growth; every cell starts null.
      m_values = new Vector(iSize);
      m_values.setSize(iSize);
   }

   public void addValue(MetricValue value)
   {
      m_values.addElement(value);
   }

   /**
    * Equal when both rows have the same size and each pair of cells is either both null or equal
    * by MetricValue.equals; m_result is not compared.
    */
   public boolean equals(Object o)
   {
      if (!(o instanceof ValueRow))
      {
         return false;
      }

      ValueRow other = (ValueRow) o;

      int size = m_values.size();

      if (size != other.m_values.size())
      {
         return false;
      }

      Object thisObj;
      for (int i = 0; i < size; i++)
      {
         thisObj = m_values.elementAt(i);

         if (thisObj == null)
         {
            if (other.m_values.elementAt(i) != null)
            {
               return false;
            }
         }
         else if (!thisObj.equals(other.m_values.elementAt(i)))
         {
            return false;
         }
      }

      return true;
   }

   public MetricValue getMValue(int valueIndex)
   {
      MetricValue result = null;
      int valueCount = m_values.size();
      // A negative or too-large index gives null instead of an exception.
      if (valueIndex >= 0 && valueIndex < valueCount)
      {
         result = (MetricValue) m_values.elementAt(valueIndex);
      }
      return result;
   }

   public Vector getNestedValues(int valueIndex)
   {
      Vector nestedValues = null;

      MetricValue mValue = getMValue(valueIndex);
      if (mValue != null)
      {
         nestedValues = mValue.getNestedRows();
      }

      return nestedValues;
   }

   public float getNumValue(int valueIndex)
      throws NumberFormatException
   {
      // A null cell makes Float.valueOf throw NullPointerException rather than
      // NumberFormatException; text such as "abc" throws NumberFormatException.
      return Float.valueOf(getValue(valueIndex)).floatValue();
   }

   public int getRowSize()
   {
      return m_values.size();
   }

   public String getRowString()
   {
      return getRowString(m_values.size());
   }

   /**
    * Joins the contents of the non-null cells among the first iSize columns with "|": cells "a",
    * null, "b" give "a|b". Returns null when no cell has content.
    */
   public String getRowString(int iSize)
   {
      StringBuffer rowStr = null;
      String value = null;
      for (int i = 0; i < iSize; i++)
      {
         value = getValue(i);
         if (value != null)
         {
            if (rowStr == null)
            {
               rowStr = new StringBuffer(value);
            }
            else
            {
               rowStr.append("|").append(value);
            }
         }
      }

      if (rowStr == null)
      {
         return null;
      }

      return rowStr.toString();
   }

   public String getValue(int valueIndex)
   {
      String value = null;

      MetricValue mValue = getMValue(valueIndex);
      if (mValue != null)
      {
         value = mValue.getContents();
      }

      return value;
   }

   public Vector getValues()
   {
      return m_values;
   }
   
   public void init(Attributes attrs)
   {
   }
   
   private void readObject(ObjectInputStream ois)
      throws IOException
   {
      try
      {
         // A ClassNotFoundException during default reading is dropped, so deserialization goes on
         // without it.
         ois.defaultReadObject();
      }
      catch (ClassNotFoundException e)
      {
         // ignored
      }
      
      if (CollectionResult.s_isOCheckCollection == true)
      {
      }
   }
   
   public void setResult(MetricResult result)
   {
      m_result = result;
   }

   public void setValue(int valueIndex)
   {
      // Grows the list so valueIndex exists: size 2 and index 5 give size 6, with cells 2 to 4
      // left null.
      if (valueIndex >= m_values.size())
      {
         m_values.setSize(valueIndex + 1);
      }
      MetricValue mValue = new MetricValue();
      m_values.setElementAt(mValue, valueIndex);
   }

   public void setValue(int valueIndex, float fValue)
   {
      if (valueIndex >= m_values.size())
      {
         m_values.setSize(valueIndex + 1);
      }
      MetricValue mValue = new MetricValue(fValue);
      m_values.setElementAt(mValue, valueIndex);
   }

   public void setValue(int valueIndex, String stringValue)
   {
      if (valueIndex >= m_values.size())
      {
         m_values.setSize(valueIndex + 1);
      }
      MetricValue mValue = new MetricValue(stringValue);
      m_values.setElementAt(mValue, valueIndex);
   }

   public void setValue(int valueIndex, Vector nestedRows)
   {
      if (valueIndex >= m_values.size())
      {
         m_values.setSize(valueIndex + 1);
      }
      MetricValue mValue = new MetricValue(nestedRows);
      m_values.setElementAt(mValue, valueIndex);
   }

   /**
    * Stores value as given, which may be null, without wrapping it.
    */
   public void setValue(int valueIndex, MetricValue value)
   {
      if (valueIndex >= m_values.size())
      {
         m_values.setSize(valueIndex + 1);
      }
      m_values.setElementAt(value, valueIndex);
   }

   private void writeObject(ObjectOutputStream oos)
      throws IOException
   {
      if (CollectionResult.s_isOCheckCollection == true)
      {
         /*
          * In checkCollection mode only the first four values are written;
          * keep a copy of the full list to restore afterwards.
          */
         Vector clone = (Vector) m_values.clone();

         // truncate to the first four values
         m_values.setSize(4);
         // setSize(4) also pads rows shorter than four with null cells, so the written list always
         // has exactly four entries; the finally block puts the full list back even if writing
         // fails.
         try
         {
            oos.defaultWriteObject();
         }
         finally
         {
            m_values = clone;
         }
      }
      else
         oos.defaultWriteObject();
   }
}
