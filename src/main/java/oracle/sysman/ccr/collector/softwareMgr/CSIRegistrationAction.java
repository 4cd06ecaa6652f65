package oracle.sysman.ccr.collector.softwareMgr;

import HTTPClient.ParseException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class for the CLientAction CSIRegistration element.
 * Starts by examining the parameters of the element and storing them for use
 * by the execution.  It then performs the registration work by calling into
 * Registration commands (@see oracle.sysman.ccr.collector.cmd.CSIRegistrationInfo).
 */
public class CSIRegistrationAction extends ClientAction {

	private String m_strCSI     = null;
	private String m_strCipherText = null;
	
	
	
	/**
	 * Constructs the action from the attributes of the CSIRegistration element.
	 */
	CSIRegistrationAction(Attributes attributes) throws SAXException
	{

		// Verify the two required parameters. (CSI + DATA)
		m_strCSI     = attributes.getValue("CSI");
		if (m_strCSI == null || m_strCSI.length() == 0) {
			throw new SAXException("Missing CSI from CSIRegistrationAction");
		}

		m_strCipherText = attributes.getValue("REGISTRATION_CIPHER");
		if (m_strCipherText == null || m_strCipherText.length() == 0) {
			throw new SAXException("Missing CipherText in the CSIRegistrationAction");
		}
		
	}

	/**
	 *  Executes the CSI Registration Action, which should complete the
	 *  registration with the server and update the customer identifier information.
	 */
	public void executeAction()
	throws NetworkException, CommandException
	{

		EndPointAddr ocmEndPoint = null;

		try {
			// Get the OCM endpoint:
			ocmEndPoint = UplinkSystemConfig.getOCMServiceEndPoint();
			if(ocmEndPoint == null)
			{
				throw new NetworkException("Oracle Configuration Manager endpoint unknown");
			}
			
			oracle.sysman.ccr.collector.cmd.CSIRegistrationInfo cmd = 
				oracle.sysman.ccr.collector.cmd.CSIRegistrationInfo
					.persist(m_strCSI, m_strCipherText);
			// Call out to perform the Registration with the server:
			String strHostname = Hostname.getHostname();
			String strOracleHomeDir = Collector.getOracleHome();
			String strConfigHomeDir = Collector.getConfigHome();
			cmd.registerInstallation(new OCMEndPoint(ocmEndPoint), strHostname, strOracleHomeDir, strConfigHomeDir);
			
			//Since Registration was successful, reset the gcUpload marker.
      CollectionMgr.getInstance().clearGCCollectionUpload();
			
		} catch (AuthenticationFailure e) {
				throw new CommandException("Failed to re-register with CSI returned with getUpdates."
										, e);
		} catch (ParseException e) {
			throw new NetworkException("OCM Endpoint ("
					+ (ocmEndPoint != null ? ocmEndPoint.getEndPointString() : null) + ") is invalid.");
		} catch (FileWriteException e) {
			throw new CommandException("Error encountered in updating configuration with Registration data.", e);
		} catch (FileReadException e) {
			throw new CommandException("Error encountered in updating configuration with Registration data.", e);
		}

	}

}
