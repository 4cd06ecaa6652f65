package oracle.sysman.ccr.gcharvester.gcontext;

import java.sql.Connection;

import oracle.sysman.ccr.collector.gcontext.GCContext;
import oracle.sysman.ccr.collector.gcontext.GCContextList;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.registration.RegistrationDAO;

/**
 * Works out the GC context of a target: the OCM registration its files are
 * uploaded under. That is the registration the target is mapped to, else the
 * GC registration of the OCM collector of its home on its host, else one of
 * its host; a target with a made-up host or home, a target without a
 * registration of its own and any target when the global GC registration is
 * forced go under the default registration (the OMS's), by proxy: under their
 * own host and home.
 */
public class GCContextFactory
{
    static final String HARVESTER_SOURCE = "GC";

    /**
     * @return the list of the target's contexts, empty when the repository
     *         has no registration for it
     */
    public static GCContextList getGCContext(String emTargetName, String emTargetType, String emHostName,
                                             String emHomePath, String ocmTargetType, String ocmHostName,
                                             String ocmHomePath, boolean fakeHome, boolean fakeHost,
                                             boolean globalGCForced, Connection conn)
        throws HarvesterException
    {
        String[] reg = null;
        boolean proxy = false;
        if (!globalGCForced)
        {
            reg = RegistrationDAO.getTargetRegistration(emTargetName, emTargetType, conn);
            if (reg == null && !fakeHost && ocmHostName != null)
            {
                if (!fakeHome && ocmHomePath != null)
                {
                    reg = RegistrationDAO.getHomeRegistration(ocmHostName, ocmHomePath, conn);
                }
                if (reg == null)
                {
                    reg = RegistrationDAO.getHostRegistration(ocmHostName, conn);
                }
            }
        }
        if (reg == null)
        {
            reg = RegistrationDAO.getDefaultRegistration(conn);
            proxy = true;
        }

        GCContextList contexts = new GCContextList();
        if (reg != null)
        {
            proxy = proxy || (reg[RegistrationDAO.RGTR_STATUS] != null
                              && reg[RegistrationDAO.RGTR_STATUS].startsWith("PROXY"));
            String host = reg[RegistrationDAO.HOSTNAME];
            String home = reg[RegistrationDAO.ORACLE_HOME];
            if (proxy && reg[RegistrationDAO.GC_HOSTNAME] != null)
            {
                host = reg[RegistrationDAO.GC_HOSTNAME];
                home = reg[RegistrationDAO.GC_ORACLE_HOME];
            }
            contexts.gcContextList().add(new GCContext(reg[RegistrationDAO.RGTR_ID], host, home,
                    reg[RegistrationDAO.ORACLE_CONFIG_HOME], reg[RegistrationDAO.ORG_ID],
                    reg[RegistrationDAO.CLIENT_KEY], HARVESTER_SOURCE, "1".equals(reg[RegistrationDAO.IS_AUTHENTICATED]),
                    "1".equals(reg[RegistrationDAO.IS_UNIQUE_CSI]), globalGCForced, proxy));
        }
        return contexts;
    }
}
