package oracle.sysman.ccr.collector.cli;

import java.util.HashMap;
import java.util.Vector;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;

/**
 * This is an update command that marks one or more targets as "disabled".
 */
public class DisableTargetCmd extends TargetCmd
{

    /**
     * Create an instance of a DisableTargetCmd
     * 
     * @throws CommandException - This class is unable to be instantiated
     */
    public DisableTargetCmd() throws CommandException
    {
    }

    /**
     * This method marks one or more targets as "disabled".
     * @param targets
     * @throws TargetCmdException
     */
    private void disableTargets(Target[] targets) throws TargetCmdException
    {
        // get all custom targets
        HashMap customTHM = TargetManager.getInstance().getAllCustomTargets();

        // The custom target map is what gets written back in one go. Each flagged target must be
        // put into it before writeCustomTargets, or its change is not part of the write.
        for (int i = 0; i < targets.length; i++)
        {
            targets[i].disable(true);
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
        // get all active targets
        TargetManager tmanager = TargetManager.getInstance();
        Vector activeTargets = tmanager.getTargets(true);
        if (activeTargets.isEmpty())
        {
            // Nothing will change, so no confirmation prompt follows.
            setFeedbackNeeded(false); // no update so don't prompt
            System.out.println(s_bundle.getMessage(CliMsgID.NO_TARGETS_TO_ACT_ON, false, new String[] { getCommandName() }));
            return;
        }

        // sort according to target names before we display the list
        quickSort(activeTargets, 0, activeTargets.size() - 1);

        Target[] selectedTargets = new Target[] {};

        // With no target argument the user picks from the sorted list of active targets.
        if (args.length == 1)
        {
            selectedTargets = getSelectedTargets(activeTargets);
        }
        else if (args.length > 2)
        {
            throw new TargetCmdException(s_bundle.getMessage(CliMsgID.TOO_MANY_TARGETS, false));
        }
        else // (args.length == 2)
        {

            // use target string argument in the form name:type
            int index = args[1].lastIndexOf(":");
            if (index < 0)
            {
                throw new TargetCmdException(s_bundle.getMessage(CliMsgID.INVALID_TARGET, false));
            }
            // Split at the last colon, so a name may contain colons but a type may not:
            // "web:01:host" gives name "web:01" and type "host". The lookup is not limited to the
            // active list, but it is reached only when at least one active target exists.
            Target target = tmanager.getTargetByNameType(args[1].substring(0, index), args[1].substring(index + 1));
            if (target == null)
            {
                throw new TargetCmdException(s_bundle.getMessage(CliMsgID.NO_SUCH_TARGET, false));
            }
            selectedTargets = new Target[] { target };
        }
        disableTargets(selectedTargets);
    }

    /**
     * Get the command name
     * @return getCommandName
     */
    protected String getCommandName()
    {
        return Cli.DISABLE_TARGET;
    }

    public String getInputPropmt()
    {
        String action = s_bundle.getMessage(CliMsgID.DISABLE, false);
        return s_bundle.getMessage(CliMsgID.TARGET_LIST_INPUT, false, new String[] { action });
    }
}
