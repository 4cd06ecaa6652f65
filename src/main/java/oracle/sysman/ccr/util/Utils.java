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
}
