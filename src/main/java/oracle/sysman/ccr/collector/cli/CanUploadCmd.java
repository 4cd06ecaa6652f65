/*
 * Checks, for the CAN_UPLOAD command, whether pending downloads block an upload. It asks
 * SoftwareMgr for the component download list and raises MandatoryUpdatesException only when
 * auto-update is off and a mandatory component is pending. Network, update and component-state
 * failures end the check quietly, so the command then returns normally.
 */
package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.collector.cmd.CollectorCmdMsgID;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareUpdateException;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.ocmSDK.component.Component;
import oracle.sysman.ccr.ocmSDK.component.ComponentStateException;

public class CanUploadCmd extends CollectorCliCmd
{

  static Logger s_log = Logger.getInstance(CanUploadCmd.class);
  static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");
  private static final String CAN_UPLOAD = "CAN_UPLOAD";


		public CanUploadCmd()
		{
			// Turned off so that a passing check prints no success message; a blocking update is
			// reported only through the exception.
			setFeedbackNeeded(false);
		}		


	public void executeCommand(String args[])
		throws CommandException
	{
		SoftwareMgr softwaremgr = SoftwareMgr.getInstance();
		Component components[];
		try
		{
			components = softwaremgr.getComponentDownloadList();
		}
		catch(NetworkException networkexception)
		{
			// A failed fetch is treated the same as having no blocking update.
			return;
		}
		catch(SoftwareUpdateException softwareupdateexception)
		{
			return;
		}
		try
		{
      if(!SoftwareMgr.autoUpdateEnabled() && softwaremgr.containsMandatoryComponent(components))
			{
				System.err.println();
				throw new MandatoryUpdatesException(s_bundle.getMessage(CollectorCmdMsgID.MANDATORY_PENDING_DOWNLOAD_WARNING, false));
			}
		}
		catch(ComponentStateException componentstateexception)
		{
			return;
		}		
	}
		
	public static boolean isMyCommand(String command)
	{
		// Matches CAN_UPLOAD in any letter case, so "can_upload" is accepted too.
		return CAN_UPLOAD.equalsIgnoreCase(command);
	}
	
}
