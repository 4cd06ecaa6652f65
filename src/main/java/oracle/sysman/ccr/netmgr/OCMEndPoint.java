package oracle.sysman.ccr.netmgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Vector;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ProtocolNotSuppException;

import oracle.sysman.ccr.common.logging.Logger;

/**
 * The connection to the Oracle Configuration Manager content receiver.
 * Each request carries the collector's identity in its headers.
 */
public class OCMEndPoint
{
    private static Logger s_log = Logger.getInstance(OCMEndPoint.class);

    /** The receiver's path for collection uploads */
    public static final String UPLOAD_PATH = "/em/upload";

    public static final String HDR_FILE_NAME = "CCR-File-Name";
    public static final String HDR_AUTH_KEY = "CCR-Auth-Key";
    public static final String HDR_ORG_ID = "CCR-Org-Id";
    public static final String HDR_HOST = "CCR-Host";
    public static final String HDR_ORACLE_HOME = "CCR-Oracle-Home";
    public static final String HDR_CONFIG_HOME = "CCR-Config-Home";

    private EndPointAddr m_addr;

    private HTTPConnection m_conn;

    public OCMEndPoint(EndPointAddr addr) throws NetworkException
    {
        m_addr = addr;
        try
        {
            m_conn = new HTTPConnection(addr.getURI());
        }
        catch (ProtocolNotSuppException e)
        {
            throw new NetworkException("Unsupported protocol in "
                                       + addr.getEndPointString(), e);
        }
        m_conn.setAllowUserInteraction(false);
    }

    /**
     * Notes in the log that the collector runs without a connection to
     * the content receiver.
     */
    public static void logConnectFailure()
    {
        s_log.debug("The collector is in disconnected mode: "
                    + "no connection to the content receiver is made");
    }

    /**
     * Posts one upload file to the receiver with the sender's identity.
     */
    public void sendContent(File file, String authKey, String orgId,
                            String host, String oracleHome,
                            String configHome) throws NetworkException
    {
        sendContent(file, authKey, orgId, host, oracleHome, configHome, null);
    }

    private static String value(String s)
    {
        return s == null ? "" : s;
    }

    /** The headers of the sender's identity, followed by the others given */
    private static NVPair[] identity(String authKey, String orgId, String host,
                                     String oracleHome, String configHome, NVPair[] others)
    {
        NVPair[] headers = new NVPair[5 + others.length];
        headers[0] = new NVPair(HDR_AUTH_KEY, value(authKey));
        headers[1] = new NVPair(HDR_ORG_ID, value(orgId));
        headers[2] = new NVPair(HDR_HOST, value(host));
        headers[3] = new NVPair(HDR_ORACLE_HOME, value(oracleHome));
        headers[4] = new NVPair(HDR_CONFIG_HOME, value(configHome));
        System.arraycopy(others, 0, headers, 5, others.length);
        return headers;
    }

    /** Header naming the harvester that sends the file (GC), if any */
    public static final String HDR_SOURCE = "CCR-Source";

    /**
     * Posts one upload file with the identity of the registration it is
     * sent for; source names the harvester that made it (GC), or is null.
     */
    public void sendContent(File file, String authKey, String orgId, String host,
                            String oracleHome, String configHome, String source)
        throws NetworkException
    {
        NVPair[] headers = identity(authKey, orgId, host, oracleHome, configHome, new NVPair[]{
            new NVPair("Content-Type", "text/xml"),
            new NVPair(HDR_FILE_NAME, file.getName()),
            new NVPair(HDR_SOURCE, value(source))});
        try
        {
            HTTPResponse rsp = m_conn.Post(path(UPLOAD_PATH),
                                           Files.readAllBytes(file.toPath()), headers);
            if (rsp.getStatusCode() >= 300)
            {
                throw new NetworkException(
                    "The content receiver refused " + file.getName() + ": "
                    + rsp.getStatusCode() + " " + rsp.getReasonLine()
                    + " " + new String(rsp.getData()).trim());
            }
        }
        catch (IOException e)
        {
            throw unreachable(e);
        }
        catch (ModuleException e)
        {
            throw new NetworkException(e.getMessage(), e);
        }
    }

    /** The receiver's path for the update check */
    public static final String UPDATES_PATH = "/em/updates";

    /** The receiver's path of the component files, followed by /<file name> */
    public static final String DOWNLOAD_PATH = "/em/download";

    /** The receiver's path for the registration of an installation */
    public static final String REGISTER_PATH = "/em/register";

    public static final String HDR_CSI = "CCR-CSI";

    /**
     * Posts the inventory of the installed components (name/value pairs
     * of component header and version) with the sender's identity; returns
     * the receiver's reply (see SoftwareUpdatesXMLParser).
     */
    public String getUpdates(Vector inventory, String host, String oracleHome,
                             String orgId, String authKey, String configHome)
        throws NetworkException
    {
        NVPair[] form = new NVPair[inventory.size()];
        inventory.copyInto(form);
        HTTPResponse rsp = post(UPDATES_PATH, form,
                                identity(authKey, orgId, host, oracleHome, configHome, new NVPair[0]));
        try
        {
            if (rsp.getStatusCode() >= 300)
            {
                throw new NetworkException("The content receiver refused the update check: "
                                           + rsp.getStatusCode() + " " + rsp.getReasonLine()
                                           + " " + new String(rsp.getData()).trim());
            }
            return new String(rsp.getData(), "UTF-8");
        }
        catch (IOException e)
        {
            throw new NetworkException("Unable to read the reply of the content receiver at "
                                       + m_addr.getEndPointString() + ": " + e.getMessage(), e);
        }
        catch (ModuleException e)
        {
            throw new NetworkException(e.getMessage(), e);
        }
    }

    /**
     * Returns the content of a component file the receiver offers.
     *
     * @throws FileNotFoundException the receiver has no such file
     */
    public InputStream getFile(String fileName)
        throws FileNotFoundException, NetworkException
    {
        try
        {
            HTTPResponse rsp = m_conn.Get(path(DOWNLOAD_PATH) + "/" + new File(fileName).getName());
            if (rsp.getStatusCode() == 404)
            {
                throw new FileNotFoundException(fileName);
            }
            if (rsp.getStatusCode() >= 300)
            {
                throw new NetworkException("The content receiver refused the download of " + fileName
                                           + ": " + rsp.getStatusCode() + " " + rsp.getReasonLine());
            }
            return rsp.getInputStream();
        }
        catch (FileNotFoundException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            throw unreachable(e);
        }
        catch (ModuleException e)
        {
            throw new NetworkException(e.getMessage(), e);
        }
    }

    /**
     * Registers the installation with the customer support identifier (CSI)
     * and its key.
     *
     * @return false when the receiver refuses the key
     */
    public boolean registerInstallation(String csi, String authKey, String orgId,
                                        String host, String oracleHome,
                                        String configHome) throws NetworkException
    {
        HTTPResponse rsp = post(REGISTER_PATH, new NVPair[0],
                                identity(authKey, orgId, host, oracleHome, configHome,
                                         new NVPair[]{new NVPair(HDR_CSI, value(csi))}));
        try
        {
            int status = rsp.getStatusCode();
            if (status == 401 || status == 403)
            {
                return false;
            }
            if (status >= 300)
            {
                throw new NetworkException("The content receiver refused the registration: "
                                           + status + " " + rsp.getReasonLine());
            }
            return true;
        }
        catch (IOException e)
        {
            throw new NetworkException(e.getMessage(), e);
        }
        catch (ModuleException e)
        {
            throw new NetworkException(e.getMessage(), e);
        }
    }

    private String path(String receiverPath)
    {
        return m_addr.getURI().getPath().replaceAll("/$", "") + receiverPath;
    }

    private HTTPResponse post(String receiverPath, NVPair[] form, NVPair[] headers)
        throws NetworkException
    {
        try
        {
            return m_conn.Post(path(receiverPath), form, headers);
        }
        catch (IOException e)
        {
            throw unreachable(e);
        }
        catch (ModuleException e)
        {
            throw new NetworkException(e.getMessage(), e);
        }
    }

    private NetworkException unreachable(IOException e)
    {
        return new NetworkException("Unable to reach the content receiver at "
                                    + m_addr.getEndPointString() + ": "
                                    + e.getMessage(), e);
    }
}
