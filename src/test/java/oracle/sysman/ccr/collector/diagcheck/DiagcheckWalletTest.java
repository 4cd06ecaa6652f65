/*
 * Checks that a password stored in the diagnostic-check wallet comes back on a later run, and that
 * changing the wallet key in collector.properties stops the wallet from opening. Each read goes
 * through FreshRun.call of getPropertiesForTarget for host target h1. After the key is altered,
 * the read returns an empty map and the collector log records the failure.
 */
package oracle.sysman.ccr.collector.diagcheck;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import oracle.sysman.ccr.collector.FreshRun;
import oracle.sysman.ccr.collector.Homes;
import oracle.sysman.ccr.collector.util.UplinkHomeConfigWriter;
import oracle.sysman.ccr.common.ConfigWriter;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The wallet of the diagnostic-check properties: opened with the key kept
 * in collector.properties; with a wrong key it is not opened.
 */
public class DiagcheckWalletTest
{
    private static File s_configHome;

    @BeforeClass
    public static void setUpHomes() throws Exception
    {
        s_configHome = Homes.useShipped();
    }

    private static HashMap propertiesOfNextRun() throws Exception
    {
        return (HashMap) FreshRun.call(ConfigDiagcheckProps.class.getName(), "getPropertiesForTarget",
            new Class[]{String.class, String.class}, new Object[]{"host", "h1"});
    }

    @Test
    public void wrongKeyDoesNotOpenWallet() throws Exception
    {
        assertEquals(0, DiagcheckWallet.getInstance().setProperty("host", "h1", "HostPassword",
                                                                  "pw1".toCharArray()));
        // A return value of 0 from setProperty means the store succeeded, and the stored value is
        // readable on the next run.
        assertEquals("pw1", propertiesOfNextRun().get("HostPassword"));

        ConfigWriter writer = UplinkHomeConfigWriter.getInstance();
        String key = writer.propertyValue("diagcheck.walletKey");
        // Rotates the key by two characters, so "abcdef" becomes "cdefab": the same length and
        // characters, but the wrong key. The key must be at least two characters long or substring
        // throws.
        writer.setProperty("diagcheck.walletKey", key.substring(2) + key.substring(0, 2));
        // Writes the changed key to disk, where the next run reads it.
        writer.persistProperties();

        assertTrue(propertiesOfNextRun().isEmpty());
        String log = new String(Files.readAllBytes(new File(s_configHome, "log/collector.log").toPath()));
        assertTrue(log, log.contains("Unable to open the diagnostic check wallet"));
    }
}
