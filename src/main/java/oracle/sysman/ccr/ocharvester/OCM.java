package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.log4j.Category;

/**
 * The Oracle Configuration Manager side of the harvester: prepares the
 * collector and writes the collection of each Ops Center managed system,
 * as a host target, to the collector's upload files.
 */
public class OCM
{
    private static final Category slog = Category.getInstance(OCM.class.getName());

    /** the collection of the host metrics harvested from Ops Center */
    static final String COLLECTION_NAME = "ll_host_config";

    /** the metrics harvested; each is fetched by the class Metric_&lt;name&gt; */
    static final String[] METRICS = { "ECM_HW", "ECM_HW_CPU", "ECM_HW_COMPONENT",
                                      "ECM_TARGET_VERSIONS", "ECM_OS_REGISTERED_SW" };

    /**
     * Prepares the collector as the collect command does: its state folders,
     * targets and collection manager.
     *
     * @return the collection manager, or null when the collector can't be used
     */
    public static CollectionMgr OCMinit()
    {
        try
        {
            String[] stateDirs = { UplinkPath.STATE_UPLOAD_PATH, UplinkPath.STATE_REVIEW_PATH, UplinkPath.STATE_PREVIOUS_PATH };
            for (int i = 0; i < stateDirs.length; i++)
            {
                new File(AgentConfig.getRootStateDir(), stateDirs[i]).mkdirs();
            }
            TargetManager.getInstance();
            return CollectionMgr.getInstance();
        }
        catch (Exception e)
        {
            slog.error("Unable to prepare Oracle Configuration Manager: " + e);
            return null;
        }
    }

    /**
     * @return the host target of the system, named after its OS host name
     *         (a server without an OS: its name in Ops Center)
     */
    static Target hostTarget(OCSystem sys) throws Exception
    {
        Server s = sys.getServer();
        String name = OpsCenterHarvesterUtil.os_hostname(sys.getOperatingSystem());
        if (OpsCenterHarvesterUtil.is_empty(name))
        {
            name = OpsCenterHarvesterUtil.is_empty(s.getUserFriendlyName()) ? s.getName() : s.getUserFriendlyName();
        }
        Target target = new Target(name, Target.HOST_TARGET, false, name, true, name, null, null, false,
                                   null, OpsCenterHarvesterUtil.get_timezone(), "");
        target.generateGUIDForImport(SecurityMgr.getInstance().getCustomerOrgId(), name);
        return target;
    }

    /**
     * Runs the metric fetchers for each system and writes one collection per
     * system for upload.
     */
    public static void harvestSystems(CollectionMgr cm, Map<String, OCSystem> systems, SoftwareInventory swinv)
    {
        TargetMetadata md = TargetManager.getInstance().getTargetMetadata(Target.HOST_TARGET);

        for (Iterator<OCSystem> it = systems.values().iterator(); it.hasNext(); )
        {
            OCSystem sys = it.next();
            Server s = sys.getServer();
            OperatingSystem os = sys.getOperatingSystem();
            try
            {
                Target target = hostTarget(sys);
                CollectionResultList crl = new CollectionResultList(target, COLLECTION_NAME, md.getMetadataVersion());

                for (int i = 0; i < METRICS.length; i++)
                {
                    Metric m = md.getMetric(METRICS[i], target);
                    if (m == null)
                    {
                        continue;
                    }
                    MetricFetcher fetcher = (MetricFetcher)
                        Class.forName(OCM.class.getPackage().getName() + ".Metric_" + METRICS[i]).newInstance();
                    CollectionResult cr = fetcher.fetch(s, os, null, m, swinv);
                    if (cr != null)
                    {
                        crl.put(METRICS[i], cr);
                    }
                }

                slog.info("Harvested " + target.getTargetName() + ": " + crl.keySet());
                cm.persistCollectionForUpload(crl);
            }
            catch (Exception e)
            {
                slog.error("Unable to harvest " + s.getName() + ": " + e);
            }
        }
    }
}
