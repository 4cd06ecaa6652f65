package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

/**
 * A system Ops Center manages: a server and its operating system (or null
 * when none is installed or known).
 */
public class OCSystem
{
    private Server m_server;
    private OperatingSystem m_os;

    public OCSystem(Server server, OperatingSystem os)
    {
        m_server = server;
        m_os = os;
    }

    public Server getServer()
    {
        return m_server;
    }

    public OperatingSystem getOperatingSystem()
    {
        return m_os;
    }
}
