/*
 * Tests discovery on the shipped home, run once in class setup, and the custom-targets file that
 * carries targets' state between processing runs. hostTarget deletes that file and reprocesses
 * targets and metadata, so each test starts from discovery alone. md5 is public because the
 * upload-writer test also uses it to compute expected GUIDs.
 */
package oracle.sysman.ccr.collector.targets;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

import oracle.sysman.ccr.collector.Homes;
import oracle.sysman.ccr.collector.util.Hostname;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Discovery, targets and their metadata on the shipped home and a fresh
 * config home (not registered: empty org id).
 */
public class TargetManagerTest
{
    private static TargetManager s_tm;

    @BeforeClass
    public static void setUpHomes() throws Exception
    {
        Homes.useShipped();
        s_tm = TargetManager.getInstance();
        s_tm.discover();
    }

    public static String md5(String key) throws Exception
    {
        // getBytes uses the platform charset. BigInteger with sign 1 and %032X turn the digest
        // into 32 upper-case hex digits, padding with leading zeros when the digest starts with
        // zero bytes.
        byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes());
        return String.format("%032X", new BigInteger(1, d));
    }

    private static Target hostTarget() throws Exception
    {
        // Deleted first, so custom targets written by another test cannot change the host's state.
        TargetManager.getCustomTargetsFile().delete();
        s_tm.processTargets();
        s_tm.processTargetMetadata();
        return s_tm.getTargetByNameType(Hostname.getHostname(), "host");
    }

    @Test
    public void discoveryFindsHostWithGuidAndMetadata() throws Exception
    {
        Target host = hostTarget();
        assertNotNull(host);
        assertEquals(1, s_tm.getTargetInstances("host").length);
        assertEquals("host", s_tm.getTargetTypes()[0]);
        assertEquals("Host", s_tm.getTargetTypeDisplayName("host"));
        assertNotNull(s_tm.getTargetMetadata("host").getMetric("host_os", host));
        // host GUID: org id, host, name, no home, type
        String name = host.getTargetName();
        // The key starts with a colon because the org id is empty on this home.
        assertEquals(md5(":" + Hostname.getHostname().toLowerCase() + ":" + name + "::host"), host.getGUID());
        assertEquals(host.getGUID(), host.getTargetProperty("GUID"));
        // targets made in code, with no on-host value nor time zone
        Target made = new Target("t1", "host", false, "t1", true, "h", null, null, false, null, null, "");
        assertTrue(made.equals(new Target("t1", "host", false, "t1", true, "h", null, null, false, null, null, "")));
    }

    @Test
    public void customTargetsKeepDisabledStateAndUniqueIdGivesGuid() throws Exception
    {
        Target host = hostTarget();
        // The disabled host is put into the custom-targets map under its key, so the next
        // processing run reads the disabled flag back.
        host.disable(true);
        HashMap custom = s_tm.getAllCustomTargets();
        HashMap hosts = new HashMap();
        hosts.put(host.getTargetKey(), host);
        custom.put("host", hosts);
        s_tm.writeCustomTargets(custom);

        s_tm.processTargets();
        Target read = s_tm.getTargetByNameType(host.getTargetName(), "host");
        assertTrue(read.isDisabled());
        Target written = (Target)((HashMap)s_tm.getAllCustomTargets().get("host")).get(host.getTargetKey());
        assertEquals(host.getTargetProperty("OS"), written.getTargetProperty("OS"));
        // getTargets(false) includes disabled targets, and getTargets(true) leaves them out.
        assertTrue(s_tm.getTargets(false).contains(read));
        assertFalse(s_tm.getTargets(true).contains(read));

        // a custom target with a unique id: the id stands for name, host and home
        Homes.write(TargetManager.getCustomTargetsFile(), "<Targets><Target NAME=\"other\" TYPE=\"host\" UNIQUE_ID=\"U1\"/>"
                    + "<Target NAME=\"x\" TYPE=\"no_such_type\"/></Targets>");
        // Rewriting the file drops the disabled host entry, so the host comes back enabled. The
        // target of an unknown type is skipped, leaving only one type.
        s_tm.processTargets();
        // With UNIQUE_ID set, the GUID key is an empty org id, the id, an empty home and the type:
        // "::U1::host".
        assertEquals(md5("::U1::host"), s_tm.getTargetByNameType("other", "host").getGUID());
        assertFalse(s_tm.getTargetByNameType(host.getTargetName(), "host").isDisabled());
        assertEquals(1, s_tm.getTargetTypes().length);
    }
}
