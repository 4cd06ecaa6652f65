/*
 * STAND-IN: the Oracle Configuration Manager content receiver is a server
 * that Oracle runs and that can't be had here. This small HTTP server takes
 * its place for the collector's uploads: it listens on loopback, accepts a
 * collection file posted to /em/upload with the sender's identity in the
 * headers that OCMEndPoint sends, and keeps the file under
 * <folder>/<org id>/<host>/<file name>. A request without the file or
 * without one of the identities is answered with an error.
 *
 * It also answers the collector's update check (/em/updates): from the
 * posted component versions (component header = version) and the component
 * jars of <folder>/components it replies with the newer ones, followed by
 * the client actions it holds for that collector in
 * <folder>/<org id>/<host>/ClientActions.xml (handed over once). It serves
 * the component jars (/em/download/<file>) and keeps the registration of an
 * installation (/em/register) in <folder>/<org id>/<host>/registration.properties.
 *
 * Start: java -cp 'target/classes:target/lib/*' receiver.ContentReceiver <port> <folder>
 */
package receiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.ocmSDK.component.Component;
import oracle.sysman.ccr.ocmSDK.component.ComponentVersion;

public class ContentReceiver implements HttpHandler
{
  /** the identities a collector must send with an upload */
  private static final String[] REQUIRED_HEADERS = {
    OCMEndPoint.HDR_FILE_NAME, OCMEndPoint.HDR_AUTH_KEY,
    OCMEndPoint.HDR_ORG_ID, OCMEndPoint.HDR_HOST, OCMEndPoint.HDR_ORACLE_HOME
  };

  private File m_folder;

  private HttpServer m_server;

  public ContentReceiver(int port, File folder) throws IOException
  {
    m_folder = folder;
    m_server = HttpServer.create(
      new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    m_server.createContext(OCMEndPoint.UPLOAD_PATH, this);
    HttpHandler answers = new HttpHandler()
    {
      public void handle(HttpExchange ex) throws IOException
      {
        try
        {
          String path = ex.getHttpContext().getPath();
          if (path.equals(OCMEndPoint.UPDATES_PATH))
          {
            updates(ex);
          }
          else if (path.equals(OCMEndPoint.DOWNLOAD_PATH))
          {
            download(ex);
          }
          else
          {
            register(ex);
          }
        }
        finally
        {
          ex.close();
        }
      }
    };
    m_server.createContext(OCMEndPoint.UPDATES_PATH, answers);
    m_server.createContext(OCMEndPoint.DOWNLOAD_PATH, answers);
    m_server.createContext(OCMEndPoint.REGISTER_PATH, answers);
    m_server.start();
  }

  /** The port the receiver listens on */
  public int getPort()
  {
    return m_server.getAddress().getPort();
  }

  public void stop()
  {
    m_server.stop(0);
  }

  public void handle(HttpExchange ex) throws IOException
  {
    try
    {
      if (!ex.getRequestMethod().equals("POST"))
      {
        reply(ex, 405, "Only POST is accepted");
        return;
      }
      for (int i = 0; i < REQUIRED_HEADERS.length; i++)
      {
        String value = ex.getRequestHeaders().getFirst(REQUIRED_HEADERS[i]);
        if (value == null || value.trim().length() == 0)
        {
          reply(ex, 400, "Missing " + REQUIRED_HEADERS[i]);
          return;
        }
      }
      byte[] content = read(ex.getRequestBody());
      if (content.length == 0)
      {
        reply(ex, 400, "No file received");
        return;
      }
      String fileName =
        new File(ex.getRequestHeaders().getFirst(OCMEndPoint.HDR_FILE_NAME)).getName();
      File dir = new File(new File(m_folder,
        safe(ex.getRequestHeaders().getFirst(OCMEndPoint.HDR_ORG_ID))),
        safe(ex.getRequestHeaders().getFirst(OCMEndPoint.HDR_HOST)));
      dir.mkdirs();
      Files.write(new File(dir, fileName).toPath(), content);
      reply(ex, 200, "Received " + fileName);
    }
    finally
    {
      ex.close();
    }
  }

  /** A header value as one folder name */
  private static String safe(String name)
  {
    return new File(name.trim()).getName();
  }

  private static byte[] read(InputStream in) throws IOException
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] b = new byte[8192];
    for (int n; (n = in.read(b)) > 0;)
    {
      buf.write(b, 0, n);
    }
    return buf.toByteArray();
  }

  private static void reply(HttpExchange ex, int status, String text)
    throws IOException
  {
    byte[] body = (text + "\n").getBytes("UTF-8");
    ex.sendResponseHeaders(status, body.length);
    OutputStream out = ex.getResponseBody();
    out.write(body);
    out.close();
  }

  public static void main(String[] args) throws IOException
  {
    if (args.length != 2)
    {
      System.err.println("Usage: ContentReceiver <port> <folder>");
      System.exit(1);
    }
    ContentReceiver r = new ContentReceiver(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("Content receiver listening on 127.0.0.1:" + r.getPort()
                       + ", keeping uploads in " + args[1]);
  }

  /** the folder of the component jars offered for download */
  public static final String COMPONENTS = "components";

  /** the client actions held for a collector, in its folder */
  public static final String CLIENT_ACTIONS = "ClientActions.xml";

  /** The collector's folder, or null (answered) when an identity is missing */
  private File collectorFolder(HttpExchange ex, String[] headers) throws IOException
  {
    for (int i = 0; i < headers.length; i++)
    {
      String value = ex.getRequestHeaders().getFirst(headers[i]);
      if (value == null || value.trim().length() == 0)
      {
        reply(ex, 400, "Missing " + headers[i]);
        return null;
      }
    }
    return new File(new File(m_folder,
      safe(ex.getRequestHeaders().getFirst(OCMEndPoint.HDR_ORG_ID))),
      safe(ex.getRequestHeaders().getFirst(OCMEndPoint.HDR_HOST)));
  }

  private void updates(HttpExchange ex) throws IOException
  {
    File dir = collectorFolder(ex, new String[]{OCMEndPoint.HDR_AUTH_KEY,
      OCMEndPoint.HDR_ORG_ID, OCMEndPoint.HDR_HOST, OCMEndPoint.HDR_ORACLE_HOME});
    if (dir == null)
    {
      return;
    }
    // the posted inventory: header=version&...
    Map<String, String> inventory = new HashMap<String, String>();
    String form = new String(read(ex.getRequestBody()), "UTF-8");
    for (String pair : form.split("&"))
    {
      int eq = pair.indexOf('=');
      if (eq > 0)
      {
        inventory.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                      URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    StringBuilder xml = new StringBuilder("<SoftwareUpdates>\n");
    File[] jars = new File(m_folder, COMPONENTS).listFiles(new FilenameFilter()
    {
      public boolean accept(File dir, String name)
      {
        return name.endsWith(".jar");
      }
    });
    for (int i = 0; jars != null && i < jars.length; i++)
    {
      try
      {
        Component c = new Component(jars[i]);
        String installed = inventory.get(c.getComponentHeader());
        if (installed != null && ComponentVersion.compare(c.getComponentVersion(), installed) > 0)
        {
          xml.append("  <Component NAME=\"").append(esc(c.getComponentName()))
             .append("\" HEADER=\"").append(esc(c.getComponentHeader()))
             .append("\" VERSION=\"").append(esc(c.getComponentVersion()))
             .append("\" ARCHITECTURE=\"").append(esc(c.getComponentArchitecture()))
             .append("\" FILE_NAME=\"").append(esc(c.getComponentFilename()))
             .append("\" BUILD_DATE=\"").append(esc(c.getComponentBuildDate()))
             .append("\" MANDATORY=\"").append(esc(String.valueOf(c.isMandatory()))).append("\"/>\n");
        }
      }
      catch (Exception e)
      {
        // not a component, or a version that cannot be compared: not offered
      }
    }
    File actions = new File(dir, CLIENT_ACTIONS);
    if (actions.isFile())
    {
      xml.append(new String(Files.readAllBytes(actions.toPath()), "UTF-8")).append("\n");
      actions.delete();
    }
    reply(ex, 200, xml.append("</SoftwareUpdates>").toString());
  }

  private void download(HttpExchange ex) throws IOException
  {
    File jar = new File(new File(m_folder, COMPONENTS),
                        new File(ex.getRequestURI().getPath()).getName());
    if (!jar.isFile())
    {
      reply(ex, 404, "No such file");
      return;
    }
    byte[] content = Files.readAllBytes(jar.toPath());
    ex.sendResponseHeaders(200, content.length);
    OutputStream out = ex.getResponseBody();
    out.write(content);
    out.close();
  }

  private void register(HttpExchange ex) throws IOException
  {
    File dir = collectorFolder(ex, new String[]{OCMEndPoint.HDR_CSI, OCMEndPoint.HDR_AUTH_KEY,
      OCMEndPoint.HDR_ORG_ID, OCMEndPoint.HDR_HOST, OCMEndPoint.HDR_ORACLE_HOME});
    if (dir == null)
    {
      return;
    }
    dir.mkdirs();
    Properties reg = new Properties();
    reg.setProperty("csi", ex.getRequestHeaders().getFirst(OCMEndPoint.HDR_CSI));
    reg.setProperty("key", ex.getRequestHeaders().getFirst(OCMEndPoint.HDR_AUTH_KEY));
    reg.setProperty("oracle_home", ex.getRequestHeaders().getFirst(OCMEndPoint.HDR_ORACLE_HOME));
    OutputStream out = new FileOutputStream(new File(dir, "registration.properties"));
    reg.store(out, null);
    out.close();
    reply(ex, 200, "Registered");
  }

  private static String esc(String s)
  {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
}
