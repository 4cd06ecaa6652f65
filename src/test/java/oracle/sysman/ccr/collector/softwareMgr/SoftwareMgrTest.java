/*
 * Tests the SoftwareMgr update check against a ContentReceiver started in this JVM, with the
 * shipped inventory supplying the deployed components. Setup points ccr.endpoint at the receiver's
 * port and writes an EMAIL registration with org id 4242 and a key. The tests place component jars
 * and client-action files in the receiver's folder, then call check, which asks for the download
 * list of the deployed components. The receiver is stopped once, after all tests.
 */
package oracle.sysman.ccr.collector.softwareMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import oracle.sysman.ccr.collector.Homes;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.ocmSDK.component.Component;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import receiver.ContentReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The update check against the content receiver run in this JVM, from the
 * component of the shipped inventory (OCM-CORE 10.3.8.1.0).
 */
public class SoftwareMgrTest
{
    private static File s_configHome;
    private static File s_received;
    private static ContentReceiver s_receiver;

    /** Writes a component jar (manifest only) */
    public static void componentJar(File jar, String name, String header, String version,
                                    String mandatory) throws Exception
    {
        Manifest m = new Manifest();
        Attributes a = m.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue(Component.NAME, name);
        a.putValue(Component.HEADER, header);
        a.putValue(Component.VERSION, version);
        a.putValue(Component.MANDATORY, mandatory);
        // Creates the parent folders so the jar can be written into a folder that does not exist
        // yet.
        jar.getParentFile().mkdirs();
        // The stream is closed at once, so the jar holds only the manifest. Writing the same path
        // again replaces the component that the next check sees.
        new JarOutputStream(new FileOutputStream(jar), m).close();
    }

    @BeforeClass
    public static void setUp() throws Exception
    {
        s_configHome = Homes.useShipped();
        s_received = Files.createTempDirectory("received").toFile();
        // Built with port 0; the endpoint below uses whatever port getPort reports.
        s_receiver = new ContentReceiver(0, s_received);
        Homes.write(new File(s_configHome, "config/collector.properties"),
                    "ccr.endpoint=http://127.0.0.1:" + s_receiver.getPort() + "\n");
        Homes.write(new File(s_configHome, "config/registration.properties"),
                    "ccr.customer_org_id=4242\nccr.registration_key=KEY1\nccr.registration_type=EMAIL\n");
    }

    @AfterClass
    public static void tearDown()
    {
        s_receiver.stop();
    }

    private static Component[] check() throws Exception
    {
        SoftwareMgr mgr = SoftwareMgr.getInstance();
        return mgr.getComponentDownloadList(mgr.getDeployedComponents(), null);
    }

    @Test
    public void onlyNewerVersionsOfInstalledComponentsAreOffered() throws Exception
    {
        File components = new File(s_received, ContentReceiver.COMPONENTS);
        componentJar(new File(components, "core.jar"), "core", "OCM-CORE", "10.3.8.1.0", "true");
        componentJar(new File(components, "other.jar"), "other", "OCM-OTHER", "11.0", "true");
        // Core at the installed version and a component that is not installed: neither is offered,
        // so the list is empty.
        assertEquals(0, check().length);

        // A higher build of core marked not mandatory is offered alone, by its file name, and
        // containsMandatoryComponent is false.
        componentJar(new File(components, "core.jar"), "core", "OCM-CORE", "10.3.8.1.1", "false");
        Component[] updates = check();
        assertEquals("core (10.3.8.1.1)", SoftwareMgr.formatComponentList(updates));
        assertEquals("core.jar", updates[0].getComponentFilename());
        assertFalse(SoftwareMgr.getInstance().containsMandatoryComponent(updates));

        // A newer core marked mandatory makes containsMandatoryComponent true.
        componentJar(new File(components, "core.jar"), "core", "OCM-CORE", "10.3.9", "true");
        assertTrue(SoftwareMgr.getInstance().containsMandatoryComponent(check()));
    }

    @Test
    public void clientActionsAreTakenAndAFailedDisableIsNotFatal() throws Exception
    {
        // Client actions are read from the receiver folder under org id, then host name.
        File actions = new File(s_received, "4242/" + Hostname.getHostname() + "/" + ContentReceiver.CLIENT_ACTIONS);
        // Two disable actions, one for an unknown target and one for this host, followed by a CSI
        // registration. The unknown target must not stop the actions after it.
        Homes.write(actions, "<ClientActions><DisableTarget NAME=\"nosuch\" TYPE=\"host\"/>"
                             + "<DisableTarget NAME=\"" + Hostname.getHostname() + "\" TYPE=\"host\"/>"
                             + "<CSIRegistration CSI=\"12345\" REGISTRATION_CIPHER=\"CIPHER9\"/></ClientActions>");
        check();
        // The check consumes the actions file, disables the host target, and rewrites
        // registration.properties as CSI with the cipher as key while keeping the org id. It also
        // sends csi and key back beside the actions file and leaves a gc_upload_timestamp file
        // under state/previous.
        assertFalse(actions.exists());
        assertTrue(TargetManager.getInstance().getTargetByNameType(Hostname.getHostname(), "host").isDisabled());
        String reg = new String(Files.readAllBytes(new File(s_configHome, "config/registration.properties").toPath()));
        assertTrue(reg, reg.contains("ccr.registration_type=CSI") && reg.contains("ccr.registration_key=CIPHER9")
                        && reg.contains("ccr.customer_org_id=4242"));
        String sent = new String(Files.readAllBytes(actions.toPath().resolveSibling("registration.properties")));
        assertTrue(sent, sent.contains("csi=12345") && sent.contains("key=CIPHER9"));
        assertTrue(new File(s_configHome, "state/previous/gc_upload_timestamp").isFile());

        // A DisableTarget without TYPE is fatal: the check throws SoftwareUpdateException naming
        // the missing target type.
        Homes.write(actions, "<ClientActions><DisableTarget NAME=\"x\"/></ClientActions>");
        try
        {
            check();
            fail();
        }
        catch (SoftwareUpdateException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("Missing TargetType"));
        }
    }
}
