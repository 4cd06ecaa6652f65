package oracle.sysman.ccr.collector.cli;

import java.util.HashMap;
import java.util.Vector;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;

/**
 * This is an update command that marks one or more disabled targets as "enabled".
 */
public class EnableTargetCmd extends TargetCmd
{

    /**
     * Create an instance of a EnableTargetCmd
     * 
     * @throws CommandException - This class is unable to be instantiated
     */
    public EnableTargetCmd() throws CommandException
    {
    }

    /**
     * This method marks one or more targets as "enabled".
     * @param targets
     * @throws TargetCmdException
     */
    private void enableTargets(Target[] targets) throws TargetCmdException
    {
        // get all custom targets
        HashMap customTHM = TargetManager.getInstance().getAllCustomTargets();

        // Same pattern as disabling: clear the flag, put each target into the custom map, then
        // write the whole map once.
        for (int i = 0; i < targets.length; i++)
        {
            targets[i].disable(false);
            // add the target to the custom target hash map.
            addReplaceTarget(customTHM, targets[i]);
        }
        // write all targets back into XML doc
        writeCustomTargets(customTHM);
    }

    /**
     * Command-line implementation of executeCommand
     * @param args String[] - command line arguments
     * @throws TargetCmdException - problem specific to this command
     * @throws InterruptException 
     */
    public void executeCommand(String[] args) throws TargetCmdException, InterruptException
    {
        // get all inactive targets
        TargetManager tmanager = TargetManager.getInstance();
        // Only disabled targets are offered. Unlike disabling, no name:type argument is read, so
        // the user always picks from the list.
        Vector inactiveTargets = tmanager.getTargets(false);
        if (inactiveTargets.isEmpty())
        {
            // Nothing will change, so no confirmation prompt follows.
            setFeedbackNeeded(false); // no update so don't prompt
            System.out.println(s_bundle.getMessage(CliMsgID.NO_TARGETS_TO_ACT_ON, false, new String[] { getCommandName() }));
            return;
        }

        // sort according to target names before we display the list
        quickSort(inactiveTargets, 0, inactiveTargets.size() - 1);
        Target[] selectedTargets = getSelectedTargets(inactiveTargets);
        enableTargets(selectedTargets);
    }

    /**
     * Get the command name
     * @return getCommandName
     */
    protected String getCommandName()
    {
        return Cli.ENABLE_TARGET;
    }

    public String getInputPropmt()
    {
        String action = s_bundle.getMessage(CliMsgID.ENABLE, false);
        return s_bundle.getMessage(CliMsgID.TARGET_LIST_INPUT, false, new String[] { action });
    }
}
