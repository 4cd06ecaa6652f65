/*
 * Holds one metric collection's rows and can remove from them the rows already present in an
 * earlier "check" result, so only rows not found there remain. diffRows walks both row vectors
 * forward together, comparing row strings, and removes matching current rows in place. For the
 * collection named OCHECK it passes the work to diffRowsOCheck, which aligns rows on a key column,
 * removes matches and appends a -1 row for each qualifying check row that has no counterpart. The
 * constructor also sets two static flags that CollectionResultList reads when it picks a
 * timestamp.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.MetricValue;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.TableDescriptor;
import oracle.sysman.ccr.common.logging.Logger;

public class CollectionResult implements Serializable
{
  private static final long serialVersionUID = -5257269393647051683L;
  private String m_strMetricCollection = null;
  private boolean m_isIncrementalMetric = false;
  private boolean m_isCmdbFormat = false;
  private MetricResult m_metricResult = null;
  private TableDescriptor m_metricTableDescr = null;
  /**
   * Static, so every instance shares it: each constructor call overwrites both flags from its own
   * collection name, and the result built last decides their values.
   */
  public static boolean s_isOCheckCollection = false;
  public static boolean s_isAdrInfoCollection = false;

  
  private static Logger s_log = Logger.getInstance(CollectionResult.class.getName());

  
  public CollectionResult(String strMetricCollection, boolean isIncrementalMetric, boolean isCmdbFormat,
                         TableDescriptor metricTableDescr, MetricResult metricResult)
  {
    m_strMetricCollection = strMetricCollection;
    // The name is compared without case, so "ocheck" or "ADR_INFO" also set the flags; a null name
    // throws NullPointerException here.
    s_isOCheckCollection = m_strMetricCollection.equalsIgnoreCase("OCHECK");
    s_isAdrInfoCollection = m_strMetricCollection.equalsIgnoreCase("adr_info");
    m_isIncrementalMetric = isIncrementalMetric;
    m_isCmdbFormat = isCmdbFormat;
    m_metricTableDescr = metricTableDescr;
    m_metricResult = metricResult;
  }

  /**
   * Builds a placeholder for a check row whose key matched no current row, and adds it to
   * vectAddRows for the caller to append later. A row is built only when the row's numeric value
   * at index 1 is 0 and its value at index 3 is not "-1". The new row copies the first three
   * values and gets -1 at index 3.
   */
  private void checkAddMissingRow(ValueRow currRow, Vector vectAddRows)
  {
    ValueRow addRow = null;
    if (currRow.getNumValue(1) == 0)
    {
      //only when the existing row's status is not already -1 (a check's value may be any text)
      if (!"-1".equals(currRow.getValue(3)))
      {
        addRow = new ValueRow();
        //add various attributes
        Vector vectAttr = currRow.getValues();
        // Only the first three values are copied, so the placeholder has no values beyond index 3
        // even if the check row does.
        for (int i = 0; i < 3; i++)
        {
          addRow.addValue((MetricValue)vectAttr.get(i));
        }
        //by default the row status=-1
        addRow.setValue(3, -1.0F);
        vectAddRows.add(addRow);
        if (s_log.isDebugEnabled()) s_log.debug("CollectionResult.diffRowsOCheck : adding row ="+addRow.getRowString());

      }
    }
  }    

  /**
   * compare the rows in current collection and check collection result
   * and remove the EXISTING rows from the CURRENT collection rowset 
   *
   */
  public void diffRows(CollectionResult checkCollection)
  {
    // The name is matched without case here, while equals() compares names exactly.
    if (m_strMetricCollection.equalsIgnoreCase("OCHECK"))
    {
      diffRowsOCheck(checkCollection);
      return;
    }
    
    ValueRow currRow = null;
    String currString = null;
    Iterator currIter = null;
    Iterator checkIter = null;
    ValueRow checkRow = null;
    String checkString = null;
    
    
    // If either result or either row vector is null, the call throws, the diff is skipped and the
    // current rows are left untouched.
    try 
    {
      Vector currResultVect = m_metricResult.getValueRows();
      Vector checkResultVect = checkCollection.getCollectionResult().getValueRows();
      currIter = currResultVect.iterator();
      checkIter = checkResultVect.iterator();
    }
    catch (NullPointerException npe)
    {
      return;
    }
    //Position checkrow to first with a value
    while(checkIter.hasNext())
    {
      checkRow = (ValueRow)checkIter.next();
      if (checkRow != null)
        checkString = checkRow.getRowString();
      if (checkString != null)
        break;
    }
    // There is nothing to remove when the check rows are empty or all null.
    if (checkString == null)
      return;
    //iterate through current collection list
    while(currIter.hasNext())
    {
      currString = null;
      currRow = (ValueRow)currIter.next();
      if (currRow != null)
        currString = currRow.getRowString();
      if (currString == null)
      {
        //remove row from the current vector
        currIter.remove();
        continue;
      }
      // The check side only moves forward, past check strings lower than the current one. Example:
      // current "a","c","d" against check "b","c". "a" < "b", so "a" is kept. "c" moves check to
      // "c", they are equal and "c" is removed. "d" is greater than "c", but no check rows remain,
      // so "d" is kept.
      while ((checkIter.hasNext()) && ((checkString == null) ||  (currString.compareTo(checkString) > 0)))
      {
        checkString=null;
        checkRow =(ValueRow)checkIter.next();
        if (checkRow != null)
          checkString = checkRow.getRowString();
      }
      // This is reached only when the last check row read was null and none follow, so every
      // remaining current row is kept.
      if (checkString == null)
        return;
      //remove current row from collection
      if (currString.compareTo(checkString) == 0) 
        currIter.remove();
    }
  }

  /**
   * Aligns current and check rows on the string from getRowString(3). A current row is removed
   * only when its getRowString(4) equals the check row's full getRowString(). Non-null check rows
   * whose key is passed over, plus any check rows left after the current rows run out, go to
   * checkAddMissingRow. The placeholders it builds are appended to the current vector at the end.
   * If either side is missing, or no check row has a value, the method returns with nothing
   * changed.
   */
  public void diffRowsOCheck(CollectionResult checkCollection)
  {
    ValueRow currRow = null;
    String currString = null;
    Iterator currIter = null;
    Iterator checkIter = null;
    Vector vectAddRows =  new Vector(); 
    ValueRow checkRow = null;
    String checkString = null;
    String checkTSString = null;
    String currTSString = null;
    Vector currResultVect = null;
    
    if (s_log.isDebugEnabled()) s_log.debug("Entering CollectionResult.diffRowsOCheck");
    try 
    {
      currResultVect = m_metricResult.getValueRows();
      Vector checkResultVect = checkCollection.getCollectionResult().getValueRows();
      currIter = currResultVect.iterator();
      checkIter = checkResultVect.iterator();
    }
    catch (NullPointerException npe)
    {
      return;
    }
    //Position checkrow to first with a value
    while(checkIter.hasNext())
    {
      checkRow = (ValueRow)checkIter.next();
      if (checkRow != null)
      {
        checkString = checkRow.getRowString();
        checkTSString = checkRow.getRowString(3);
      }
      if (checkString != null)
        break;
    }
    if (checkString == null)
      return;
    //iterate through current collection list
    while(currIter.hasNext())
    {
      currString = null;
      currRow = (ValueRow)currIter.next();
      if (currRow != null)
      {
        currRow.getRowString();
        currString = currRow.getRowString(4);
        currTSString = currRow.getRowString(3);
      }
      if (currString == null)
      {
        //remove row from the current vector
        currIter.remove();
        continue;
      }
      // Check keys lower than the current key have no current match, so each non-null one is
      // offered to checkAddMissingRow before advancing. Example: current key "k2" against check
      // keys "k1","k2": "k1" gets a placeholder, then check moves to "k2".
      while ((checkIter.hasNext()) && ((checkString == null) ||  (currTSString.compareTo(checkTSString) > 0)))
      {
        if (checkString != null)
          checkAddMissingRow(checkRow, vectAddRows);

        checkString=null;
        checkRow =(ValueRow)checkIter.next();
        if (checkRow != null)
        {
          checkString = checkRow.getRowString();
          checkTSString = checkRow.getRowString(3);
        }
      }
      // With no more check rows, the trailing loop below does nothing, and the remaining current
      // rows are kept.
      if (checkString == null)
        break;
      if (currTSString.compareTo(checkTSString) == 0)
      {  
        if (currString.compareTo(checkString) == 0)
        {
          if (s_log.isDebugEnabled()) s_log.debug("CollectionResult.diffRows removing currRowString="+currString);
          //remove current row from collection
          currIter.remove();
        }
        // After a key match, the check side moves to the next row whether or not the strings
        // matched, so that check row never gets a placeholder.
        checkString=null;
        if(checkIter.hasNext())
        {
          checkRow =(ValueRow)checkIter.next();
          if (checkRow != null)
          {
            checkString = checkRow.getRowString();
            checkTSString = checkRow.getRowString(3);
          }
        }  
      }
    }

    // Once the current rows are used up, the check row in hand and each later non-null check row
    // go to checkAddMissingRow.
    while (checkString != null)
    {  
      checkAddMissingRow(checkRow, vectAddRows); 
      checkString=null;
      while((checkIter.hasNext())&&(checkString == null))
      {
        checkRow =(ValueRow)checkIter.next();
        if (checkRow != null)
        {
          checkString = checkRow.getRowString();
          checkTSString = checkRow.getRowString(3);
        }
      }
    } 
    
    //add the exception rows
    currResultVect.addAll(vectAddRows);
          
  }

  /**
   * Two results are equal when their names match exactly, their table descriptors are equal, and
   * both metric results are null or equal. The incremental and CMDB flags are not compared. A null
   * name or descriptor on this object throws NullPointerException.
   */
  public boolean equals(Object obj) 
  {
    if (!(obj instanceof CollectionResult))
      return false;

    CollectionResult check = (CollectionResult) obj;
    if (!getMetricCollectionName().equals(check.getMetricCollectionName()))
      return false;
    if (!getMetricTableDescriptor().equals(check.getMetricTableDescriptor()))
      return false;
    MetricResult checkMetricResult = check.getCollectionResult();
    if (m_metricResult != null)
    {
      if (checkMetricResult == null)
      {
        return false;
      }
      return getCollectionResult().equals(checkMetricResult);
    }
    if (checkMetricResult != null)
      return false;

    return true;
  }

  public MetricResult getCollectionResult()
  {
    return m_metricResult;
  }

  public String getMetricCollectionName()
  {
    return m_strMetricCollection;
  }

  public TableDescriptor getMetricTableDescriptor()
  { 
    return m_metricTableDescr;
  }

  public boolean isCmdbFormat()
  {
    return m_isCmdbFormat;
  }
  
  public boolean isIncrementalMetric()
  {
    return m_isIncrementalMetric;
  }
  

}
