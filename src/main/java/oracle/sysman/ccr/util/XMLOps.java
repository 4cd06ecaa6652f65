package oracle.sysman.ccr.util;

/**
 * Helpers for writing XML text.
 */
public class XMLOps
{
    private static final String SPECIAL_CHARS = "&<>'\"";

    private static final String CDATA_END = "]]>";

    // a character XML 1.0 does not allow in a document
    private static boolean isInvalidChar(char c)
    {
        return (c < 0x20 && c != '\t' && c != '\n' && c != '\r') || c == 0xFFFE || c == 0xFFFF;
    }

    /**
     * Removes the characters XML does not allow and splits the sequence
     * ]]&gt;, which would end a CDATA section, across two sections.
     */
    public static String filterInvalidCDATA(String value)
    {
        StringBuffer filtered = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (!isInvalidChar(c))
                filtered.append(c);
        }
        return filtered.toString().replace(CDATA_END, "]]]]><![CDATA[>");
    }

    public static String getEndTag(String tagName)
    {
        return "</" + tagName + ">";
    }

    /**
     * @return true when the value cannot stand as is in a CDATA section
     */
    public static boolean hasInvalidCDATA(String value)
    {
        for (int i = 0; i < value.length(); i++)
        {
            if (isInvalidChar(value.charAt(i)))
                return true;
        }
        return value.indexOf(CDATA_END) >= 0;
    }

    /**
     * @return true when the value holds a character that XML text escapes
     */
    public static boolean hasSpecialChars(String value)
    {
        for (int i = 0; i < value.length(); i++)
        {
            if (SPECIAL_CHARS.indexOf(value.charAt(i)) >= 0)
                return true;
        }
        return false;
    }

    /**
     * @return the attribute name="value" (value escaped), followed by a space
     */
    public static String makeNVPair(String name, String value)
    {
        StringBuffer pair = new StringBuffer(name).append("=\"");
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': pair.append("&amp;"); break;
                case '<': pair.append("&lt;"); break;
                case '>': pair.append("&gt;"); break;
                case '"': pair.append("&quot;"); break;
                case '\'': pair.append("&apos;"); break;
                default: pair.append(c);
            }
        }
        return pair.append("\" ").toString();
    }
}
