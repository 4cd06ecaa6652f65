package oracle.sysman.ccr.ocmSDK.component;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The signature of a downloaded component jar.
 */
public class SignedComponent
{
    /**
     * Checks that every file of the jar is signed and matches its signature.
     *
     * @throws InvalidComponentException the file is not a component
     * @throws ComponentVerificationException a file is not signed or does not match its signature
     */
    public static void verify(String jarPath)
        throws ComponentVerificationException, InvalidComponentException
    {
        new Component(new File(jarPath));
        try
        {
            JarFile jar = new JarFile(jarPath, true);
            try
            {
                byte[] buf = new byte[8192];
                for (Enumeration e = jar.entries(); e.hasMoreElements();)
                {
                    JarEntry entry = (JarEntry)e.nextElement();
                    if (entry.isDirectory() || entry.getName().startsWith("META-INF/"))
                    {
                        continue;
                    }
                    // the signature of an entry is checked as it is read
                    InputStream in = jar.getInputStream(entry);
                    while (in.read(buf) > 0)
                    {
                    }
                    in.close();
                    if (entry.getCodeSigners() == null)
                    {
                        throw new ComponentVerificationException(entry.getName() + " is not signed");
                    }
                }
            }
            finally
            {
                jar.close();
            }
        }
        catch (SecurityException e)
        {
            throw new ComponentVerificationException(e.getMessage());
        }
        catch (IOException e)
        {
            throw new InvalidComponentException("Unable to read the component " + jarPath + ": " + e.getMessage());
        }
    }
}
