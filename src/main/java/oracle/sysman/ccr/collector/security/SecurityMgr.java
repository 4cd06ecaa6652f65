package oracle.sysman.ccr.collector.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * The collector's registration, read from the config home:
 * $CCR_CONFIG_HOME/config/registration.properties with
 * <pre>
 * ccr.customer_org_id=...       the customer organization id
 * ccr.registration_key=...      the key
 * ccr.registration_type=CSI | CSIV2 | EMAIL
 * ccr.unique_csi=true           (EMAIL) the user belongs to one CSI only
 * </pre>
 * A collector without that file is not registered and authenticates
 * with the anonymous key.
 */
public class SecurityMgr
{
    static final String REGISTRATION_FILE = "registration.properties";
    static final String ORG_ID = "ccr.customer_org_id";
    static final String KEY = "ccr.registration_key";
    static final String TYPE = "ccr.registration_type";
    static final String UNIQUE_CSI = "ccr.unique_csi";

    private static SecurityMgr s_instance = null;

    private AuthenticationKey m_key = null;
    private AuthenticationFailure m_failure = null;
    private String m_orgId = null;

    private SecurityMgr()
    {
        File file = new File(FileSpec.catfile(new String[]{Collector.getCCRConfigHome(),
                                                           UplinkPath.CONFIG_PATH, REGISTRATION_FILE}));
        if (!file.exists())
        {
            m_key = new AnonAuthenticationKey();
            return;
        }

        Properties reg = new Properties();
        try
        {
            InputStream in = new FileInputStream(file);
            try
            {
                reg.load(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            m_failure = new AuthenticationFailure("Unable to read the registration " + file + ": " + e.getMessage(), e);
            return;
        }

        String key = reg.getProperty(KEY);
        String type = reg.getProperty(TYPE, "").trim();
        if (key == null || key.trim().length() == 0)
            m_failure = new AuthenticationFailure("The registration " + file + " has no " + KEY);
        else if (type.equals("CSI"))
            m_key = new CSIAuthenticationKey(key.trim());
        else if (type.equals("CSIV2"))
            m_key = new CSIV2AuthenticationKey(key.trim());
        else if (type.equals("EMAIL"))
            m_key = new EmailAuthenticationKey(key.trim(),
                Boolean.valueOf(reg.getProperty(UNIQUE_CSI, "false").trim()).booleanValue());
        else
            m_failure = new AuthenticationFailure("Invalid " + TYPE + " in the registration " + file + ": " + type);
        m_orgId = reg.getProperty(ORG_ID);
    }

    public static synchronized SecurityMgr getInstance()
    {
        if (s_instance == null)
            s_instance = new SecurityMgr();
        return s_instance;
    }

    public AuthenticationKey getAuthenticationKey() throws AuthenticationFailure
    {
        if (m_failure != null)
            throw m_failure;
        return m_key;
    }

    /**
     * @return the registration key, or null when the collector is not registered
     */
    public String getAuthenticationKeyString()
    {
        return m_key == null ? null : m_key.getKeyString();
    }

    /**
     * @return the customer organization id, or null when the collector is not registered
     */
    public String getCustomerOrgId()
    {
        return m_orgId == null ? null : m_orgId.trim();
    }
}
