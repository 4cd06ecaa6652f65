package oracle.security.pki;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Stand-in for Oracle's PKI wallet, which keeps the diagnostic-check
 * properties of the targets: a password-protected PKCS12 file
 * <code>ewallet.p12</code> in the wallet's folder (the JDK's KeyStore),
 * holding a secret store of alias to secret.
 */
public class OracleWallet
{
    private static final String WALLET_FILE = "ewallet.p12";

    private char[] m_password = null;
    private String m_location = null;
    private OracleSecretStore m_secretStore = null;

    /** Makes a new, empty wallet protected by the given password */
    public void create(char[] password) throws IOException
    {
        m_password = password.clone();
        m_secretStore = new OracleSecretStore(keyStore(null, m_password), m_password);
    }

    /** Reads the wallet of the given folder; a wrong password fails */
    public void open(String location, char[] password) throws IOException
    {
        char[] pw = password.clone();
        InputStream in = new FileInputStream(new File(location, WALLET_FILE));
        try
        {
            m_secretStore = new OracleSecretStore(keyStore(in, pw), pw);
        }
        finally
        {
            in.close();
        }
        m_password = pw;
        m_location = location;
    }

    public OracleSecretStore getSecretStore()
    {
        return m_secretStore;
    }

    public void setSecretStore(OracleSecretStore secretStore)
    {
        m_secretStore = secretStore;
    }

    /** Writes the wallet back to the folder it was opened from or saved to */
    public void save() throws IOException
    {
        if (m_location == null)
            throw new IOException("The wallet has no location");
        OutputStream out = new FileOutputStream(new File(m_location, WALLET_FILE));
        try
        {
            m_secretStore.getKeyStore().store(out, m_password);
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException(e.getMessage(), e);
        }
        finally
        {
            out.close();
        }
    }

    /** Writes the wallet to the given folder (made if missing) */
    public void saveAs(String location) throws IOException
    {
        new File(location).mkdirs();
        m_location = location;
        save();
    }

    private static KeyStore keyStore(InputStream in, char[] password) throws IOException
    {
        try
        {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            return ks;
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }
}
