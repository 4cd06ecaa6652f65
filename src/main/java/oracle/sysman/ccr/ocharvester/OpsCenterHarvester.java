/*
 * Command-line entry point that parses flags, sets up log4j logging, opens a JMX connection to the
 * Ops Center server, checks that Ops Center and OCM are ready to harvest, then pulls the managed
 * asset inventory and hands it to OCM. main drives everything. handle_args fills the static option
 * fields that every later step reads, so it must run before ORACLE_HOME and the log priority are
 * set. The mbsc connection is stored once in a static field and exposed through
 * getMBeanServerConnection. Refusals and failures exit with status 1, and a completed run exits
 * with 0.
 */
package oracle.sysman.ccr.ocharvester;

import java.io.File;
import java.net.URL;
import java.util.Map;

import javax.management.MBeanServerConnection;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.scheduler.Scheduler;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;

public class OpsCenterHarvester
{
    // ------- Private variables computed internally ----
    private static final Category slog = Category.getInstance(OpsCenterHarvester.class.getName());
    private static final String logProps = "ocharvester-logging.properties";
    private static final Category rootLog = Category.getRoot();
    private static MBeanServerConnection mbsc;

    // ------- Private variables set by command line arguments ---
    private static boolean dryrun = false;
    private static boolean ocm_reconfigure = true;
    private static boolean no_update = false;
    private static String ocm_home = "/var/opt/sun/xvm/ocm";
    private static boolean force = false;
    private static Priority logprio = Priority.INFO;

    // Parse command line options and positional arguments
    private static void
    handle_args(String[] args) {
        final int length = args.length;
	int i;

        // Flags are read until the first argument that is not a dash option. Only the second
        // character is examined, so "-force" acts the same as "-f". An unknown letter prints usage
        // and exits with status 1.
        for (i = 0; i < length; i++) {
	    String a = args[i];

            // A lone "-" or any argument without a leading dash ends option parsing, and i then
            // indexes the first positional argument.
            if (a.length() < 2 || !a.startsWith("-")) {
                break;
	    }
            switch (a.charAt(1)) {

	    case 'f':
		force = true;
		break;

	    case 'n':
                dryrun = true;
                break;

	    case 'r':
                ocm_reconfigure = false;
                break;

	    case 'u':
		no_update = true;
		break;

            default:
                System.err.println("Unrecognized argument: " + a);
		usage();
                System.exit(1);
            }
        }

	// Positional arguments are read in order: debug level, then OCM home. For example, "-n DEBUG
	// /opt/ocm" sets dryrun, priority DEBUG and ocm_home /opt/ocm. A blank level keeps INFO but
	// still uses up the first slot.
	if (i < length) {
	    // Get debug priority.  Can be ERROR, INFO, or DEBUG
	    String a = args[i];

	    if (! OpsCenterHarvesterUtil.is_empty(a)) {
		logprio = Priority.toPriority(a);
	    }
	    i++;
	}

	if (i < length) {
	    // Get OCM home directory
	    String ocmhomearg = args[i];

	    if (! OpsCenterHarvesterUtil.is_empty(ocmhomearg)) {
		File f = new File(ocmhomearg);

		// A path that does not exist or is not a directory is fatal. A blank argument keeps the
		// default home.
		if (!f.exists() || !f.isDirectory()) {
		    slog.fatal("Can't find OCM directory at:  " + ocmhomearg);
		    System.exit(1);
		}
		ocm_home = ocmhomearg;
		slog.info("Using OCM home = " + ocm_home);
	    }
	}
    }

    // Accessor functions for common variables
    public static MBeanServerConnection getMBeanServerConnection() {
	return mbsc;
    }

    public static OpsCenterServer oc_get_server() {
	return new OpsCenterServer();
    }

    private static boolean OpsCenterConnected() {
	// Ops Center counts as connected only when the client registration id is not null, empty or
	// all whitespace.
	String guid = OCConfigureCCR.getClientRegistrationId();

	if (OpsCenterHarvesterUtil.is_empty(guid)) {
	    return false;
	}
	return true;
    }

    // -------- Argument Processing --------------

    public static void usage() {
	System.out.println("Usage: java -jar OpsCenterHarvester.jar [options] Debug-level OCM-Home");
        System.out.println("Options");
        System.out.println("  [-n] Dry Run only.  Show Ops Center inventory");
	System.out.println("       but don't attempt to generate OCM XML");
        System.out.println("  [-r] Do not attempt to reconfigure");
	System.out.println("       OCM HTTP and authentication information");
	System.out.println("  [-f] Force OCM XML generation even if Ops");
	System.out.println("       Center is in disconnected mode");
	System.out.println("  [-u] Do not emit software inventory metrics");
	System.out.println("\nPositional Arguments:");
	System.out.println("  OCM-Home.   Use specified location for OCM.  Default is: /var/opt/sun/xvm/ocm");
	System.out.println("  Debug-level.  Use specified debug level");
	System.out.println("     <level> = ERROR | INFO | DEBUG");
	System.out.println("     A Debug level must be specified if you are also specifying OCM-Home");
    }

    // ---------------- MAIN BODY ----------------------------

    public static void main ( String[] args)
	throws Exception
    {
	CollectionMgr cm = null;

	// Setup default logging priority
	try {
	    // The logging properties are looked up as a classpath resource. If the resource is missing
	    // or fails to load, log4j's defaults stay in force.
	    URL logPropertiesFile = Class.forName(OpsCenterHarvester.class.getName()).getClassLoader().
										  getResource(logProps);
	    if (logPropertiesFile != null) {
		PropertyConfigurator.configure(logPropertiesFile);
	    }
	} catch (Exception e) {
	    // just use default
	}
	// INFO is forced before the arguments are parsed so that startup messages appear. After
	// parsing, logprio replaces it on both the root and this category.
	slog.setPriority(Priority.INFO);

	slog.info("Starting Ops Center Harvester");

	handle_args(args);

	// The ORACLE_HOME property is set from ocm_home before any of the OCM calls below.
	System.setProperty("ORACLE_HOME", ocm_home);
	// Now set log priority to user specified value
	rootLog.setPriority(logprio);
	slog.setPriority(logprio);

	// Get MBeanServerConnection to Ops Center.
	mbsc = oc_get_server().connect();
	if (mbsc == null) {
	    slog.fatal("Unable to connect to Ops Center enterprise controller");
	    System.exit(1);
	}

	// If we are not connected to Ops Center, we are done.
	if (!force && !dryrun) {
	    // The Ops Center registration check is skipped by -f or -n.
	    if (OpsCenterConnected() == false) {
		slog.info("Ops Center is disconnected; no harvesting will be done");
		System.exit(1);
	    }
	}

	if (!dryrun) {
	    // Connect to OCM for the purpose of sending XML data
	    cm = OCM.OCMinit();
	    if (cm == null) {
		slog.fatal("Unable to connect to Oracle Configuration Manager");
		System.exit(1);
	    }
	    // Under -f, the OCM disconnected and scheduler-stopped states are ignored. Disconnection
	    // is tested first.
	    if (!force) {
		if (Collector.isDisconnected()) {
		    slog.info("OCM disconnected; no harvesting will be done");
		    System.exit(1);
		} else if (Scheduler.isStopped()) {
		    slog.info("OCM scheduler stopped; no harvesting will be done");
		    System.exit(1);
		}
	    }
	}

	// Connect to OCM and fill in configuration
	if ( ocm_reconfigure ) {
	    // Reconfiguration runs even in a dry run, unless -r is given.
	    OCConfigureCCR.configureOCM(mbsc);
	}

	// Fetch top level assets we inventory
	Map<String, OCSystem> systems = 
	    OpsCenterManagedInventory.retrieveAssets(mbsc);

	slog.debug("Number of Ops Center managed systems: " + systems.size());

	// The topology dump runs only at debug level.
	if (slog.isDebugEnabled()) {
	    OpsCenterManagedInventory.topodump(systems);
	}

	SoftwareInventory swinvSet = null;

	// With -u, swinvSet stays null and is passed as null to harvestSystems.
	if (!no_update) {
	    // Compute per system software inventory specific to Ops Center
	    swinvSet = 
		OpsCenterManagedSWInventory.process_software_inventory(mbsc, systems);
	}

	// cm is non-null here, because a non-dry run already exited if OCMinit failed.
	if (!dryrun && systems != null) {
	    // Harvest the systems, passing along the software inventory if any
	    OCM.harvestSystems(cm, systems, swinvSet);

	    // Create the Ops Center target
	    OpsCenterTarget.createOpsCenterTarget(mbsc, cm, systems);
	}

	System.exit(0);
    }
}
