/*
 * STAND-IN: the Ops Center enterprise controller is a server that can't be
 * had here. This program takes its place for the Ops Center harvester: it
 * starts a JMX connector server on loopback and registers the gear,
 * server-management, switch and user services, answering from a data file
 * (properties) of servers, their operating systems and parts, the packages
 * and patches installed, the users and MOS accounts:
 *
 *   server.<i>.name, .userFriendlyName, .userFriendlyDescription, .manufacturer,
 *     .model, .machineHardwareClass, .serialNumber, .uuid,
 *     .serviceTagInstanceURN, .managedState
 *   server.<i>.cpu.<j>.name, .partNumber, .serialNumber, .manufacturer,
 *     .architecture, .speed, .model, .coreCount (absent: unknown), .threadCount
 *   server.<i>.memory.<j>.name, .manufacturer, .partNumber, .serialNumber, .size, .type
 *   server.<i>.disk.<j>.name, .manufacturer, .partNumber, .serialNumber, .sizeInBytes
 *   server.<i>.board|iounit.<j>.name, .manufacturer, .partNumber, .serialNumber, .version
 *   server.<i>.powersupply|fan.<j>.name, .manufacturer, .partNumber, .serialNumber
 *   server.<i>.firmware.<j>.description, .type, .version, .compliant
 *   server.<i>.os.hostname, .description, .type, .cpuArchitecture, .hostId,
 *     .serviceTagInstanceURN, .userFriendlyDescription, .userFriendlyName
 *     (no os.hostname: the server has no OS)
 *   server.<i>.os.localdisk.<j>.name, .capacity, .firmwareVersion
 *   server.<i>.os.disk.<j>.name, .descriptiveName, .type
 *   server.<i>.os.interface.<j>.name, .ipAddress, .macAddress, .subnetMask
 *   server.<i>.os.package.<j>.name, .type (SVR4|IPS|RPM), .version, .revision, .description
 *   server.<i>.os.patch.<j>.name, .revision, .description
 *   chassis.<i>.name, switch.<i>.name, user.<i>, mosuser.<i>.username, .password
 *   client-reg-id, proxy-host, proxy-port, proxy-username, proxy-password
 *
 * Indexes count from 1. The last five are Ops Center's connection settings:
 * given a third argument, they are written to that file as Ops Center keeps
 * them (its connection.properties).
 *
 * Start: java -cp 'target/classes:target/lib/*' opscenter.EnterpriseController <port> <data file> [<connection.properties>]
 * It prints the JMX service URL to give the harvester (ccr.opscenter.jmx_url).
 */
package opscenter;

import com.sun.cacao.ObjectNameFactory;
import com.sun.hss.domain.types.*;
import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;
import com.sun.hss.type.servercontainer.ServerContainer;
import com.sun.hss.type.switchmgmt.Switch;
import com.sun.scn.vo.MOSUser;
import com.sun.xvm.services.gear.GearServiceMXBean;
import com.sun.xvm.services.svrmgmt.SvrMgmtServiceMXBean;
import com.sun.xvm.services.switchmgmt.SwitchServiceMXBean;
import com.sun.xvm.services.user.UserServiceMXBean;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

public class EnterpriseController
  implements GearServiceMXBean, SvrMgmtServiceMXBean, SwitchServiceMXBean, UserServiceMXBean
{
  private static final String GEAR_DOMAIN = "com.sun.hss.gear";
  private static final String[] STD = { "name", "manufacturer", "partNumber", "serialNumber" };

  private Properties m_data;
  private Registry m_registry;
  private JMXConnectorServer m_connector;

  /** gear name -> Server or OperatingSystem; server gear -> its OS gear */
  private Map<ObjectName, Object> m_gear = new HashMap<ObjectName, Object>();
  private Map<ObjectName, ObjectName> m_assoc = new HashMap<ObjectName, ObjectName>();
  private List<ObjectName> m_gearNames = new ArrayList<ObjectName>();
  /** host name -> server index */
  private Map<String, String> m_hosts = new HashMap<String, String>();

  public EnterpriseController(int port, Properties data) throws Exception
  {
    m_data = data;
    for (String s : indexes("server"))
    {
      String p = "server." + s;
      Server sv = server(p);
      ObjectName svName = gearName("Server", sv.getName());
      m_gear.put(svName, sv);
      m_gearNames.add(svName);
      if (data.getProperty(p + ".os.hostname") != null)
      {
        OperatingSystem os = os(p + ".os");
        ObjectName osName = gearName("OperatingSystem", os.getHostname());
        m_gear.put(osName, os);
        m_gearNames.add(osName);
        m_assoc.put(svName, osName);
        m_hosts.put(os.getHostname(), p + ".os");
      }
    }

    MBeanServer mbs = MBeanServerFactory.newMBeanServer();
    Class[] services = { GearServiceMXBean.class, SvrMgmtServiceMXBean.class,
                         SwitchServiceMXBean.class, UserServiceMXBean.class };
    for (Class service : services)
    {
      // one MXBean per service: a proxy of the interface that calls this object
      Object impl = Proxy.newProxyInstance(service.getClassLoader(), new Class[]{ service },
        new InvocationHandler()
        {
          public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
          {
            try
            {
              return m.invoke(EnterpriseController.this, args);
            }
            catch (InvocationTargetException e)
            {
              throw e.getCause();
            }
          }
        });
      mbs.registerMBean(new javax.management.StandardMBean(impl, service, true),
                        new ObjectNameFactory(service).getObjectName(service, null));
    }

    RMIServerSocketFactory loopback = new RMIServerSocketFactory()
    {
      public ServerSocket createServerSocket(int p) throws IOException
      {
        return new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
      }
    };
    if (System.getProperty("java.rmi.server.hostname") == null)
      System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    m_registry = LocateRegistry.createRegistry(port, null, loopback);
    Map<String, Object> env = new HashMap<String, Object>();
    env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback);
    m_connector = JMXConnectorServerFactory.newJMXConnectorServer(
      new JMXServiceURL("service:jmx:rmi://127.0.0.1/jndi/rmi://127.0.0.1:" + port + "/jmxrmi"), env, mbs);
    m_connector.start();
  }

  public JMXServiceURL getAddress()
  {
    return m_connector.getAddress();
  }

  public void stop() throws IOException
  {
    m_connector.stop();
    UnicastRemoteObject.unexportObject(m_registry, true);
  }

  // ---------------- the data file ----------------

  /** the indexes 1, 2, ... for which prefix.<i> is present */
  private List<String> indexes(String prefix)
  {
    List<String> l = new ArrayList<String>();
    for (int i = 1; ; i++)
    {
      String p = prefix + "." + i;
      if (m_data.getProperty(p) == null && !hasPrefix(p + "."))
        return l;
      l.add(String.valueOf(i));
    }
  }

  private boolean hasPrefix(String p)
  {
    for (Object k : m_data.keySet())
      if (((String)k).startsWith(p))
        return true;
    return false;
  }

  private String prop(String key)
  {
    return m_data.getProperty(key);
  }

  private long longProp(String key)
  {
    String v = prop(key);
    return v == null ? 0 : Long.parseLong(v.trim());
  }

  /** the parts prefix.<j> of a kind, built by the constructor of cls from the named values */
  private Object parts(String prefix, Class cls, String[] names) throws Exception
  {
    List<String> idx = indexes(prefix);
    Object arr = Array.newInstance(cls, idx.size());
    Constructor c = cls.getConstructors()[0];
    Class[] types = c.getParameterTypes();
    for (int i = 0; i < idx.size(); i++)
    {
      Object[] args = new Object[names.length];
      for (int k = 0; k < names.length; k++)
      {
        String key = prefix + "." + idx.get(i) + "." + names[k];
        if (types[k] == int.class)
          args[k] = (int)longProp(key);
        else if (types[k] == long.class)
          args[k] = longProp(key);
        else if (types[k] == boolean.class)
          args[k] = Boolean.valueOf(prop(key));
        else if (types[k] == Integer.class)
          args[k] = prop(key) == null ? null : Integer.valueOf(prop(key).trim());
        else
          args[k] = prop(key);
      }
      Array.set(arr, i, c.newInstance(args));
    }
    return arr;
  }

  private static String[] std(String... more)
  {
    String[] r = new String[STD.length + more.length];
    System.arraycopy(STD, 0, r, 0, STD.length);
    System.arraycopy(more, 0, r, STD.length, more.length);
    return r;
  }

  private Server server(String p) throws Exception
  {
    return new Server(prop(p + ".name"), prop(p + ".userFriendlyName"), prop(p + ".userFriendlyDescription"),
      prop(p + ".manufacturer"), prop(p + ".model"), prop(p + ".machineHardwareClass"), prop(p + ".serialNumber"),
      prop(p + ".uuid"), prop(p + ".serviceTagInstanceURN"), prop(p + ".managedState"),
      new BoardInfoSet((BoardInfo[])parts(p + ".board", BoardInfo.class, std("version"))),
      new CpuInfoSet((CpuInfo[])parts(p + ".cpu", CpuInfo.class, new String[]{ "name", "partNumber",
        "serialNumber", "manufacturer", "architecture", "speed", "model", "coreCount", "threadCount" })),
      new FanInfoSet((FanInfo[])parts(p + ".fan", FanInfo.class, std())),
      new FirmwareInfoSet((FirmwareInfo[])parts(p + ".firmware", FirmwareInfo.class,
        new String[]{ "description", "type", "version", "compliant" })),
      new HardDiskInfoSet((HardDiskInfo[])parts(p + ".disk", HardDiskInfo.class, std("sizeInBytes"))),
      new IOUnitInfoSet((IOUnitInfo[])parts(p + ".iounit", IOUnitInfo.class, std("version"))),
      new MemoryInfoSet((MemoryInfo[])parts(p + ".memory", MemoryInfo.class, std("size", "type"))),
      new PowerSupplyInfoSet((PowerSupplyInfo[])parts(p + ".powersupply", PowerSupplyInfo.class, std())));
  }

  private OperatingSystem os(String p) throws Exception
  {
    return new OperatingSystem(prop(p + ".hostname"), prop(p + ".description"), prop(p + ".type"),
      prop(p + ".cpuArchitecture"), prop(p + ".hostId"), prop(p + ".serviceTagInstanceURN"),
      prop(p + ".userFriendlyDescription"), prop(p + ".userFriendlyName"), "OperatingSystem",
      new DiskInfoSet((DiskInfo[])parts(p + ".disk", DiskInfo.class, new String[]{ "name", "descriptiveName", "type" })),
      new InterfaceInfoSet((InterfaceInfo[])parts(p + ".interface", InterfaceInfo.class,
        new String[]{ "name", "ipAddress", "macAddress", "subnetMask" })),
      new LocalDiskInfoSet((LocalDiskInfo[])parts(p + ".localdisk", LocalDiskInfo.class,
        new String[]{ "name", "capacity", "firmwareVersion" })));
  }

  private static ObjectName gearName(String type, String name) throws Exception
  {
    return new ObjectName(GEAR_DOMAIN + ":type=" + type + ",name=" + ObjectName.quote(name));
  }

  private static boolean matches(ObjectName on, String type, String name)
  {
    return (type == null || type.equals(on.getKeyProperty("type")))
      && (name == null || ObjectName.quote(name).equals(on.getKeyProperty("name")));
  }

  private Object[] lookup(ObjectName[] names, Class cls)
  {
    List<Object> l = new ArrayList<Object>();
    for (ObjectName n : names)
    {
      Object o = m_gear.get(n);
      if (cls.isInstance(o))
        l.add(o);
    }
    return l.toArray((Object[])Array.newInstance(cls, l.size()));
  }

  private ObjectName[] named(String kind, String type, String name) throws Exception
  {
    List<ObjectName> l = new ArrayList<ObjectName>();
    for (String i : indexes(kind))
    {
      ObjectName on = gearName(kind, prop(kind + "." + i + ".name"));
      if (matches(on, type, name))
        l.add(on);
    }
    return l.toArray(new ObjectName[l.size()]);
  }

  private String[] names(List<ObjectName> l)
  {
    String[] r = new String[l.size()];
    for (int i = 0; i < r.length; i++)
      r[i] = ObjectName.unquote(l.get(i).getKeyProperty("name"));
    return r;
  }

  // ---------------- the services ----------------

  public ObjectName[] getGearObjectNames(String type, String name)
  {
    List<ObjectName> l = new ArrayList<ObjectName>();
    for (ObjectName on : m_gearNames)
      if (matches(on, type, name))
        l.add(on);
    return l.toArray(new ObjectName[l.size()]);
  }

  public ObjectName getAssociated(ObjectName gear)
  {
    return m_assoc.get(gear);
  }

  public Server[] getServers(ObjectName[] names, String filter)
  {
    return (Server[])lookup(names, Server.class);
  }

  public OperatingSystem[] getOperatingSystems(ObjectName[] names, String filter)
  {
    return (OperatingSystem[])lookup(names, OperatingSystem.class);
  }

  public ObjectName[] getChassisObjectNames(String type, String name)
  {
    try
    {
      return named("chassis", type, name);
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public ServerContainer[] getChassis(ObjectName[] names, String filter)
  {
    String[] n = names(java.util.Arrays.asList(names));
    ServerContainer[] r = new ServerContainer[n.length];
    for (int i = 0; i < n.length; i++)
      r[i] = new ServerContainer(n[i]);
    return r;
  }

  public PackageInfo[] getInstalledPackages(String hostname)
  {
    return (PackageInfo[])software(hostname, "package", PackageInfo.class,
      new String[]{ "name", "type", "version", "revision", "description" });
  }

  public PatchInfo[] getInstalledPatches(String hostname)
  {
    return (PatchInfo[])software(hostname, "patch", PatchInfo.class,
      new String[]{ "name", "revision", "description" });
  }

  private Object software(String hostname, String kind, Class cls, String[] names)
  {
    String p = m_hosts.get(hostname);
    try
    {
      return p == null ? Array.newInstance(cls, 0) : parts(p + "." + kind, cls, names);
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public ObjectName[] getObjectNames(String type, String name)
  {
    try
    {
      return named("switch", type, name);
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public Switch[] getSwitches(ObjectName[] names, String filter)
  {
    String[] n = names(java.util.Arrays.asList(names));
    Switch[] r = new Switch[n.length];
    for (int i = 0; i < n.length; i++)
      r[i] = new Switch(n[i]);
    return r;
  }

  public String[] getAllUsers()
  {
    List<String> idx = indexes("user");
    String[] r = new String[idx.size()];
    for (int i = 0; i < r.length; i++)
      r[i] = prop("user." + idx.get(i));
    return r;
  }

  public MOSUser[] getAllMOSUsers()
  {
    try
    {
      return (MOSUser[])parts("mosuser", MOSUser.class, new String[]{ "username", "password" });
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public static void main(String[] args) throws Exception
  {
    if (args.length < 2)
    {
      System.err.println("Usage: EnterpriseController <port> <data file> [<connection.properties>]");
      System.exit(1);
    }
    Properties data = new Properties();
    InputStream in = new FileInputStream(args[1]);
    try
    {
      data.load(in);
    }
    finally
    {
      in.close();
    }
    if (args.length > 2)
    {
      Properties conn = new Properties();
      String[] keys = { "client-reg-id", "proxy-host", "proxy-port", "proxy-username", "proxy-password" };
      for (String k : keys)
        if (data.getProperty(k) != null)
          conn.setProperty(k, data.getProperty(k));
      OutputStream out = new FileOutputStream(args[2]);
      try
      {
        conn.store(out, "Ops Center connection settings");
      }
      finally
      {
        out.close();
      }
    }
    EnterpriseController ec = new EnterpriseController(Integer.parseInt(args[0]), data);
    System.out.println("Ops Center stand-in serving " + args[1] + " at " + ec.getAddress());
  }
}
