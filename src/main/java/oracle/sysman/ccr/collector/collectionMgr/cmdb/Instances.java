/*
 * Groups the CMDB instances of one type, identified by package, type name and model type, and
 * writes them between a CMDB ROWSET start and END_ROWSET. mergeInstanceTypes folds the Instances
 * lists of several parsed documents into one list with one Instances per type. The metadata
 * version travels with each group but does not take part in matching.
 */
package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.text.FieldPosition;
import java.util.ArrayList;

import oracle.sysman.ccr.collector.collectionMgr.UploadTags;
import oracle.sysman.ccr.collector.collectionMgr.XMLUploadWriter;

/**
 * The CMDB instances of one instance type (package, type name and model
 * type), written as one ROWSET of the CMDB table.
 */
public class Instances
{
  private String m_packageName;
  private String m_typeName;
  private String m_modelType;
  private String m_metadataVersion;
  private ArrayList m_instances = new ArrayList();

  Instances(String packageName, String typeName, String modelType, String metadataVersion)
  {
    m_packageName = packageName;
    m_typeName = typeName;
    m_modelType = modelType;
    m_metadataVersion = metadataVersion;
  }

  void addInstance(Instance instance)
  {
    m_instances.add(instance);
  }

  /**
   * Returns the live list, so changes made by the caller show in this group.
   */
  public ArrayList getInstances()
  {
    return m_instances;
  }

  public String getInstanceTypeEnd()
  {
    return UploadTags.END_ROWSET;
  }

  public String getInstanceTypeStart()
  {
    StringBuffer buffer = new StringBuffer();
    // The arguments in order are: protocol version, CMDB table name, metadata version, the literal
    // FALSE, package, type name, model type.
    UploadTags.CMDB_BEGIN_ROWSET_FORMAT.format(new String[] {XMLUploadWriter.getProtocolVersion(),
                                                             UploadTags.CMDB_TABLE_NAME, m_metadataVersion, "FALSE",
                                                             m_packageName, m_typeName, m_modelType},
                                               buffer, new FieldPosition(1));
    return buffer.toString();
  }

  private boolean isSameType(Instances other)
  {
    return m_packageName.equals(other.m_packageName) && m_typeName.equals(other.m_typeName)
      && m_modelType.equals(other.m_modelType);
  }

  /**
   * Merges the instance types of several parsed documents so that the
   * instances of one type come in one Instances.
   *
   * @param instanceTypeLists lists of Instances
   * @return the merged list of Instances
   */
  public static ArrayList mergeInstanceTypes(ArrayList instanceTypeLists)
  {
    ArrayList merged = new ArrayList();
    for (int i = 0; i < instanceTypeLists.size(); i++)
    {
      ArrayList instanceTypes = (ArrayList)instanceTypeLists.get(i);
      for (int j = 0; j < instanceTypes.size(); j++)
      {
        Instances instances = (Instances)instanceTypes.get(j);
        Instances target = null;
        for (int k = 0; target == null && k < merged.size(); k++)
        {
          if (((Instances)merged.get(k)).isSameType(instances))
            target = (Instances)merged.get(k);
        }
        if (target == null)
        {
          // A new group is made rather than reusing the input one, so addAll never grows the
          // callers' groups; it takes the metadata version of the first group of its type seen.
          target = new Instances(instances.m_packageName, instances.m_typeName, instances.m_modelType,
                                 instances.m_metadataVersion);
          merged.add(target);
        }
        // Instance objects are shared, not copied. Example: lists [[A, B], [A2]], with A and A2 of
        // one type, give [A+A2, B], ordered by first appearance.
        target.m_instances.addAll(instances.m_instances);
      }
    }
    return merged;
  }
}
