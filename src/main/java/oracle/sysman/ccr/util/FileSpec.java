package oracle.sysman.ccr.util;

import java.io.File;

/**
 * File name helpers.
 */
public class FileSpec
{
    /**
     * Joins the parts into one path with the platform's separator.
     */
    public static String catfile(String[] parts)
    {
        StringBuffer path = new StringBuffer();
        for (int i = 0; i < parts.length; i++)
        {
            if (i > 0 && !parts[i - 1].endsWith(File.separator))
            {
                path.append(File.separatorChar);
            }
            path.append(parts[i]);
        }
        return path.toString();
    }
}
