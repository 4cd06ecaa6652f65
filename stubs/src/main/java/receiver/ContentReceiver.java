/*
 * STAND-IN: the Oracle Configuration Manager content receiver is a server
 * that Oracle runs and that can't be had here. This small HTTP server takes
 * its place for the collector's uploads: it listens on loopback, accepts a
 * collection file posted to /em/upload with the sender's identity in the
 * headers that OCMEndPoint sends, and keeps the file under
 * <folder>/<org id>/<host>/<file name>. A request without the file or
 * without one of the identities is answered with an error.
 *
 * Start: java -cp 'target/classes:target/lib/*' receiver.ContentReceiver <port> <folder>
 */
package receiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import oracle.sysman.ccr.netmgr.OCMEndPoint;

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
}
