/*
 * STAND-IN for the Ops Center class com.sun.hss.domain.MXBeanProxyFactory,
 * which can't be had here: a proxy of a service MXBean over a JMX connection.
 */
package com.sun.hss.domain;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class MXBeanProxyFactory
{
    public static Object newProxyInstance(MBeanServerConnection mbsc, ObjectName name,
                                          Class type, boolean notificationEmitter)
    {
        return JMX.newMXBeanProxy(mbsc, name, type, notificationEmitter);
    }
}
