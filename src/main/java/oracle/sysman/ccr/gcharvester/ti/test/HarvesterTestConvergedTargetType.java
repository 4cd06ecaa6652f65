package oracle.sysman.ccr.gcharvester.ti.test;

import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

/**
 * The converged target type of a test installation (test_target_1), taken
 * as converged when the harvester is told so (see GCHarvesterEnv).
 */
public class HarvesterTestConvergedTargetType extends ConvergedTargetTypeInfo
{
    public HarvesterTestConvergedTargetType(String targetType)
    {
        super(targetType);
    }
}
