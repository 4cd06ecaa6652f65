package oracle.sysman.ccr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests and file contents of collected values.
 */
public class Utils
{
    private static final String DIGEST_ALGORITHM = "MD5";

    private static String toHex(byte[] data)
    {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < data.length; i++)
        {
            String str = Integer.toHexString(data[i] & 0xFF);
            if (str.length() == 1)
                hex.append('0');
            hex.append(str);
        }
        return hex.toString().toUpperCase();
    }

    /**
     * @return the digest of the file's content, in hex
     */
    public static String getDigest(File file) throws FileNotFoundException, IOException, NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance(DIGEST_ALGORITHM);
        InputStream in = new FileInputStream(file);
        try
        {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;)
                md.update(buf, 0, n);
        }
        finally
        {
            in.close();
        }
        return toHex(md.digest());
    }

    /**
     * @return the digest of the text (UTF-8), in hex
     */
    public static String getDigest(String text) throws DigestException, NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance(DIGEST_ALGORITHM);
        try
        {
            return toHex(md.digest(text.getBytes("UTF-8")));
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            throw new DigestException(e.getMessage());
        }
    }

    /**
     * @return the content of the text file
     */
    public static String getFileContent(File file) throws FileNotFoundException, IOException
    {
        StringBuffer content = new StringBuffer();
        Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try
        {
            char[] buf = new char[8192];
            for (int n; (n = in.read(buf)) > 0;)
                content.append(buf, 0, n);
        }
        finally
        {
            in.close();
        }
        return content.toString();
    }

    /**
     * Compares two versions (numbers separated by dots; a missing or
     * non-numeric part counts as 0) on their first count parts, all of them
     * when count is 0.
     * @return less than, equal to or greater than 0 as v1 is lower than,
     *         equal to or higher than v2
     */
    public static int compareVersions(String v1, String v2, int count)
    {
        String[] p1 = v1.trim().split("\\.");
        String[] p2 = v2.trim().split("\\.");
        int n = Math.max(p1.length, p2.length);
        if (count > 0)
            n = Math.min(n, count);
        for (int i = 0; i < n; i++)
        {
            long c = versionPart(p1, i) - versionPart(p2, i);
            if (c != 0)
                return c < 0 ? -1 : 1;
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i)
    {
        try
        {
            return i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
