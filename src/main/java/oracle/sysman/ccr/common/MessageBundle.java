package oracle.sysman.ccr.common;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message text of one facility, read from the resource bundle
 * <facility>.properties on the class path. Placeholders {0}, {1}...
 * are filled from the arguments.
 */
public class MessageBundle
{
    private static HashMap s_bundles = new HashMap();

    private ResourceBundle m_bundle;

    private MessageBundle(String facility)
    {
        m_bundle = ResourceBundle.getBundle(facility, Locale.getDefault(),
            ResourceBundle.Control.getControl(
                ResourceBundle.Control.FORMAT_PROPERTIES));
    }

    public static synchronized MessageBundle getInstance(String facility)
    {
        MessageBundle bundle = (MessageBundle)s_bundles.get(facility);
        if (bundle == null)
        {
            bundle = new MessageBundle(facility);
            s_bundles.put(facility, bundle);
        }
        return bundle;
    }

    /**
     * Returns the text of a message of any facility
     */
    public static String format(ResourceID id, Object[] args)
    {
        return getInstance(id.getFacility()).getMessage(id, false, args);
    }

    public String getMessage(ResourceID id, boolean bPrefixID)
    {
        return getMessage(id, bPrefixID, null);
    }

    /**
     * Returns the text of the message, with its id in front when
     * bPrefixID is set.
     */
    public String getMessage(ResourceID id, boolean bPrefixID, Object[] args)
    {
        String text;
        try
        {
            text = m_bundle.getString(id.getKey());
        }
        catch (MissingResourceException e)
        {
            text = id.getKey();
        }
        if (args != null)
        {
            text = MessageFormat.format(text, args);
        }
        return bPrefixID ? id.getKey() + ": " + text : text;
    }
}
