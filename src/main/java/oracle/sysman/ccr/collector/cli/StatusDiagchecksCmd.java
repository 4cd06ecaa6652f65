/*
 * Reports the state of the diagnostic checks. It first reads the "diagcheck.disable" setting from
 * the home configuration, and if that is true it prints a disabled status and stops. If the
 * configuration file cannot be read, the failure is only logged at debug level and the checks are
 * treated as enabled. Otherwise it asks ConfigDiagcheckProps for a map from check keys to error
 * codes. It prints one line per entry, followed by a hint showing the configCCR -D usage.
 */
package oracle.sysman.ccr.collector.cli;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.diagcheck.ConfigDiagcheckProps;
import oracle.sysman.ccr.collector.diagcheck.DiagcheckException;
import oracle.sysman.ccr.collector.util.UplinkHomeConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

/**
 *
 * StatusDiagchecksCmd shows the status and any errors that prevent healthchecks from running
 *
 */
public class StatusDiagchecksCmd extends CollectorCliCmd {

    private static Logger s_log = Logger.getInstance(ConfigDiagcheckCmd.class);
    private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cli.Cli");

    public void executeCommand(String[] a_args) throws CommandException 
    {
    
        /* check if healthchecks are disabled */
        try
        {
            UplinkHomeConfigWriter l_config = UplinkHomeConfigWriter.getInstance();
            
            // Boolean.valueOf is true only for the text "true" in any letter case. Any other
            // value, including a missing value read as null, leaves the checks enabled and falls
            // through to the property scan.
            if (Boolean.valueOf(l_config.propertyValue("diagcheck.disable")).booleanValue())
            {
                System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_STATUS, false) + "        " + s_bundle.getMessage(CliMsgID.DIAGCHECKS_STATUS_DISABLED, false));
                return;
            }
        }
        catch (FileReadException e)
        {
            s_log.debug("Failed to open collector.properties file");
        }
        

        /* healthchecks are enabled - check properties */
        HashMap<String, Integer> l_diagcheckErrors = null;
        
        // This runs both after a failed configuration read and when the disable flag is false.
        try
        {
            /* get all diagcheck errors */
            l_diagcheckErrors = ConfigDiagcheckProps.findAuthAndMissingPropsErrors();
        }
        catch (DiagcheckException e)
        {
            s_log.warn(CliMsgID.DIAGCHECKS_ERR_READING_DIAGCHECKSERR, e);
            // The warning is logged with the cause before being rethrown as a CommandException
            // with the localized text, so the command fails without printing any status.
            throw new CommandException(s_bundle.getMessage(CliMsgID.DIAGCHECKS_ERR_READING_DIAGCHECKSERR, false), e);
        }
        

        // A null or empty map prints nothing at all, not even a status line, so a fully configured
        // setup produces no output from this command.
        if (l_diagcheckErrors != null && !l_diagcheckErrors.isEmpty())
        {
            /* print status as needing configuration */
            System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_STATUS, false) + "        " 
                                         + s_bundle.getMessage(CliMsgID.DIAGCHECKS_NEEDS_CONFIG, false) + "\n");         
            System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_ERROR_DETAILS, false));
            
            // HashMap iteration order is unspecified, so the entries may print in any order from
            // run to run.
            for (Iterator<String> i = l_diagcheckErrors.keySet().iterator(); i.hasNext();)
            {
                /* get diagcheck name, type */
                String l_diagcheckKey = i.next();
                String[] l_tokens = new String[2];
                
                // StringTokenizer treats its delimiter string as a set of characters, so "##"
                // splits on each '#'. Empty pieces between adjacent '#' characters are skipped,
                // and a key "a##b" yields the tokens "a" and "b".
                StringTokenizer tokenizer = new StringTokenizer(l_diagcheckKey, "##");
                int l_ind = 0;
                // Only the first two pieces are kept, and any further pieces are ignored.
                while (tokenizer.hasMoreTokens() && l_ind < 2)
                {
                    l_tokens[l_ind] = tokenizer.nextToken();
                    l_ind++;
                }
                
                /* print details of each diagcheck that needs to be configured */
                int l_config = l_diagcheckErrors.get(l_diagcheckKey).intValue();
                
                System.out.print("[" + l_tokens[0] + ", " + l_tokens[1] + "]: ");
                
                // The code decides the message printed after the bracketed key.
                switch(l_config)
                {
                    /* missing properties */
                    case ConfigDiagcheckProps.DIAGCHECK_MISSING_PROPS_ERROR:
                        System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_MISSING_PROPS, false));
                     break;
                     
                    /* authentication failure */
                    case ConfigDiagcheckProps.DIAGCHECK_AUTH_ERROR:
                        System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_AUTH_FAILURE, false));
                    break;
                    
                    /* both */
                    case 3:
                        // The value 3 marks an entry that has both kinds of problem, so both
                        // messages are joined with a comma.
                        String l_errors = s_bundle.getMessage(CliMsgID.DIAGCHECKS_MISSING_PROPS, false) + ", " 
                                                                             + s_bundle.getMessage(CliMsgID.DIAGCHECKS_AUTH_FAILURE, false);
                        System.out.println(l_errors);
                    break;
                }
            }
            
            String[] l_args = new String[1];
            l_args[0] = "configCCR -D [-T targetType [ -N targetName [-P propertyName]]]";
            // The usage string is passed as the single substitution argument of the localized
            // hint.
            System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_RUN_CONFIGCCR_CMD, false, l_args));
        }
    }
}
