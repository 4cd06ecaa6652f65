/*
 * Uploads one diagnostic package for a service request to a diagnostic receiver, working through
 * fields held in DiagUploader (SR number, package, upload state, connection, progress and the
 * restart flag). start builds fresh upload state and resets progress to zero. It then refuses to
 * go on when an unfinished earlier request exists and the "force" qualifier is not given, and
 * after that it connects and uploads. restart instead loads the existing state and requires the
 * package digest to match and the state not to be COMPLETED. It resumes from the saved progress,
 * and it saves the state as FAILED around connecting before it uploads. Both set the restart flag
 * first, because connect builds the receiver path from it.
 */
package oracle.sysman.ccr.collector.diagnosticUpload;

import HTTPClient.ParseException;
import HTTPClient.URI;

import java.io.File;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;
import oracle.sysman.ccr.common.exception.CSIMismatchException;
import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;
import oracle.sysman.ccr.common.exception.InternalException;
import oracle.sysman.ccr.common.exception.InvalidCredentialsException;
import oracle.sysman.ccr.common.exception.InvalidEndPointException;
import oracle.sysman.ccr.common.exception.InvalidRequestException;
import oracle.sysman.ccr.common.exception.InvalidSRException;
import oracle.sysman.ccr.common.exception.KeyMismatchException;
import oracle.sysman.ccr.common.exception.MessageFormatException;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRClosedException;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.exception.network.InvalidSessionException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.common.exception.network.ServerException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.common.network.EndPointAddr;
import oracle.sysman.ccr.diagnostic.common.DiagnosticUtil;
import oracle.sysman.ccr.diagnostic.common.UploaderMsgID;
import oracle.sysman.ccr.diagnostic.common.exception.AlreadyUploadedException;
import oracle.sysman.ccr.diagnostic.common.exception.DuplicateUploadException;
import oracle.sysman.ccr.diagnostic.common.exception.UploadReqExistsException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.InvalidPackageException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageModifiedException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageNotFoundException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.DiagnosticStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.ServerAccessException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;
import oracle.sysman.ccr.netmgr.UploadConnection;
import oracle.sysman.ccr.netmgr.ValidationRequest;
import oracle.sysman.ccr.ocmSDK.diagUpload.DiagUploader;

/**
 *         This class is the public interface for uploading a diagPackage<br>
 *          An uploader will upload only a single package.
 **/
/************************************************************************************************************************/
public class Uploader extends DiagUploader
{
   /* *********************************************************************
    *  Package global variables
    ***********************************************************************/
  /**
   **     Logging facility for the uploader
  **/
    private static Logger s_logger = Logger.getInstance(Uploader.class);

  /**
   **     MessageBundle for uploader messages
  **/
    private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.common.Uploader");


  /* *********************************************************************
   *  private instance variables
   ***********************************************************************/

   private String m_oracleHome = null;
   /**
    * Both homes stay null until connect reads them from Collector; they are passed straight into
    * the UploadConnection.
    */
   private String m_cfgHome = null;

 /**
   * Class Constructor:
   *    Get the variables that needed to upload a package.
   *
   **/
   public Uploader(String SRNumber, String packageName) throws InvalidPackageException,
                                                               PackageNotFoundException,
                                                               PackageAccessException,
                                                               InternalException
   {
     // Package lookup and checking happen in the superclass; the declared exceptions cover a
     // package that is missing, unreadable or invalid.
     super(SRNumber, packageName);
   }

  /**
   *    Opens a connection to the diagnostic receiver using the endpoint from the
   *    collector configuration.
   **/
   private void connect() throws InvalidEndPointException,
                                 NetworkException,
                                 ServerAccessException,
                                 KeyMismatchException

   {
      // The getEndpoint shown always returns a non-null address or throws
      // InvalidEndPointException, so these defaults are overwritten before the connection is
      // built.
      URI loginURL = null;
      boolean isRepeater = false;

      // Prints the localized "connecting" message to standard output, for the user rather than the
      // log.
      this.printMesgID(UploaderMsgID.CONNECTING);

      if (s_logger.isDebugEnabled() == true)
      {
         s_logger.debug(DiagnosticUtil.prefixMsg("Retrieving connection parameters for diagnostic upload.",
                                                 super.m_SRNumber, super.m_diagPkg.getName()));
      }

      // The path inside this address depends on super.restart, which is why start and restart set
      // that flag before calling connect.
      EndPointAddr eps = this.getEndpoint();
      if(eps != null)
      {
         loginURL = eps.getURI();
         isRepeater  = eps.getIsRepeater();
      }

      m_oracleHome = Collector.getOracleHome();
      m_cfgHome = Collector.getConfigHome();

      // The host name is stored in the shared base-class field as well as passed to the
      // connection.
      super.m_hostName = Hostname.getHostname();
      SecurityMgr instance = SecurityMgr.getInstance();

      if (s_logger.isDebugEnabled() == true)
      {
         s_logger.debug(DiagnosticUtil.prefixMsg("Establishing connection to diagnostic receiver: " +
                                                 loginURL.toExternalForm(), super.m_SRNumber,
                                                 super.m_diagPkg.getName()));
         s_logger.debug(DiagnosticUtil.prefixMsg("host name: " + super.m_hostName + ", " +
                                                 "oracle home: " + m_oracleHome + ", " +
                                                 "org id: " + instance.getCustomerOrgId(),
                                                 super.m_SRNumber, super.m_diagPkg.getName()));
      }

      // The connection receives the endpoint, this host's identity, the organisation id and
      // authentication key, and the package name, size and digest. It is kept in the inherited
      // field instead of being returned, and is created only after the endpoint and every identity
      // value above have been gathered.
      super.m_diagCon =
         new UploadConnection(loginURL, super.m_hostName, m_oracleHome, m_cfgHome,
                              instance.getCustomerOrgId(),
                              instance.getAuthenticationKeyString(),
                              super.m_SRNumber, super.m_diagPkg.getName(),
                              super.m_diagPkg.getSize(), super.m_diagPkg.getDigest(), isRepeater);
   }

   /**
     * getEndpoint
     *   Retrieve the endpoint of the diagnostic receiver from the collector
     *     configuration.
     *                                             
     **/
     private oracle.sysman.ccr.netmgr.EndPointAddr getEndpoint() throws InvalidEndPointException
     {
         // Builds the receiver address from the configured OCM service endpoint by keeping its
         // scheme, host and port and replacing its path. For example, an endpoint with scheme
         // https, host H, port 443 and any path becomes https, H, 443 with path /emdiag/upload, or
         // /emdiag/restartUpload when restart is set.
         oracle.sysman.ccr.netmgr.EndPointAddr eps = null;
         EndPointAddr cEndPoint = null;
         URI          epsuri = null;
         try
         {  		
         
              cEndPoint  = UplinkSystemConfig.getOCMServiceEndPoint();
		   
              // Having no configured endpoint is reported with the same endpoint error as an
              // unparseable one.
              if(cEndPoint == null)
              {
                 String msg = s_msgBundle.getMessage(UploaderMsgID.DIAGNOSTIC_ENDPOINT_ERROR, false);
                 throw new InvalidEndPointException(DiagnosticUtil.prefixMsg(msg,
                                    super.m_SRNumber, super.m_diagPkg.getName()));
              }
              
              URI uric = cEndPoint.getURI(); 
      
              String  queryId  = "/emdiag/upload"; 
              if( super.restart )
              {
                 queryId = "/emdiag/restartUpload";
              }        
              // The URI constructor may throw ParseException, handled below with the same endpoint
              // error message.
              epsuri = new URI(uric.getScheme(), uric.getHost(), uric.getPort(), queryId);
              // The repeater flag is copied from the configured endpoint so the connection can
              // tell whether it goes through a repeater.
              eps = new oracle.sysman.ccr.netmgr.EndPointAddr((String)null, cEndPoint.getIsRepeater(), epsuri);               
         }
         catch (ParseException pe)
         {
             String eStr =  s_msgBundle.getMessage(UploaderMsgID.DIAGNOSTIC_ENDPOINT_ERROR, false);
             throw  new InvalidEndPointException(DiagnosticUtil.prefixMsg(eStr, 
                                    super.m_SRNumber, super.m_diagPkg.getName()));  
         }
        
         return(eps);
    }

  /**
   * @throws  InvalidStateException
   * @throws  StateAccessException
   * @throws  NoSuchReqException
   * @throws  PackageModifiedException
   * @throws  AlreadyUploadedException
   *    Validates that upload state file exists and that the file has not already been uploaded
   *    or modified.
   **/  
   private void preProcessRestartRequest() throws InvalidStateException,
                                                  StateAccessException,
                                                  NoSuchReqException, 
                                                  PackageModifiedException, 
                                                  AlreadyUploadedException
   {
      // Loading the existing state both proves a request exists and supplies the digest, state and
      // progress checked below; an invalid or unreadable state file propagates unchanged.
      try
      {
         //check that state exists and is valid
         super.m_uploadState = new UploadState(super.m_SRNumber, super.m_diagPkg.getName());
      }
      catch (NoSuchReqException ex)
      {
         // Missing state gets the restart-specific "no such request" message; the new exception
         // carries the cause of the caught exception, not the exception itself.
         String msg = s_msgBundle.getMessage(UploaderMsgID.NO_SUCH_REQ_RESTART, false);
          Throwable innerExcp = ex.getCause();
         throw new NoSuchReqException(DiagnosticUtil.prefixMsg(msg, 
                 super.m_SRNumber, super.m_diagPkg.getName()), innerExcp);
      }

      //check that package has not been modified
      if (!super.m_diagPkg.getDigest().equalsIgnoreCase(
            super.m_uploadState.getPackageDigest()))
      {
         // Reached when the current package digest differs from the one recorded, ignoring letter
         // case. This also covers a state with no recorded digest, since equalsIgnoreCase(null) is
         // false.
         String msg = s_msgBundle.getMessage(UploaderMsgID.PACKAGE_MODIFIED_ERR, false);
         throw new PackageModifiedException(DiagnosticUtil.prefixMsg(msg, 
                    super.m_SRNumber, super.m_diagPkg.getName()));
      }

      //check that package has not already been uploaded
      if ("COMPLETED".equals(super.m_uploadState.getState()))
      {
         // The check matches "COMPLETED" exactly and case-sensitively; any other state lets the
         // restart continue and take its starting progress from the saved state.
         String msg = s_msgBundle.getMessage(UploaderMsgID.ALREADY_UPLOADED, false);
         throw new AlreadyUploadedException(DiagnosticUtil.prefixMsg(msg, 
                   super.m_SRNumber, super.m_diagPkg.getName()));
      }

      //set the pre-restart upload progress
      super.m_progress = super.m_uploadState.getProgress();
   }

  /**
   * @throws UploadReqExistsException
   *    Validates that no duplicate upload requests exist. 
   **/  
   private void preProcessStartRequest() throws UploadReqExistsException
   {
      // Four outcomes follow: no readable state lets start proceed, COMPLETED proceeds with a log
      // line, any other state proceeds with "force", and otherwise UploadReqExistsException is
      // thrown.
      UploadState oldUpload = null;
 
      try //try/catch for no upload request found
      {
         // The path is derived from the SR number and package name, so only an earlier upload of
         // the same package for the same SR is detected.
         File stateFile = new File(UploadState.getStateFilePath(super.m_SRNumber,
                                                                super.m_diagPkg.getName()));
         oldUpload = new UploadState(stateFile);
      }
      catch (DiagnosticStateException ex) //upload request not found
      {
        // Any state error, including a file that exists but is invalid or unreadable, is treated
        // like no earlier request and never blocks a new start.
        return;
      }
      catch (NoSuchReqException ex) //upload request not found
      {
        return;
      }
       
      // Upload request was found, now check upload state 
      if ("COMPLETED".equals(oldUpload.getState()))//check upload state for completed
      {
       // A finished earlier upload never blocks a new one; it is only logged.
       if (s_logger.isDebugEnabled())
        {
         s_logger.debug(DiagnosticUtil.prefixMsg("Old upload request is in COMPLETED state. Overwriting...",
                                                 super.m_SRNumber, super.m_diagPkg.getName()));
        }
      }
      else if (!Collector.qualifierSpecified("force"))
           { 
            // Only reached for a non-completed state without the "force" qualifier; with "force"
            // the method returns silently and the old request is overwritten.
            if (s_logger.isDebugEnabled())
              {
               s_logger.debug(DiagnosticUtil.prefixMsg("Old upload request is not in COMPLETED state and not forced. Exiting...",
                                                 super.m_SRNumber, super.m_diagPkg.getName()));
              }
            String msg = s_msgBundle.getMessage(UploaderMsgID.UPLOAD_REQUEST_EXISTS, false);
            throw new UploadReqExistsException(DiagnosticUtil.prefixMsg(msg, 
                                               super.m_SRNumber, super.m_diagPkg.getName()));
           }
   }

  /**
   *    prints the messageID
   **/
   protected void printMesgID(ResourceID mesgID)
   {
      // Writes the localized message for the id to standard output.
      System.out.println(s_msgBundle.getMessage(mesgID, false));
   }

   /**
    * restart
    * @throws InvalidStateException
    * @throws StateAccessException
    * @throws StateCreationException
    * @throws InvalidSRException
    * @throws MessageFormatException
    * @throws NoSuchReqException
    * @throws CredentialsNotFoundException
    * @throws InvalidCredentialsException
    * @throws UploadReqExistsException
    *          Restarts a previously started upload of the package. 
    **/
   public void restart() throws DuplicateUploadException, 
                                InvalidStateException,
                                StateAccessException,
                                NoSuchReqException, 
                                PackageModifiedException, 
                                AlreadyUploadedException,
                                InvalidEndPointException,
                                NetworkException, 
                                ServerAccessException, 
                                KeyMismatchException,
                                StateCreationException, 
                                PackageAccessException, 
                                InvalidResponseException,
                                SessionTimeoutLimitException,
                                InvalidRequestException, 
                                ServerException, 
                                InvalidSessionException,
                                InvalidSRException, 
                                MessageFormatException, 
                                NotSupportedException, 
                                CredentialsNotFoundException,
                                InvalidCredentialsException, 
                                UploadReqExistsException, 
                                SRClosedException,
                                CSIMismatchException                                    
   {
      // Must precede connect, because getEndpoint reads this flag to choose the restart path.
      super.restart = true;       
      this.printMesgID(UploaderMsgID.RESTARTING_UPLOAD);

      //some preprocessing for restart request
      this.preProcessRestartRequest();

      // The finally block saves FAILED whether or not connect succeeds. If connect throws, its
      // exception propagates after the save and no upload is attempted; an exception from
      // updateState would replace it.
      try
      {
         this.connect();
      }
      finally//state is saved as FAILED whether or not connect succeeded
      {
         super.m_state = "FAILED";
         this.updateState();
      }
      // Reached only after a successful connect and a successful save of the FAILED state.
      this.upload();
   }

   /**
     * start -
     *   public procedure used to start the upload of provided packaged stored locally on the host.
     
     * @param valRequest       - validation requesst used to validate the receiver.
     * @throws StateCreationException 
     * @throws StateAccessException 
     * @throws UploadReqExistsException 
     * @throws DuplicateUploadException 
     * @throws InvalidEndPointException 
     * @throws NetworkException 
     * @throws KeyMismatchException 
	 * @throws InvalidResponseException 
	 * @throws SessionTimeoutLimitException 
	 * @throws SRClosedException 
	 * @throws InvalidCredentialsException 
	 * @throws CredentialsNotFoundException 
	 * @throws NotSupportedException 
	 * @throws MessageFormatException 
	 * @throws InvalidSRException 
	 * @throws InvalidSessionException 
	 * @throws ServerException 
	 * @throws InvalidRequestException 
	 * @throws AlreadyUploadedException 
	 * @throws NoSuchReqException 
	 * @throws PackageModifiedException 
	 * @throws PackageAccessException 
	 * @throws InvalidStateException 
	 * @throws CSIMismatchException
     **/
   public void start(ValidationRequest valRequest) throws StateCreationException, 
                                                            StateAccessException,
                                                            UploadReqExistsException,
								                            DuplicateUploadException,
								                            InvalidEndPointException,
								                            NetworkException, 
								                            KeyMismatchException, 
								                            AlreadyUploadedException,
								                            PackageAccessException, 
								                            PackageModifiedException,
								                            InvalidResponseException, 
								                            SessionTimeoutLimitException, 
								                            InvalidStateException,
								                            InvalidRequestException, 
								                            ServerException, 
								                            InvalidSessionException,
								                            InvalidSRException, 
								                            MessageFormatException, 
								                            NoSuchReqException,
								                            NotSupportedException, 
								                            CredentialsNotFoundException, 
								                            InvalidCredentialsException,
								                            UploadReqExistsException, 
								                            SRClosedException, 
								                            CSIMismatchException
   {
      // Cleared here so that a restart earlier on the same object does not send this upload to the
      // restart path.
      super.restart = false;
      // Output matches printMesgID(STARTING_UPLOAD); the message goes to standard output.
      System.out.println(s_msgBundle.getMessage(UploaderMsgID.STARTING_UPLOAD, false)); 

      // save the upload state to the disk // May fail with StateCreationException 
      super.m_uploadState = 
           new UploadState(super.m_SRNumber, super.m_diagPkg.getName(), super.m_diagPkg.getSize(), super.m_diagPkg.getDigest());

      // A new upload always begins at zero, whereas restart takes its progress from the saved
      // state.
      super.m_progress = 0;
      // The validation request is stored only on this path; restart leaves whatever value the
      // field already holds.
      super.m_valRequest = valRequest;

      // Runs before any network work, so an unfinished earlier request stops the start without
      // opening a connection.
      this.preProcessStartRequest();

      // Uses the /emdiag/upload path, since the restart flag was cleared above.
      this.connect();
      // Unlike restart, no FAILED state is saved between connecting and uploading.
      this.upload();
   }
}// End of class Uploader
