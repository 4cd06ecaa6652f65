/*
 * Writes one CMDB instance as a ROW of an upload file: the IVID first, then each property in the
 * order addProperty received it, with each value written in one of three row formats.
 */
package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.text.FieldPosition;
import java.util.ArrayList;

import oracle.sysman.ccr.collector.collectionMgr.UploadTags;
import oracle.sysman.ccr.util.XMLOps;

/**
 * One CMDB instance: its identifier (IVID) and its property values, in
 * the order given.
 */
public class Instance
{
  private String m_ivid;
  private ArrayList m_names = new ArrayList();
  private ArrayList m_values = new ArrayList();

  Instance(String ivid)
  {
    // A null or empty id gets a fresh GUID, so every instance carries an IVID.
    m_ivid = (ivid == null || ivid.length() == 0) ? GUID.generateGuid() : ivid;
  }

  void addProperty(String name, String value)
  {
    m_names.add(name);
    m_values.add(value);
  }

  /**
   * @return the ROW of the instance in an upload file
   */
  public String generateUploadXml()
  {
    StringBuffer buffer = new StringBuffer(UploadTags.BEGIN_ROW);
    FieldPosition fp = new FieldPosition(1);

    // The IVID is written as an ordinary property row, ahead of all added properties.
    UploadTags.ROW_FORMAT.format(new String[] {UploadTags.CMDB_IVID_PROPERTY, m_ivid}, buffer, fp);
    for (int i = 0; i < m_names.size(); i++)
    {
      String name = (String)m_names.get(i);
      String value = XMLOps.filterInvalidCDATA((String)m_values.get(i));

      // The test uses the filtered value: an empty one gives a row without a value, text with
      // special characters gives a CDATA row, and anything else gives a plain row.
      if (value.length() == 0)
        UploadTags.ROW_NOVALUE_FORMAT.format(new String[] {name}, buffer, fp);
      else if (XMLOps.hasSpecialChars(value))
        UploadTags.ROW_CDATA_FORMAT.format(new String[] {name, value}, buffer, fp);
      else
        UploadTags.ROW_FORMAT.format(new String[] {name, value}, buffer, fp);
    }
    buffer.append(UploadTags.END_ROW);
    return buffer.toString();
  }
}
