package oracle.sysman.ccr.collector.fetchlets;

import java.io.Serializable;
import java.util.Vector;

/**
 * One value of a ValueRow: a string, a number, or nested rows of values.
 * Two values are equal when they hold the same value.
 */
public class MetricValue implements Serializable
{
   private String m_contents = null;
   private Float m_number = null;
   private Vector m_nestedRows = null;

   public MetricValue()
   {
   }

   public MetricValue(String contents)
   {
      m_contents = contents;
   }

   public MetricValue(float number)
   {
      m_number = new Float(number);
   }

   public MetricValue(Vector nestedRows)
   {
      m_nestedRows = nestedRows;
   }

   public boolean equals(Object o)
   {
      if (!(o instanceof MetricValue))
      {
         return false;
      }
      MetricValue other = (MetricValue) o;
      return same(m_contents, other.m_contents)
             && same(m_number, other.m_number)
             && same(m_nestedRows, other.m_nestedRows);
   }

   /**
    * The value as text: the string, or the number (whole numbers without
    * a fraction); null for nested rows or an empty value.
    */
   public String getContents()
   {
      if (m_number == null)
      {
         return m_contents;
      }
      float f = m_number.floatValue();
      return (f == (long) f) ? Long.toString((long) f) : m_number.toString();
   }

   public Vector getNestedRows()
   {
      return m_nestedRows;
   }

   public int hashCode()
   {
      String contents = getContents();
      return (contents != null) ? contents.hashCode()
             : (m_nestedRows != null) ? m_nestedRows.hashCode() : 0;
   }

   private static boolean same(Object a, Object b)
   {
      return (a == null) ? (b == null) : a.equals(b);
   }
}
