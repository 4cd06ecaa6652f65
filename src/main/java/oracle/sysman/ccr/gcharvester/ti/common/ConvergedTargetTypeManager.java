/*
 * Hands out one ConvergedTargetTypeInfo per target type and caches it in a static map keyed by the
 * type string. Before any lookup it checks through TargetMetadataManager that metadata exists for
 * the type and is marked converged. The static initializer can pre-seed the map with a
 * HarvesterTestConvergedTargetType for "test_target_1" when both GCHarvesterEnv test flags are
 * set, and that entry is then returned instead of a newly built one.
 */
package oracle.sysman.ccr.gcharvester.ti.common;

import java.util.HashMap;

import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;
import oracle.sysman.ccr.gcharvester.ti.test.HarvesterTestConvergedTargetType;
import oracle.sysman.ccr.gcharvester.util.GCHarvesterEnv;

import org.apache.log4j.Category;

public class ConvergedTargetTypeManager
{

    public ConvergedTargetTypeManager()
    {
    }

    public static ConvergedTargetTypeInfo getConvergedTargetTypeInfo(String targetType)
        throws HarvesterException
    {
        TargetMetadata md = TargetMetadataManager.getTargetMetadata(targetType);
        if(md == null)
        {
            String errorMsg = "Unable to get metadata for target type " + targetType;
            sLog.error(errorMsg);
            throw new HarvesterException(errorMsg);
        }
        // Both checks run before the cache lookup, so even a cached or pre-seeded entry is
        // returned only while the type's metadata is found and converged; otherwise the error is
        // logged and a HarvesterException is thrown.
        if(!md.isMetadataConverged())
        {
            String errorMsg = "Trying to ConvergedTargetTypeInfo object for unconverged target type " + targetType;
            sLog.error(errorMsg);
            throw new HarvesterException(errorMsg);
        }
        // The first call for a type builds and stores the object, and later calls get that same
        // instance back.
        ConvergedTargetTypeInfo result = (ConvergedTargetTypeInfo)sTargetTypeInfoMap.get(targetType);
        if(result == null)
        {
            result = new ConvergedTargetTypeInfo(targetType);
            sTargetTypeInfoMap.put(targetType, result);
        }
        return result;
    }

    private static final Category sLog;
    private static HashMap sTargetTypeInfoMap;

    static 
    {
        sLog = Category.getInstance(ConvergedTargetTypeManager.class.getName());
        sTargetTypeInfoMap = new HashMap();
        if(GCHarvesterEnv.isTestEnv() && GCHarvesterEnv.overrideTestConverged())
            sTargetTypeInfoMap.put("test_target_1", new HarvesterTestConvergedTargetType("test_target_1"));
    }
}
