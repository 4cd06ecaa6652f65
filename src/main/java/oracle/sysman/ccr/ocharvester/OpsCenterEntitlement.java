/*
 * Looks up the entitlement and user services on a JMX connection as typed MXBean proxies, each
 * named from its own interface class. The two query methods use the user-service proxy and turn
 * any failure into a sentinel value instead of throwing.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.cacao.ObjectNameFactory;
import com.sun.hss.domain.MXBeanProxyFactory;
import com.sun.scn.vo.MOSUser;
import com.sun.xvm.services.mos.entitlement.EntitlementServiceMXBean;
import com.sun.xvm.services.user.UserServiceMXBean;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.apache.log4j.Category;

public class OpsCenterEntitlement
{
    private static final Category slog = Category.getInstance(OpsCenterEntitlement.class.getName());

    /**
     * The object name comes from the interface class alone; lookup or proxy errors go to the
     * caller.
     */
    public static EntitlementServiceMXBean getEntitlementService(MBeanServerConnection mbsc) throws Exception {
	ObjectNameFactory fac = new ObjectNameFactory(EntitlementServiceMXBean.class);
	ObjectName onam = fac.getObjectName(EntitlementServiceMXBean.class, null);
	return (EntitlementServiceMXBean)
	    MXBeanProxyFactory.newProxyInstance(mbsc, onam, EntitlementServiceMXBean.class, false);
    }

    public static UserServiceMXBean getUserService(MBeanServerConnection mbsc) throws Exception {
	ObjectNameFactory fac = new ObjectNameFactory(UserServiceMXBean.class);
	ObjectName onam = fac.getObjectName(UserServiceMXBean.class, null);
	return (UserServiceMXBean)
	    MXBeanProxyFactory.newProxyInstance(mbsc, onam, UserServiceMXBean.class, false);
    }


    /**
     * Returns -1 when the proxy is null or anything throws, including the remote call, so failure
     * differs from zero users.
     */
    public static int getUserCount(MBeanServerConnection mbsc) {
	try {
	    UserServiceMXBean usvc = getUserService(mbsc);

	    if (usvc == null) {
		return -1;
	    }
	    return usvc.getAllUsers().length;
	}
	catch (Exception ex) {
	    return -1;
	}
    }

    /**
     * Returns null on any failure; callers must check before using the array.
     */
    public static MOSUser[] configuredMOSUsers(MBeanServerConnection mbsc) {
	try {
	    UserServiceMXBean usvc = getUserService(mbsc);

	    if (usvc == null) {
		return null;
	    }
	    return usvc.getAllMOSUsers();
	}
	catch (Exception ex) {
	    return null;
	}
    }
}
