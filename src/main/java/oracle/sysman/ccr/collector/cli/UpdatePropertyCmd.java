package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkHomeConfigWriter;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.common.MessageBundle;

/**
 *
 * Class to support the setting of collector properties by the system administrator.
 *
 * Currently we are supporting only the "Autoupdate" setting, which controls automatic updates.
 *
 */
public class UpdatePropertyCmd extends CollectorCliCmd
{
    /**
     * The command name is matched case-insensitively and maps to the "ccr.autoupdate" key.
     */
    private static final String AUTOMATIC_UPDATE = "AUTOMATIC_UPDATE";

    // value allowed for AUTOMATIC_UPDATE
    private static final String ON = "on";
    private static final String OFF = "off";

    private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cli.Cli");

    private ConfigWriter m_homeConfigWriter = null;
    /**
     * Set only when a known property is parsed; it always points at the home config writer.
     */
    private ConfigWriter m_writer = null;
    private Config m_config = null;

    /**
     *
     * @param a_propertyyName String
     * @param a_propertyVal String
     * @throws CommandException
     * @return String[]
     */
    private String[] cmdToPropertyNameVal(String a_propertyyName, String a_propertyVal) throws CommandException
    {
        String[] l_property = null;

        String l_name = null;
        String l_value = null;

        /* identify prop name, value */
        if (a_propertyyName.equalsIgnoreCase(AUTOMATIC_UPDATE))
        {
            l_name = "ccr.autoupdate";
            /* validate value */
            if (a_propertyVal.equalsIgnoreCase(ON))
            {
                l_value = String.valueOf(true);
            }
            else if (a_propertyVal.equalsIgnoreCase(OFF))
            {
                l_value = String.valueOf(false);
            }
            
            m_config = UplinkHomeConfig.getInstance();
            // Copies m_homeConfigWriter, so initialize() must run first or the writer would be
            // null.
            m_writer = m_homeConfigWriter;
        }
        else
        {
            /* unknown specified property */
            l_name = null;
            l_value = null;
        }
        
        if (l_name == null)
        {
            /* property cannot be set - no such property */
            throw new CommandException(s_bundle.getMessage(CliMsgID.NO_SUCH_PROP_ERR, false, new String[]{a_propertyyName}));
        }
        else if (l_value == null)
        {
            /* Invalid command value */
            throw new CommandException(s_bundle.getMessage(CliMsgID.INVAL_COMMAND_VAL_ERR, false, new String[]{a_propertyVal, a_propertyyName}));
        }
        
        l_property = new String[2];
        l_property[0] = l_name;
        l_property[1] = l_value;

        return(l_property);
    }

    /**
     * Set the property in a config file and persist the same to disk
     *
     * @param a_args String[]
     * @throws FileWriteException
     * @throws CommandException
     */
    public void executeCommand(String[] a_args) throws FileWriteException,
                                                       CommandException
    {
        // Arguments after the first two are ignored.
        if (a_args.length < 2)
        {
            throw new CommandException(s_bundle.getMessage(CliMsgID.NAME_VAL_MISSING, false));
        }

        String[] l_prop = null;

        initialize();

        l_prop = cmdToPropertyNameVal(a_args[0], a_args[1]);

        String l_origValue = m_config.getProperty(l_prop[0]);
        // A stored value equal to the new one, ignoring case, is an error rather than a silent
        // rewrite. A key that is not yet set never matches, so it gets written.
        if (l_prop[1].equalsIgnoreCase(l_origValue))
        {
            // The message echoes the user's input in upper case, such as "AUTOMATIC_UPDATE" and
            // "ON".
            throw new CommandException(s_bundle.getMessage(CliMsgID.PROPERTY_VALUE_ALREADY_SET_ERR, false, new String[]{a_args[0].toUpperCase(), a_args[1].toUpperCase()}));
        }
        
        m_writer.setProperty(l_prop[0], l_prop[1]);
        
        // Per the method contract, this writes the change to disk; setProperty before it only
        // stages the value.
        m_writer.persistProperties();
    }

    /**
     * open and parse all configuration files
     */
    private void initialize() throws CommandException
    {
        try
        {
            m_homeConfigWriter = UplinkHomeConfigWriter.getInstance();
        }
        catch (FileReadException a_toCatch)
        {
            // The read failure is rethrown with its own message as the command error.
            throw new CommandException(a_toCatch.getMessage(), a_toCatch);
        }
    }

    /**
     *
     * @param a_commandName String
     * @return boolean
     */
    public static boolean isMyCommand(String a_commandName)
    {
        // This is the only command name this class accepts, in any case.
        return AUTOMATIC_UPDATE.equalsIgnoreCase(a_commandName);
    }
}
