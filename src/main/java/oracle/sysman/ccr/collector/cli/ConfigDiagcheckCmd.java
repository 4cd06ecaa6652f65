/*
 * Lists the diagcheck target properties that still need values or, in update mode, prompts for
 * them and stores them in the DiagcheckWallet. executeCommand parses the optional target type,
 * name and property arguments, then loads targets and metadata through TargetManager. A single
 * named property is checked or set, and the method returns. Otherwise it walks the targets with
 * authentication errors, then those ConfigDiagcheckProps finds with missing properties. Every
 * value goes through readPropertyValue, which shares one pushback stream over standard input
 * across all prompts; credentials are read without echo and typed twice.
 */
package oracle.sysman.ccr.collector.cli;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.diagcheck.ConfigDiagcheckProps;
import oracle.sysman.ccr.collector.diagcheck.DiagcheckException;
import oracle.sysman.ccr.collector.diagcheck.DiagcheckWallet;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.metadata.InstanceProperty;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.SecurePrompter;

/**
 * Configure Diagchecks properties.
 */

public class ConfigDiagcheckCmd extends CollectorCliCmd
{

    // constants
    private static final String CONFIG_DIAGCHECK = "diagchecks"; // CONSTANT for config -D

    // logging
    private static Logger s_log;

    // reference to our message bundle
    private static MessageBundle s_bundle;

    /**
     * Created on the first prompt and reused for every later one, so bytes read ahead or pushed
     * back by one read stay available to the next, including when the stream is handed to
     * SecurePrompter.
     */
    private static PushbackInputStream s_inStream = null;

    static {
        s_log = Logger.getInstance(ConfigDiagcheckCmd.class);
        // Messages are looked up in the shared Cli bundle by CliMsgID constants.
        s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cli.Cli"); //$NON-NLS-1$
    }

    public ConfigDiagcheckCmd()
    {
    }

    /**
     * Configures or lists the diagcheck properties selected on the command line
     * 
     * @param args String[] - command line arguments
     * 
     * @throws CCRException
     */
    public void executeCommand(String[] args) throws CCRException
    {

        // args[0] is not read here; args[1] selects the mode and args[2] to args[4] are the
        // optional target type, target name and property name, so a count of 1 or more than 5 is
        // rejected.
        int argCnt = args.length;
        String targetType = null;
        String targetName = null;
        String propertyName = null;
        boolean isUpdate = false;

        // check for valid number of arguments
        if (argCnt > 5 || argCnt == 1)
        {
            System.out.println(s_bundle.getMessage(CliMsgID.INVAL_COMMAND_VAL_ERR, false));
            return;
        }

        // Update mode is chosen when args[1] equals "false", ignoring case; any other value, such
        // as "true", only reports what is configured or missing.
        if (args[1].equalsIgnoreCase("false")) isUpdate = true;

        if (argCnt > 2)
        {
            // A blank or whitespace-only argument leaves the value null, the same as omitting it.
            if (args[2].trim().length() > 0) targetType = args[2].trim();
        }
        if (argCnt > 3)
        {
            if (args[3].trim().length() > 0) targetName = args[3].trim();
        }
        if (argCnt > 4)
        {
            if (args[4].trim().length() > 0) propertyName = args[4].trim();
        }

        DiagcheckWallet wallet = DiagcheckWallet.getInstance();
        TargetManager targetManager = TargetManager.getInstance();

        // we want to get configured targets
        //
        targetManager.processTargets();
        // Targets are loaded first and their metadata second, so the target and metadata lookups
        // below can find them.
        targetManager.processTargetMetadata();

        Target target = null;

        // With a property name given, only that one property of one target is handled, and every
        // path in this branch returns or throws; the code after it runs only when no property name
        // was passed.
        if (propertyName != null)
        {
            // The lookup takes name first, then type; an unknown target ends the command with a
            // DiagcheckException.
            target = targetManager.getTargetByNameType(targetName, targetType);
            if (target == null)
            {
                throw new DiagcheckException(s_bundle.getMessage(CliMsgID.DIAGCHECKS_TGT_NOT_EXIST, false, new String[] {
                        targetType, targetName }));
            }

            if (isUpdate)
            {
                // get metadata for this target type
                TargetMetadata metadata = targetManager.getTargetMetadata(targetType);
                InstanceProperty prop = null;
                // Starts as true, so a property absent from the metadata, or a type with no
                // metadata, is treated as a credential: read without echo and confirmed.
                boolean isCredential = true;
                if(metadata != null)
                {
                    prop = metadata.getInstanceProperty(propertyName);
                }
                if (prop != null)
                {
                    isCredential = prop.isCredential();
                }
                else
                {
                    if (s_log.isDebugEnabled())
                    {
                        s_log.debug(new StringBuffer("Property (").append(propertyName).append(
                                ") is not defined in target metadata file.").toString());
                    }
                }
                // The prompt reads as the target prompt, " [type, name], ", the property prompt,
                // ": " and the property name.
                System.out.println(new StringBuffer(String.valueOf(s_bundle.getMessage(CliMsgID.DIAGCHECKS_TARGET_PROMPT, false)))
                        .append(" [").append(targetType).append(", ").append(targetName).append("], ").append(
                                s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROPERTY_PROMPT, false)).append(": ").append(
                                propertyName).toString());
                // Empty input is refused here (emptyAllowed false), so the only way to get no
                // value is the null returned when input ends.
                char[] propValue = readPropertyValue(false, isCredential);
                if (propValue == null)
                {
                    // the input ended
                    System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_SKIPPED, false));
                    return;
                }
                System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_SAVING_FILE, false));
                wallet.setProperty(targetType, targetName, propertyName, propValue);

                return;
            }
            else
            {
                // Report mode only prints whether ConfigDiagcheckProps.checkProperty reports the
                // property as configured.
                if (ConfigDiagcheckProps.checkProperty(targetType, targetName, propertyName))
                {
                    System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROP_CONFIGURED, false));
                }
                else
                {
                    System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROP_NOT_CONFIGURED, false));
                }
                return;
            }
        }
        else
        {
            // check if there is errors during authentication
            HashMap authErrors = ConfigDiagcheckProps.findAuthErrors();
            // Each key is a target type and name joined by "##"; the map's values are not used
            // here.
            if (authErrors != null && !authErrors.isEmpty())
            {
                System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_CONFIG_AUTH_ERRORS, false));
                Iterator keys = authErrors.keySet().iterator();
                while (keys.hasNext())
                {
                    String key = (String) keys.next();
                    // StringTokenizer treats each '#' as a separate delimiter and drops empty
                    // tokens, so "host##h1" yields "host" and "h1"; only the first two tokens are
                    // kept.
                    StringTokenizer tokenizer = new StringTokenizer(key, "##"); //$NON-NLS-1$
                    int i = 0;
                    String[] tokens = new String[2];
                    while (tokenizer.hasMoreTokens() && i < 2)
                    {
                        tokens[i++] = tokenizer.nextToken();
                    }
                    String type = tokens[0];
                    String name = tokens[1];
                    Vector missingProps = new Vector();
                    // A type with no metadata, or a key that no longer resolves to a target, is
                    // skipped without output.
                    TargetMetadata metadata = targetManager.getTargetMetadata(type);
                    if (metadata != null)
                    {
                        Vector metaProps = metadata.getInstanceProps();
                        target = targetManager.getTargetByNameType(name, type);
                        if (target != null)
                        {
                            HashMap newProps = new HashMap();
                            // In report mode the "[type, name]: " prefix is printed here and the
                            // missing property names follow on the same line.
                            if (!isUpdate)
                                System.out.print(new StringBuffer("[").append(type).append(", ").append(name)
                                        .append("]: ").toString());
                            // collect the metadata properties the target does not have
                            for (int i1 = 0; i1 < metaProps.size(); i1++)
                            {
                                InstanceProperty iprop = (InstanceProperty) metaProps.elementAt(i1);
                                // A metadata property counts as missing when the target has no
                                // property of that name.
                                if (target.getTargetProperty(iprop.getName()) == null)
                                {
                                    missingProps.add(iprop);
                                }
                            }
                            for (int i1 = 0; i1 < missingProps.size(); i1++)
                            {
                                InstanceProperty iprop = (InstanceProperty) missingProps.elementAt(i1);
                                boolean isCredential = iprop.isCredential();
                                if (isUpdate)
                                {
                                    System.out.println(new StringBuffer(String.valueOf(s_bundle.getMessage(
                                            CliMsgID.DIAGCHECKS_TARGET_PROMPT, false))).append(" [").append(type)
                                            .append(", ").append(name).append("], ").append(
                                                    s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROPERTY_PROMPT, false))
                                            .append(": ").append(iprop.getName()).toString());
                                    // Empty input is allowed here; an empty or null value skips
                                    // only that property, and the rest are still asked for.
                                    char[] propValue = readPropertyValue(true, isCredential);
                                    if (propValue == null || propValue.length == 0)
                                    {
                                        System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_SKIPPED, false));
                                        continue;
                                    }
                                    newProps.put(iprop.getName(), propValue);
                                }
                                else
                                {
                                    System.out.print(iprop.getName());
                                    // A separator follows every name but the last, and the last
                                    // ends the line; missing a and b prints "a, b" and a newline.
                                    if (i1 < missingProps.size() - 1)
                                        System.out.print(", ");
                                    else
                                        System.out.println("");
                                }
                            }
                            // All values entered for one target are written in one setProperties
                            // call, and nothing is written when every prompt was skipped.
                            if (isUpdate && !newProps.isEmpty())
                            {
                                System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_SAVING_FILE, false));
                                wallet.setProperties(type, name, newProps);
                            }
                        }
                    }
                }
            }
        }

        // prompt for properties which existed in metadata and is not
        // installed in target.propertiesxml.
        HashMap missingTargs = ConfigDiagcheckProps.findMissingProperties(targetType, targetName);
        // The map nests as type, then target name, then a List of property names; the type and
        // name from the arguments are passed through, possibly null.
        if (missingTargs != null && !missingTargs.isEmpty())
        {
            if (isUpdate)
            {
                System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_CONFIG_PROPS_PROMPT, false));
            }
            else
            {
                System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROPS_NEED_CONFIG_PROMPT, false));
            }

            Iterator typeI = missingTargs.keySet().iterator();
            while (typeI.hasNext())
            {
                String type = (String) typeI.next();
                HashMap missingTypeTargs = (HashMap) missingTargs.get(type);
                Iterator nameI = missingTypeTargs.keySet().iterator();
                // Metadata is fetched once per type and may be null, in which case every property
                // below is read as a credential.
                TargetMetadata metadata = targetManager.getTargetMetadata(type);
                s_log.debug(new StringBuffer("configure missing properties for targe type: ").append(type).toString());
                while (nameI.hasNext())
                {
                    String name = (String) nameI.next();
                    HashMap newProps = new HashMap();
                    List missingProps = (List) missingTypeTargs.get(name);
                    s_log.debug(new StringBuffer("configure missing properties for target name: ").append(name)
                            .toString());
                    if (isUpdate)
                    {
                        for (int i = 0; i < missingProps.size(); i++)
                        {
                            String propertyname = (String) missingProps.get(i);
                            s_log.debug(new StringBuffer("configure missing property name: ")
                                    .append(propertyname).toString());
                            InstanceProperty instanceProp = null;

                            if (metadata != null)
                            {
                              instanceProp = metadata.getInstanceProperty(propertyname);
                            }

                            // Same default as the single-property path: a property unknown to the
                            // metadata is read as a credential.
                            boolean isCredential = true;
                            if(instanceProp != null)
                            {
                                // the property had been defined in target metadata.
                                isCredential = instanceProp.isCredential();
                            }
                            else
                            {
                                // the property had not been defined in target metadata.
                                if (s_log.isDebugEnabled()) {
                                    s_log.debug(new StringBuffer("Property (").append(propertyname).append(")")
                                            .append(" is not defined in target metadata file.").toString());
                                }
                            }
                            System.out.println(new StringBuffer(String.valueOf(s_bundle.getMessage(
                                    CliMsgID.DIAGCHECKS_TARGET_PROMPT, false))).append(" [").append(type)
                                    .append(", ").append(name).append("], ").append(
                                            s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROPERTY_PROMPT, false))
                                    .append(": ").append(propertyname).toString());

                            // Each answer comes from the shared stream; skipping one property
                            // leaves the others for this target unaffected.
                            char[] propValue = readPropertyValue(true, isCredential);
                            if (propValue == null || propValue.length == 0)
                            {
                                System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_SKIPPED, false));
                                continue;
                            }
                            newProps.put(propertyname, propValue);
                        }

                        // Save newly added properties to file if there is any
                        if (!newProps.isEmpty())
                        {
                            System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_SAVING_FILE, false));
                            wallet.setProperties(type, name, newProps);
                        }
                    }
                    else
                    {
                        // Report mode prints one line per target, such as "[type, name]: a, b".
                        System.out.print(new StringBuffer("[").append(type).append(", ").append(name).append("]: ")
                                .toString());
                        for (int j = 0; j < missingProps.size(); j++)
                        {
                            System.out.print((String) missingProps.get(j));
                            if (j < missingProps.size() - 1)
                            {
                                System.out.print(", ");
                            }
                            else
                            {
                                System.out.println("");
                            }
                        }
                    }
                }
            }
            if (!isUpdate)
            {
                // After a report the user is shown the configCCR -D command line that configures
                // the listed properties; update mode ends without this hint.
                System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_RUN_CONFIGCCR_CMD, false,
                        new String[] { "configCCR -D [-T targetType [ -N targetName [-P propertyName]]]" }));
            }
        }
        else
        {
            // we did not find any missing properties
            s_log.debug("No missing property needs to be configured.");
        }
    }

    /**
     * Matches the command word "diagchecks" regardless of case.
     */
    public static boolean isMyCommand(String command)
    {
        if (CONFIG_DIAGCHECK.equalsIgnoreCase(command))
        {
            return true;
        }
        return false;
    }

    /**
     * Prompts until an acceptable value is entered and returns it as a char array. Returns null
     * when the reader gives no value, which ends the loop even when empty input is not allowed,
     * and returns an empty array only when emptyAllowed is true. A credential must be typed twice
     * and identically, or the whole prompt repeats.
     */
    private static char[] readPropertyValue(boolean emptyAllowed, boolean isCredential)
    {
        char[] propValue = null;
        char[] piConfirm = null;
        boolean isDone = false;
        if (s_inStream == null)
        {
            s_inStream = new PushbackInputStream(System.in);
        }
        while (!isDone)
        {
            if (!isCredential)
            {
                // property, read as plain text
                System.out.print(s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROP_ENTRY_PROMPT, false));
                try
                {
                    // no further than the line: the secure prompter reads on from the same stream
                    propValue = SecurePrompter.readLine(s_inStream);
                }
                catch (IOException e)
                {
                    // A read failure is only logged; propValue keeps its previous value, null on
                    // the first pass, and the checks below decide what follows.
                    s_log.debug("Failed to read user input", e);
                }
            }
            else
            {
                // password, the response is not echoed
                SecurePrompter.setInStream(s_inStream);
                // The stream is set on SecurePrompter on every call, so both reads below come from
                // the shared stream.
                propValue = SecurePrompter.readResponse(s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROP_ENTRY_PROMPT,
                        false));

                // Confirmation is asked only for a non-empty value; a null confirmation never
                // equals a non-null first entry, so it also counts as a mismatch and the prompt
                // starts over.
                if (propValue != null && propValue.length != 0)
                {
                    // re-Enter the value.
                    piConfirm = SecurePrompter.readResponse(s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROP_ENTRY_CONFIRM,
                            false));
                    // if not match, user has to re-enter value.
                    if (!Arrays.equals(propValue, piConfirm))
                    {
                        System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROP_ENTRY_MISMATCH, false));
                        continue;
                    }
                }
            }

            // With emptyAllowed false, pressing Enter gives a non-null empty array, so the message
            // below prints and the loop asks again; a null value skips that branch and is
            // returned.
            if (propValue == null || propValue.length == 0)
            {
                // no input is provided; at the end of the input there is none to ask for
                if (!emptyAllowed && propValue != null)
                {
                    System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROPVAL_CANNOT_EMPTY, false));
                    continue;
                }
            }
            isDone = true;
        }

        return propValue;
    }
}
