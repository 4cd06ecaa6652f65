package oracle.sysman.ccr.collector.cmd;

import java.io.File;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * CollectCmd implements the collect command: discovers the targets and
 * writes the configuration collections of each enabled target (upload
 * file, its serialized state and the review copy).
 */
public class CollectCmd extends CollectorCmd
{
  /** <B>collect</B> command name */
  public static final String COMMAND = "collect";

  public int processRequest()
  {
    try
    {
      TargetManager targetManager = TargetManager.getInstance();
      targetManager.discover();
      targetManager.processTargets();
      targetManager.processTargetMetadata();

      // the state folders the collections are written to
      String[] stateDirs = { UplinkPath.STATE_UPLOAD_PATH, UplinkPath.STATE_REVIEW_PATH, UplinkPath.STATE_PREVIOUS_PATH };
      for (int i = 0; i < stateDirs.length; i++)
      {
        new File(AgentConfig.getRootStateDir(), stateDirs[i]).mkdirs();
      }

      CollectionMgr collectionMgr = CollectionMgr.getInstance();
      collectionMgr.processCollections();
      collectionMgr.collectConfigMetricData();
    }
    catch (CommandException e)
    {
      Collector.logExceptionChainToStderr(e);
      return Collector.ERR_COMMAND_PROCESSING;
    }
    return 0;
  }
}
