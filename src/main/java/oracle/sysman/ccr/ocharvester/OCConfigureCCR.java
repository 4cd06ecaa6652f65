/*
 * Decides whether the local OCM collector's configuration must be brought in line with the proxy
 * settings and MOS users held by OC, and if so reconfigures it. OC connection properties are read
 * once from a file into a static Properties when the class loads. configureOCM logs both
 * configurations and checks needOCMConfiguration. It then fetches the configured MOS users and
 * probes for a working endpoint: the OC proxy, then a direct connection, then OCM's own proxy.
 * Each user is tried in turn until one authenticates; that user's principal goes into a response
 * file, which is passed to the configure executable and then deleted.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.scn.vo.MOSUser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.management.MBeanServerConnection;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.install.NetworkConfiguration;
import oracle.sysman.ccr.collector.install.OCMRegistrationPrincipal;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.gcharvester.util.OCMConfigureUtil;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.util.crypt.OCMCrypt;

import org.apache.log4j.Category;

public class OCConfigureCCR
{
    private final static Category   slog   = Category.getInstance(OCConfigureCCR.class.getName());

    private final static String OCPROPERTIES = "/var/opt/sun/xvm/persistence/scn-satellite/connection.properties";

    /**
     * Loaded during class initialisation. If the file cannot be read, this is an empty Properties
     * rather than null, so every getProperty call on it returns null.
     */
    private static Properties opsCenterProperties = loadOpsCenterProperties();

  //Load the Ops Center connection properties file
    public static Properties loadOpsCenterProperties()
    {
        BufferedInputStream bin = null;
        Properties ocProperties = new Properties();
        slog.debug("Loading Ops Center HTTP properties" );
        try
        {   
            File ocPropFile = new File(OCPROPERTIES);
            bin = new BufferedInputStream (new FileInputStream(ocPropFile));
            ocProperties.load(bin);
        }
        catch (IOException e)
        {
            slog.error("Unable to load Ops Center connection properties");
        }
        finally
        {
            try
            {
                // Closing in finally releases the stream even when load fails; an error while
                // closing is ignored, because the properties are already loaded or already
                // abandoned.
                if (bin != null)
                {
                    bin.close();
                    bin = null;
                }
            }
            catch (IOException e)
            {
                // ignore it here
            }
        }
        
        return ocProperties;
    }

    public static String getClientRegistrationId()
    {
        // Null when the key is absent or the properties file could not be read.
        return opsCenterProperties.getProperty("client-reg-id");
    }

    /**
     * Uses the proxy settings stored in the OCM config. The stored password is decrypted with both
     * seeds; if decryption throws, the probe still runs with a null password. A null host or port
     * is passed through unchanged.
     */
    public static EndPoint probeNetworkUsingOCMProperties(NetworkConfiguration ncfg) {
    	String proxyHost, proxyPort, proxyUser, proxyPwd;
    	String proxyPwdSeed, proxyPwdSeedV2, proxyPwdDecrypted = null;
    	Config ccrConfig = UplinkSystemConfig.getInstance();
    	
    	proxyHost = ccrConfig.getProperty("http.proxyHost" );
    	proxyPort = ccrConfig.getProperty("http.proxyPort" );
    	proxyUser = ccrConfig.getProperty("http.proxyUser" );
    	proxyPwd  = ccrConfig.getProperty("http.proxyPassword");
        proxyPwdSeed = ccrConfig.getProperty("ccr.proxypswd.seed");
        proxyPwdSeedV2 = ccrConfig.getProperty("ccr.proxypswd.seed.v2");
        if (proxyPwd != null) {
        	OCMCrypt oc = new OCMCrypt();
        	try {
        		proxyPwdDecrypted = oc.decrypt(proxyPwd, proxyPwdSeed, proxyPwdSeedV2);
        	} catch (Exception ee) {
	    		proxyPwdDecrypted = null;
	    	}
        }
        return OCMConfigureUtil.testProxyConnection(ncfg, proxyHost, proxyPort, proxyUser, proxyPwdDecrypted);
    }
    
    public static EndPoint probeNetworkUsingOpsCenterProperties(NetworkConfiguration ncfg) {
    	EndPoint endp = null;
    	
    	if (opsCenterProperties == null) {
    			return endp;
    	}
    	String proxyHost = opsCenterProperties.getProperty("proxy-host");
    	String proxyPort = opsCenterProperties.getProperty("proxy-port");
    	String proxyUser = opsCenterProperties.getProperty("proxy-username");
    	String proxyPwd = opsCenterProperties.getProperty("proxy-password");
    	// Both host and port are required; without them no probe is made and null is returned, so
    	// probeNetwork moves on to its next option.
    	if (proxyHost != null && proxyPort != null) {
    		endp = OCMConfigureUtil.testProxyConnection(ncfg, proxyHost, proxyPort, proxyUser, proxyPwd);
    	}
    	
    	return endp;
    }
    
    private static EndPoint probeClearNetwork(NetworkConfiguration ncfg) {
    	EndPoint endp;
    	try {
    		// Any exception is treated the same as no connection, so the caller can fall through
    		// to the OCM proxy settings.
    		endp = OCMConfigureUtil.testConnectionWrapper(ncfg);
    	} catch (Exception ee) {
    		endp = null;
    	}
    	
    	return endp;
    }
    /**
     * Tries three connection options in a fixed order and returns the first non-null endpoint;
     * returns null only if all three fail.
     */
    private static EndPoint probeNetwork(NetworkConfiguration ncfg) {
    	EndPoint endpt = null;
    	
    	slog.debug("Trying Ops Center properties");
        // Start with Ops Center http related properties, if they exist
        endpt = OCConfigureCCR.probeNetworkUsingOpsCenterProperties(ncfg);
        if (endpt != null)
        {
        	return endpt;
        }
        slog.debug("Ops Center properties didn't work" );
        // Next try the "no http properties"
        endpt = OCConfigureCCR.probeClearNetwork(ncfg);
        if (endpt != null)
        {
        	slog.debug("Using clear network HTTP properties");
        	return endpt;
        }

		// Next try currently configured OCM http properties
        UplinkSystemConfig.reload();
        endpt = OCConfigureCCR.probeNetworkUsingOCMProperties(ncfg);
        if (endpt != null)
        {
        	slog.debug("Using OCM HTTP Properties");
        	return endpt;
        }
        return null;
    }
   
    
    private static OCMRegistrationPrincipal authenticate(String uname, String pwd, EndPoint ept) 
    {
    	OCMRegistrationPrincipal princ = null;

        try {
        	// Exceptions are printed and turned into null, so configureOCM just moves on to the
        	// next MOS user.
        	princ = OCMConfigureUtil.createOCMPrincipal(ept, uname, pwd, false );
        }
        catch (Exception ee) {
        	ee.printStackTrace();
        	princ = null;
        }

        return princ;
    }

    /**
     * Returns true when OCM must be reconfigured. If OC has a proxy host and port, it returns true
     * when OCM lacks either, when either differs, or, once OC also has a user and password, when
     * OCM lacks either or they differ. The password comparison uses the decrypted OCM password.
     * Otherwise it returns false only if OCM's registration mode is "email" or "csi" and an email
     * address is set. Example: OC host "proxy" port "80", OCM host "PROXY" port "80", no OC user,
     * mode "csi" with an email gives false.
     */
    private static boolean needOCMConfiguration()
    {
		String proxyHost, proxyPort, proxyUser, proxyPwd;
    	String proxyPwdSeed, proxyPwdSeedV2, proxyPwdDecrypted = null;
		String ocProxyHost, ocProxyPort, ocProxyUser, ocProxyPwd;
		
		ocProxyHost = opsCenterProperties.getProperty("proxy-host");
		ocProxyPort = opsCenterProperties.getProperty("proxy-port");
		ocProxyUser = opsCenterProperties.getProperty("proxy-username");
		ocProxyPwd = opsCenterProperties.getProperty("proxy-password");


		Config ccrConfig = UplinkSystemConfig.getInstance();
    	
    	proxyHost = ccrConfig.getProperty("http.proxyHost" );
    	proxyPort = ccrConfig.getProperty("http.proxyPort" );
    	proxyUser = ccrConfig.getProperty("http.proxyUser" );
    	proxyPwd  = ccrConfig.getProperty("http.proxyPassword");
        proxyPwdSeed = ccrConfig.getProperty("ccr.proxypswd.seed");
        proxyPwdSeedV2 = ccrConfig.getProperty("ccr.proxypswd.seed.v2");
        if (!OpsCenterHarvesterUtil.is_empty(ocProxyHost) && !OpsCenterHarvesterUtil.is_empty(ocProxyPort)) {
        	if (!OpsCenterHarvesterUtil.is_empty(proxyHost) && !OpsCenterHarvesterUtil.is_empty(proxyPort)) {
                // Host and port are compared without regard to case; a difference in either one is
                // enough to require reconfiguration.
                if (!ocProxyHost.equalsIgnoreCase(proxyHost) || !ocProxyPort.equalsIgnoreCase(proxyPort)) {
                	slog.debug("Mismatching OC and OCM HTTP properties");
                	return true;
                }
            	if (!OpsCenterHarvesterUtil.is_empty(ocProxyUser) && !OpsCenterHarvesterUtil.is_empty(ocProxyPwd)) {
        			if (!OpsCenterHarvesterUtil.is_empty(proxyUser) && !OpsCenterHarvesterUtil.is_empty(proxyPwd)) {
                		OCMCrypt oc = new OCMCrypt();
                		proxyPwdDecrypted = null;
                    	try {
                    		proxyPwdDecrypted = oc.decrypt(proxyPwd, proxyPwdSeed, proxyPwdSeedV2);
                    	} catch (Exception ee) {
                    		slog.info("Failed to convert HTTP proxy pw");
                    		proxyPwdDecrypted = null;
                    	}
                    	// A password that could not be decrypted, or decrypts to empty, cannot be
                    	// compared, so reconfiguration is required.
                    	if (OpsCenterHarvesterUtil.is_empty(proxyPwdDecrypted)) {
                    		return true;
                    	} 
                		// User name and password are compared case-sensitively, unlike host and
                		// port.
                		if (!ocProxyUser.equals(proxyUser) || !ocProxyPwd.equals(proxyPwdDecrypted)) {
                			return true;
                		} 
                	} else {
                		slog.debug("Missing OCM HTTP proxy password");
                		return true;
                	}        		      		
            	}
        	} else {
            	slog.debug("OC has HTTP properties, OCM doesn't");
            	return true;
        	}
        
        }

        // Reached when the proxy settings match or OC has no proxy; the registration mode and
        // email then decide the result.
        String mode = ccrConfig.getProperty("ccr.registration_mode" );
        String email = ccrConfig.getProperty("ccr.metalink_email.address" );
        if (!OpsCenterHarvesterUtil.is_empty(mode) && 
        	!OpsCenterHarvesterUtil.is_empty(email)) {
        		if ("email".equalsIgnoreCase(mode) || "csi".equalsIgnoreCase(mode)) {
        			return false;
        		}
        }
        return true;
    }
    public static void configureOCM(MBeanServerConnection mbsc)
    {
    	EndPoint endpt;
    	OCMRegistrationPrincipal princ;
    	String resFile = null;
    	MOSUser[] mu;

        showOCConfiguration();

        showOCMConfiguration();

        // Exits before the MOS user lookup and network probing when the current OCM setup is
        // acceptable.
        if (!needOCMConfiguration())
        {
    		slog.info("No OCM configuration is needed");
    		return;
        }

        slog.info("Attempting to reconfigure OCM");
        mu = OpsCenterEntitlement.configuredMOSUsers(mbsc);
        if (mu == null || mu.length <= 0)
        {
        	slog.info("No MOS Users configured in Ops Center");
        	return;
        }

    	NetworkConfiguration ncfg = new NetworkConfiguration();
    	String configCCRFile = OCMConfigureUtil.getConfigCCRFile();
    	endpt = OCConfigureCCR.probeNetwork(ncfg);
    	// With no working endpoint or no configure executable path, the method returns without
    	// trying any user.
    	if (endpt == null || OpsCenterHarvesterUtil.is_empty(configCCRFile))
    	{
    		return;
    	}

        // Users are tried in array order; the first one that authenticates and is configured
        // without error ends the method.
        for (int idx=0; idx< mu.length; idx++) {
			try
			{
				slog.debug("Attempting to authenticate:  " + mu[idx].getUsername());
				princ = OCConfigureCCR.authenticate(mu[idx].getUsername(), mu[idx].getPassword(), endpt);
				if (princ != null) {
					slog.debug("Authentication successful");
					slog.debug("Reconfiguring OCM");
					// resFile is assigned before the file is created, so the catch block can
					// delete it if creating the file or running the configure step throws.
					resFile = OCMConfigureUtil.getResponseFile();
					OCMConfigureUtil.createResponseFile(ncfg, princ, resFile);
					OCMConfigureUtil.execConfigCCR(configCCRFile, resFile);
					OCMConfigureUtil.deleteResponseFile(resFile);
					return;
				}
				else
				{
					slog.debug("Authentication failed for: " + mu[idx].getUsername());
				}
			}
			catch (Exception e)
			{
				slog.error("OCM reconfiguration failure");
				// On failure the response file is removed and the loop goes on to the next user,
				// instead of aborting the whole reconfiguration.
				if (resFile != null)
				{
					OCMConfigureUtil.deleteResponseFile(resFile);
				}
				continue;
			}
		}
		// Reached only when no user led to a successful reconfiguration.
		slog.info("No configured MOS Users authenticated with CCR");
    }

    public static void showOCMConfiguration()
    {
        // All config lookups sit inside this guard, so nothing is read when debug logging is off.
        if (slog.isDebugEnabled())
        {
            Config ccrConfig = UplinkSystemConfig.getInstance();

            // OCMConfigureUtil helper functions
            String configCCR = OCMConfigureUtil.getConfigCCRFile();
            slog.debug("OCM Config executable = " + configCCR);

            // Present OCM configuration
            slog.debug("OCM Registration method = " + ccrConfig.getProperty("ccr.registration_mode"));
            slog.debug("OCM Configured CSI = " + ccrConfig.getProperty("ccr.support_id" ));
            slog.debug("OCM Configured Metalink ID = " + ccrConfig.getProperty("ccr.metalink_id" ));
            slog.debug("OCM Configured Metalink Email ID = " + ccrConfig.getProperty("ccr.metalink_email.address" ));
            slog.debug("OCM Configured OCM Endpoint = " + ccrConfig.getProperty("ccr.endpoint" ));
            slog.debug("OCM disconnected: " + Collector.isDisconnected());

            // OCM related HTTP proxy configuration
    		String proxyHost, proxyPort, proxyUser, proxyPwd;
        	String proxyPwdSeed;

        	proxyHost = ccrConfig.getProperty("http.proxyHost" );
        	proxyPort = ccrConfig.getProperty("http.proxyPort" );
        	proxyUser = ccrConfig.getProperty("http.proxyUser" );
        	proxyPwd = ccrConfig.getProperty("http.proxyPassword");

            proxyPwdSeed = ccrConfig.getProperty("ccr.proxypswd.seed");
            slog.debug("OCM HTTP Proxy host = " + proxyHost);
            slog.debug("OCM HTTP Proxy port = " + proxyPort);
            slog.debug("OCM HTTP Proxy user = " + proxyUser);
            // Only whether a stored password exists is logged, never its value.
            slog.debug("OCM HTTP Proxy password crypt = " + (proxyPwd != null ? "******" : null));
            slog.debug("OCM HTTP Proxy password seed = " + proxyPwdSeed);
        }
    }

    public static void showOCConfiguration()
    {
        if (slog.isDebugEnabled())
        {
    		String proxyHost, proxyPort, proxyUser, proxyPwd;
        	proxyHost = opsCenterProperties.getProperty("proxy-host");
        	proxyPort = opsCenterProperties.getProperty("proxy-port");
        	proxyUser = opsCenterProperties.getProperty("proxy-username");
        	proxyPwd = opsCenterProperties.getProperty("proxy-password");
        	
            slog.debug("OC HTTP Proxy = " + proxyHost);
            slog.debug("OC HTTP Proxy Port = " + proxyPort);
            slog.debug("OC HTTP Proxy User = " + proxyUser);
            if (proxyPwd != null)
            {
                slog.debug("OC HTTP Proxy Password = " + "******");
            }
            else
            {
                slog.debug("OC HTTP Proxy Password = < not configured >");
            }
        }
    }
}
