package oracle.sysman.ccr.gcharvester.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.install.NetworkConfiguration;
import oracle.sysman.ccr.collector.install.OCMRegistrationPrincipal;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.Process;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.crypt.OCMCrypt;

import org.apache.log4j.Category;

/**
 * Configures the collector from a harvester: finds how the content receiver
 * (ccr.endpoint) is reached, directly or through a proxy, and registers the
 * collector with a My Oracle Support account by running the configuration
 * script of the OCM home ($ORACLE_HOME/bin/configCCR) with a response file
 * of the settings.
 */
public class OCMConfigureUtil
{
    private static final Category slog = Category.getInstance(OCMConfigureUtil.class.getName());

    static final String CONFIG_CCR = "configCCR";

    /**
     * @return the receiver when it answers through the proxy, else null;
     *         the proxy is then kept in ncfg
     */
    public static EndPoint testProxyConnection(NetworkConfiguration ncfg, String host, String port,
                                               String user, String password)
    {
        if (host == null || port == null)
        {
            return null;
        }
        try
        {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port.trim())));
            EndPoint endp = probe(proxy, user, password);
            ncfg.setProxy(host, port, user, password);
            return endp;
        }
        catch (Exception e)
        {
            slog.debug("Receiver not reached through proxy " + host + ":" + port + ": " + e);
            return null;
        }
    }

    /**
     * @return the receiver reached without a proxy; ncfg then holds none
     */
    public static EndPoint testConnectionWrapper(NetworkConfiguration ncfg) throws Exception
    {
        EndPoint endp = probe(Proxy.NO_PROXY, null, null);
        ncfg.setProxy(null, null, null, null);
        return endp;
    }

    /** Sends a request to the receiver; any HTTP answer shows it is reached */
    private static EndPoint probe(Proxy proxy, String user, String password) throws Exception
    {
        EndPointAddr addr = UplinkSystemConfig.getOCMServiceEndPoint();
        HttpURLConnection conn = (HttpURLConnection)new URL(addr.getEndPointString()).openConnection(proxy);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        if (user != null && password != null)
        {
            conn.setRequestProperty("Proxy-Authorization", "Basic "
                + Base64.getEncoder().encodeToString((user + ":" + password).getBytes()));
        }
        try
        {
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_PROXY_AUTH)
            {
                throw new IOException("Proxy authentication refused");
            }
            slog.debug("Receiver " + addr.getEndPointString() + " answered " + status);
        }
        finally
        {
            conn.disconnect();
        }
        return new EndPoint(addr, proxy);
    }

    /**
     * @param allowAnonymous false: the account must have a user name and a password
     */
    public static OCMRegistrationPrincipal createOCMPrincipal(EndPoint endp, String user, String password,
                                                              boolean allowAnonymous) throws IOException
    {
        if (endp == null)
        {
            throw new IOException("The content receiver has not been reached");
        }
        if (!allowAnonymous && (isEmpty(user) || isEmpty(password)))
        {
            throw new IOException("A user name and a password are required");
        }
        return new OCMRegistrationPrincipal(user, password);
    }

    private static boolean isEmpty(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    /** @return the configuration script of the OCM home, or null when it has none */
    public static String getConfigCCRFile()
    {
        File f = new File(FileSpec.catfile(new String[]{ Collector.getOracleHome(), "bin", CONFIG_CCR }));
        return f.isFile() ? f.getPath() : null;
    }

    /** @return a new response file in the config folder of the config home */
    public static String getResponseFile() throws IOException
    {
        File dir = new File(Collector.getCCRConfigHome(), UplinkPath.CONFIG_PATH);
        dir.mkdirs();
        return File.createTempFile("ocm", ".rsp", dir).getPath();
    }

    /**
     * Writes the settings to apply: the registration with the account and
     * the proxy of ncfg (an empty value removes a setting).
     */
    public static void createResponseFile(NetworkConfiguration ncfg, OCMRegistrationPrincipal princ,
                                          String file) throws Exception
    {
        Properties rsp = new Properties();
        rsp.setProperty("ccr.registration_mode", "email");
        rsp.setProperty("ccr.metalink_email.address", princ.getEmail());
        rsp.setProperty("ccr.disconnected", "");
        rsp.setProperty("http.proxyHost", value(ncfg.getProxyHost()));
        rsp.setProperty("http.proxyPort", value(ncfg.getProxyPort()));
        rsp.setProperty("http.proxyUser", value(ncfg.getProxyUser()));
        String seed = "";
        String password = "";
        if (!isEmpty(ncfg.getProxyPassword()))
        {
            byte[] b = new byte[16];
            new SecureRandom().nextBytes(b);
            seed = Base64.getEncoder().encodeToString(b);
            password = new OCMCrypt().encrypt(ncfg.getProxyPassword(), seed, null);
        }
        rsp.setProperty("http.proxyPassword", password);
        rsp.setProperty("ccr.proxypswd.seed", seed);
        rsp.setProperty("ccr.proxypswd.seed.v2", "");

        OutputStream out = new FileOutputStream(file);
        try
        {
            rsp.store(out, "OCM configuration");
        }
        finally
        {
            out.close();
        }
    }

    private static String value(String s)
    {
        return s == null ? "" : s;
    }

    /**
     * Runs the configuration script with the response file, then reads the
     * settings again.
     */
    public static void execConfigCCR(String configCCR, String responseFile)
        throws IOException, InterruptedException
    {
        String[] env = { "CCR_CONFIG_HOME=" + Collector.getCCRConfigHome(),
                         "PATH=" + System.getenv("PATH") };
        Process p = Process.exec(new String[]{ "sh", configCCR, responseFile }, env, null, null);
        StringBuffer out = new StringBuffer();
        int rc = p.waitFor(out);
        if (rc != 0)
        {
            throw new IOException(configCCR + " failed (" + rc + "): " + out);
        }
        slog.debug(configCCR + ": " + out);
        UplinkSystemConfig.reload();
    }

    public static void deleteResponseFile(String file)
    {
        new File(file).delete();
    }

    /**
     * @return true when the collector is not registered with a My Oracle
     *         Support account or CSI (anonymous or no registration)
     */
    public static boolean ocmInUnauthMode()
    {
        try
        {
            oracle.sysman.ccr.collector.security.AuthenticationKey key =
                oracle.sysman.ccr.collector.security.SecurityMgr.getInstance().getAuthenticationKey();
            return key == null || key instanceof oracle.sysman.ccr.collector.security.AnonAuthenticationKey;
        }
        catch (oracle.sysman.ccr.collector.security.AuthenticationFailure e)
        {
            return true;
        }
    }
}
