/*
 * Runs one collector command-line operation. main checks that there are arguments, sets up logging
 * and configuration, marks the collector disconnected, maps args[0] to a command object and runs
 * it with the full argument array. An InterruptException just prints its message. Pending
 * mandatory updates exit with 55 and other CCRExceptions exit with 1. A success message is printed
 * only when the command still wants feedback.
 */
package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;

/**     
 * Entry point of all command line operations     
 */ 
public class Cli
{
  /**
   * Supplies the localized messages for missing arguments, unknown commands and success.
   */
  private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cli.Cli");

  /**
     * Error code for command processing errors
     */
  public static final int ERR_COMMAND_PROCESSING = 1;

  /**
     * Error code for pending mandatory updates
     */
  public static final int ERR_MANDATORY_UPDATES = 55;

  /**
     * Disable Target command
     */
  public static final String DISABLE_TARGET = "disable_target";

  /**
     * Enable Target command
     */
  public static final String ENABLE_TARGET = "enable_target";

  /**
     * Delete Target command
     */
  public static final String DELETE_TARGET = "delete_target";

  /**
   * Diagchecks command names, matched against args[0] ignoring case.
   */
  public static final String ENABLE_DIAGCHECKS = "enable_diagchecks";
  public static final String DISABLE_DIAGCHECKS = "disable_diagchecks";
  public static final String STATUS_DIAGCHECKS = "status_diagchecks";

  /**
     * Returns an instance of a collector command corresponding to the given command     
     */
  public static CollectorCliCmd getCollectorCmdInstance(String command)
    throws CommandException
  {
    // Tests run in order and the first match wins; every name is compared ignoring case, so
    // "Enable_Target" selects EnableTargetCmd.
    CollectorCliCmd collectorclicmd = null;
    if(UpdatePropertyCmd.isMyCommand(command))
    {
      collectorclicmd = new UpdatePropertyCmd();
    }
    else if(command.equalsIgnoreCase(DISABLE_TARGET))
    {
      collectorclicmd = new DisableTargetCmd();
    }
    else if(command.equalsIgnoreCase(ENABLE_TARGET))
    {
      collectorclicmd = new EnableTargetCmd();
    }
    else if(command.equalsIgnoreCase(DISABLE_DIAGCHECKS))
    {
      collectorclicmd = new DisableDiagchecksCmd();
      // Diagchecks commands get feedback turned off here, whereas CanUploadCmd turns it off in its
      // own constructor.
      collectorclicmd.setFeedbackNeeded(false);
    }
    else if(command.equalsIgnoreCase(ENABLE_DIAGCHECKS))
    {
      collectorclicmd = new EnableDiagchecksCmd();
      collectorclicmd.setFeedbackNeeded(false);
    }
    else if(CanUploadCmd.isMyCommand(command))
    {
      collectorclicmd = new CanUploadCmd();
    }
    else if(ConfigDiagcheckCmd.isMyCommand(command))
    {
      collectorclicmd = new ConfigDiagcheckCmd();
      collectorclicmd.setFeedbackNeeded(false);
    }
    else if(command.equalsIgnoreCase(STATUS_DIAGCHECKS))
    {
      collectorclicmd = new StatusDiagchecksCmd();
      collectorclicmd.setFeedbackNeeded(false);
    }
    else
    {
      // Any unmatched name, such as a misspelled command, is rejected with that name echoed in the
      // message.
      throw new CommandException(s_bundle.getMessage(CliMsgID.INVAL_COMMAND_ERR, false, new String[] {
        command
      }));
    }
    return collectorclicmd;
  }

  public static void main(String args[])
  {
    try
    {
      if(args.length == 0)
      {
        // Raised before logging and configuration are set up, so an empty command line never
        // reaches them.
        throw new CommandException(s_bundle.getMessage(CliMsgID.NO_ARGS_ERR, false));
      }
      // Logging is set up from the home configuration before any command object exists.
      Logger.init(UplinkHomeConfig.getInstance().getProperties());
      UplinkSystemConfigWriter.getInstance();
      Collector.setDisconnected();
      CollectorCliCmd collectorclicmd = getCollectorCmdInstance(args[0]);
      // The whole array is passed, so each command sees its own name at args[0].
      collectorclicmd.executeCommand(args);
      if(collectorclicmd.feedbackNeeded())
      {
        System.out.println(s_bundle.getMessage(CliMsgID.COMMAND_SUCCESSFUL, false, new String[] {
          args[0].toUpperCase()
        }));
      }
    }
    catch(InterruptException interruptexception)
    {
      // Covers input cut short in readString, which throws with an empty message; a blank line is
      // printed and no exit code is set.
      System.out.println(interruptexception.getMessage());
    }
    catch(MandatoryUpdatesException mandatoryupdatesexception)
    {
      Collector.logExceptionChainToStderr(mandatoryupdatesexception);
      System.exit(ERR_MANDATORY_UPDATES);
    }
    catch(CCRException ccrexception)
    {
      Collector.logExceptionChainToStderr(ccrexception);
      System.exit(ERR_COMMAND_PROCESSING);
    }
    
  }
}
