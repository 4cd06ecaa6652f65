package oracle.sysman.ccr.collector.cmd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * The generic CLI command for attempting to upload configuration
 * information to the Oracle Configuration Manager content receiver.
 *
*/
public class UploadCmd extends CollectorCmd
{
   /**
    * Log instance.
    */
   private static Logger s_log = Logger.getInstance(UploadCmd.class);

   /**
    * Uplink strings instance.
    */
   private static MessageBundle s_bundle = MessageBundle.getInstance(CollectorCmd.class.getName());


   /**
    * Not referenced anywhere in this class.
    */
   private static final String UPLOAD_URI = "/em/upload";

   /**
    * The name of the concrete command implemented by this class.
    */
   public static final String COMMAND = "upload";


   /**
    * Create a UploadCmd object for use by the CLI front end.
    */
   public UploadCmd ()
   {
   }

   /**
    * Passes the flag straight to CollectorCmd; this class does not read it.
    */
   public UploadCmd(boolean syncUpload) {
     super(syncUpload);
   }

   /**
    * Connect to the Oracle Configuration Manager content receiver
    *
    * @param endpoint address of the Oracle Configuration Manager content
    *                 receiver end point
    *
    * @return network connection to the Oracle Configuration Manager
    *         content receiver
    *
    * @exception UploadCommandException if the connection could not be formed
    *
    */
   private OCMEndPoint connect (EndPointAddr endpoint)
      throws UploadCommandException
   {
      // Wraps NetworkException so callers of processRequest only see UploadCommandException.
      OCMEndPoint conn = null;
      try
      {
         conn = new OCMEndPoint(endpoint);
      }
      catch (NetworkException neti)
      {
         throw new UploadCommandException(
            "Unable to connect to Oracle Configuration Manager content "
            + "receiver", neti);
      }
      return conn;
   }

   /**
    * Build the collection state file for the given container file
    *
    * <p>
    *
    * @param dir the state directory (upload or previous)
    *
    * @param gcTarget the external subdirectory, or null for a plain
    *                 collection
    *
    * @param containerFile the container file name without extension
    *
    * @param directory the numbered subdirectory below gcTarget
    *
    * @param ext the file name extension to append
    *
    * @return the collection state file
    *
    *
    */
   private File createCollectionState(String dir, String gcTarget, String containerFile,String directory, String ext) {
      // With no gcTarget the directory argument is ignored and the file sits directly under dir,
      // e.g. <root>/<dir>/host.ser; otherwise it is <root>/<dir>/external/3/host.ser for directory
      // "3".
      if (gcTarget == null) {
         return new File(FileSpec.catfile(new String[] {
               AgentConfig.getRootStateDir(), dir, containerFile + ext
         }));
       }
       return new File(FileSpec.catfile(new String[] {
                      AgentConfig.getRootStateDir(), dir, gcTarget, directory, containerFile + ext
        }));
   }

   private void createSerUploadingFile(String containerFile, String directory) {
      // Cuts the name at its last ".xml", e.g. "host.xml" becomes "host". Callers pass names
      // accepted by XMLFileFilter, which always contain ".xml", so lastIndexOf never returns -1
      // here.
      containerFile = containerFile.substring(0,containerFile.lastIndexOf(".xml"));
          // Only the external layout is handled. A missing .ser state file is not an error, so
          // nothing is renamed.
          File uploadingDir = createCollectionState(UplinkPath.STATE_UPLOAD_PATH, "external", containerFile ,directory, ".ser");
            if (!uploadingDir.exists()) {
               return ;
         }
            // The state file is renamed to ".ser.uploading" before the upload because
            // replaceFullCollection looks for that name for external collections. A .ser written
            // after this point stays in place and is not moved.
            File renameDir =  createCollectionState(UplinkPath.STATE_UPLOAD_PATH, "external", containerFile ,directory, ".ser.uploading");
            uploadingDir.renameTo(renameDir);
   }

   /**
    * Return a File object for the full path to the given container file
    * which is a collection file in the upload state directory.
    *
    * <p>
    *
    * @param containerFile the name of the container file; does not
    *                      include any path or directory information
    *
    * @return File object of the full collection file
    */
   private File getCollectionFilePath (String containerFile)
   {
      return new File(FileSpec.catfile(new String[] {
         AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH,
         containerFile }));
   }

   /**
    * processRequest passes the numbered subdirectory as gcTarget, giving
    * <root>/<upload>/external/<n>/<containerFile>.
    */
   private File getGCCollectionFilePath (String containerFile, String gcTarget)
   {
      return new File(FileSpec.catfile(new String[] {
         AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH, "external" ,gcTarget ,
         containerFile }));
   }

   /**
    * Get the list of XML collection files in the given external upload
    * subdirectory.  The XML collection files have a file name extension
    * of ".xml".
    *
    * <p>
    *
    * @param gcTarget name of the subdirectory below the external directory
    *
    * @return the names of the XML collection files, empty if the
    *         directory does not exist
    */
   private String[] getGCXMLFileNames(String gcTarget)
   {
      // Starts as an empty array so a missing subdirectory yields no files rather than null.
      String[] list = new String[0];
      String dir = FileSpec.catfile(new String[] {
         AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH,
         "external", gcTarget});
      File gcDirectory = new File(dir);
      if (gcDirectory.exists()) {
         list = gcDirectory.list(new XMLFileFilter());
      }
      return list;
   }

   /**
    * Get the list of XML collection files in the upload state directory.
    * The XML collection files have a file name extension of ".xml".
    *
    * <p>
    *
    * @return the names of the XML collection files
    */
   private String[] getXMLFileNames()
   {
      String dir = FileSpec.catfile(new String[] {
         AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH });
      File directory = new File(dir);
      return directory.exists() ? directory.list(new XMLFileFilter()) : new String[0];
   }


   /**
    * Only checks that the external directory exists. It may still hold no XML files.
    */
   private boolean hasGCDir() {
      String dir = FileSpec.catfile(new String[] {
               AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH, "external" });
      File gcDir = new File(dir);
      return  gcDir.exists();
     }
   /**
    * Move the full collection state file for a sent collection to the
    * previous collections directory.  This method is called after a
    * successful upload of a collection file.
    *
    * <p>
    *
    * @param uploadedState full collection file which was uploaded, found
    *                      in the upload collections directory
    *
    * @param previousState full collection file found in the previous
    *                      collections directory.  If no file was present,
    *                      it will NOT exist if this method was called (or
    *                      it should be null).
    *
    */
   private void moveState (File uploadedState, File previousState)
   {
      // Copies the bytes and then deletes the source rather than renaming it. The previous file is
      // truncated by FileOutputStream if it still exists.
      BufferedInputStream uploadStream = null;
      BufferedOutputStream previousStream = null;

      try
      {
         uploadStream = new BufferedInputStream(
            new FileInputStream(uploadedState));
         previousStream = new BufferedOutputStream(
            new FileOutputStream(previousState));

         byte buf[] = new byte[8192];
         int len;
         // read returns -1 at end of file and never 0 for a non-empty buffer, so this loop stops
         // exactly at end of file.
         while ((len = uploadStream.read(buf)) > 0)
         {
            previousStream.write(buf, 0, len);
         }

         // Both streams are closed before the delete, since an open handle can stop the delete on
         // some platforms. Closing the output stream also flushes the last buffered bytes. The
         // fields are set to null so the finally block does not close them again.
         uploadStream.close();
         uploadStream = null;
         previousStream.close();
         previousStream = null;

         // Delete upload file; if that fails, retry after a GC and
         // finally fall back to deleting it on exit.
         if (!uploadedState.delete())
         {
            System.gc();
            if (!uploadedState.delete())
            {
               uploadedState.deleteOnExit();
            }
         }
      }
      catch (FileNotFoundException fnfe)
      {
         // The upload part works, but the state file to be copied
         // does not exist.  Just report it.
         //
         if (!Collector.silentMode())
         {
            System.err.println("Unable to save collection uploaded "
               + "collection state");
            System.err.println(fnfe.getMessage());
         }
      }
      catch (IOException ioi)
      {
         // If a copy failed, give the user a warning, since this is not
         // good ...
         //
         if (s_log.isEnabledFor(Logger.ERROR))
         {
            s_log.error(
               CollectorCmdMsgID.STATE_COPY_ERR,
               ioi);
         }

         // if not in silent mode, put a warning out to the user
         //
         if (!Collector.silentMode())
         {
            System.err.println("Unable to save collection upload "
               + "collection state.");
            System.err.println(ioi.getMessage());
         }
      }
      finally
      {
         // Only streams left open by an exception are still non-null here.
         if (previousStream != null)
         {
            try
            {
               previousStream.close();
            }
            catch (IOException e)
            {
               // null action -- not much can be done ...
            }
         }
         if (uploadStream != null)
         {
            try
            {
               uploadStream.close();
            }
            catch (IOException ioi)
            {
               // null action -- not much can be done ...
            }
         }
      }
   }

   /**
    * The processing action for the command is implemented here.  The
    * command, in accomplishment of this task, calls a method to do the
    * actual upload of the configuration information.
    *
    *
    * @return the exit code the command was run with
    *
    * @exception CommandException thrown if the command could not be
    *                             executed for some reason
    */
   public int processRequest () throws CommandException
   {
      try {
         // An authentication failure ends the command before any connection is made.
         preProcessRequest();
      } catch (AuthenticationFailure e1) {
         throw new UploadCommandException(
            "Unable to upload the collected configuration information.", e1);
      }

      String[] fileNames = getXMLFileNames();

      // A connection is opened only when there is something to send: top-level XML files or an
      // external directory.
      if ((fileNames.length > 0) || (hasGCDir())) {

         // Get the endpoint connection
         //
         OCMEndPoint conn = connect(CollectorCmd.getEndpointAddr());

         // We need to get the instance of the Security Manager in order
         // to get the key string and customer organization id for the
         // upload HTTP header

         SecurityMgr security = SecurityMgr.getInstance();

         // These header values are read once and reused for every file sent over this connection.
         String securityKey = security.getAuthenticationKeyString();

         String orgId = security.getCustomerOrgId();

         String hostName = Hostname.getHostname();

         String oracleHome = Collector.getOracleHome();

         String oracleConfigHome = Collector.getConfigHome();

         for (int i = 0; i < fileNames.length; i++) {
            if (s_log.isEnabledFor(Logger.INFO)) {
               s_log.info(CollectorCmdMsgID.UPLOADING_FILE,
                          new String[] {fileNames[i]});
            }

            //
            // Get the name of the full collection file.  If the
            // method returns null, it cannot be processed.
            //
            File collectionFile = null;

            // This always returns a File, so the null check below never skips a file.
            collectionFile = getCollectionFilePath(fileNames[i]);

            if (collectionFile != null) {
               // Send the file and then replace the full collection files
               uploadXMLFile (conn, collectionFile, securityKey, orgId, hostName,
                  oracleHome, oracleConfigHome);

               replaceFullCollection(fileNames[i]);
            }
         }

         if (hasGCDir()) {
            // Scans the numbered subdirectories "0" through "10" inclusive, 11 in all. Any other
            // subdirectory names under external are never uploaded.
            for (int i = 0; i <= 10; i++ ) {
               String directory = String.valueOf(i);
               String[] gcFileNames = getGCXMLFileNames(directory);
               for (int j = 0; j < gcFileNames.length; j++) {
                  if (s_log.isEnabledFor(Logger.INFO)) {
                     s_log.info(CollectorCmdMsgID.UPLOADING_FILE, new String[] {
                           gcFileNames[j] + " (gc)"
                   });
                  }
                     File collectionFile = null;
                     collectionFile = getGCCollectionFilePath(gcFileNames[j], directory);
                     if (collectionFile != null) {
                       // Send the file and then replace the full collection files
                       createSerUploadingFile(gcFileNames[j], String.valueOf(i));
                       uploadXMLFile (conn, collectionFile, securityKey, orgId, hostName,
                          oracleHome, oracleConfigHome);
                       replaceGCFullCollection(gcFileNames[j], String.valueOf(i));
                     }
                  }
               }
            }
         }
      // Reached only when every upload succeeded. An exception propagates past it and leaves the
      // temporary state in place.
      TargetManager.getInstance().clearTemporaryCollectionState();

      // Always 0. Failures are reported only by exception.
      return 0;
   }


   /**
    * Replace the full collection file with the collection file that was
    * just uploaded.  This is done so that when a delta is next sent, it
    * will contain only the changes from the current set of collection
    * data.
    *
    * <p>
    *
    * @param collFile the name of the uploaded collection file
    */

   private void replaceFullCollection(String collFile) {
      replaceFullCollection(collFile, null, null);
   }

   /**
    * Replace the full collection file with the collection file that was
    * just uploaded.  This is done so that when a delta is next sent, it
    * will contain only the changes from the current set of collection
    * data.
    *
    * <p>
    *
    * @param collFile the name of the uploaded collection file
    * @param directory the numbered subdirectory below gcTarget
    * @param gcTarget the external subdirectory, or null for a plain
    *                 collection
    */
   private void replaceFullCollection (String collFile, String directory, String gcTarget)
   {
      File uploadFile = null;
      File previousFile = null;
      // The previous copy is always named ".ser". Only the upload-side name differs, e.g.
      // upload/external/2/a.ser.uploading becomes previous/external/2/a.ser.
      String ext = ".ser";
      collFile = collFile.substring(0, collFile.lastIndexOf(".xml"));
      previousFile =  createCollectionState(UplinkPath.STATE_PREVIOUS_PATH, gcTarget, collFile, directory, ".ser");
      if (gcTarget == null) {
        ext = ".ser";
      }
       else {
        ext = ".ser.uploading";
      }
      uploadFile =  createCollectionState(UplinkPath.STATE_UPLOAD_PATH, gcTarget, collFile, directory, ext);
      // With no uploaded state file there is nothing to promote, and the existing previous file is
      // kept.
      if (uploadFile.exists())
      {
         // The result of the second delete is not checked. moveState overwrites the file through
         // FileOutputStream in any case.
         if (previousFile.exists() && !previousFile.delete())
         {
            System.gc();
            previousFile.delete();
         }
         moveState(uploadFile, previousFile);
      }
   }

   /**
    * Replace the full collection file with the collection file that was
    * just uploaded, for a collection in the external directory.
    *
    * <p>
    *
    * @param collFile the name of the uploaded collection file
    * @param directory the numbered subdirectory below the external directory
    */
   private void replaceGCFullCollection (String collFile, String directory )
   {
      replaceFullCollection(collFile, directory, "external");
     }

   /**
    * Method to see the command and parameters as a String
    *
    * @return the object's contents represented as a String
    */
   public String toString ()
   {
      return COMMAND;
   }

   /**
    * Send an XML collection file (which is the container) to the Oracle
    * Configuration Manager content receiver.
    *
    * @param container full pathed name of the XML collection file
    *
    * @exception UploadCommandException if the content could not be sent
    *            to the content receiver
    */
   private void uploadXMLFile (OCMEndPoint conn, File container,
                               String security, String orgId,
                               String hostName, String oracleHome,
                               String oracleConfigHome)
      throws UploadCommandException
   {
      try
      {
         conn.sendContent(container, security, orgId, hostName,
                          oracleHome, oracleConfigHome);
         // The XML file is removed only after sendContent returns normally, so a failed send
         // leaves it to be resent on a later run.
         if (!container.delete())
          {
          	System.gc();
             if (!container.delete())
               {
                      container.deleteOnExit();
                 }
         }
      }
      catch (NetworkException e)
      {
         throw new UploadCommandException(
            "Error encountered attempting to upload to "
            + "Oracle Configuration Manager content receiver",
            e);
      }
   }

   /**
    * Internal class defines the behavior of the file filter the
    * dir.list method uses to get only XML files in a directory.
    */

   class XMLFileFilter implements FilenameFilter {
      /**
       * Accepts names whose text after the last dot is exactly ".xml", case-sensitive. "a.XML",
       * "a.xml.bak" and names with no dot are rejected. Directories are not excluded by this test.
       */
      public boolean accept (File dir, String filename) {
         boolean accepted = true;
         int lastDotIndex = filename.lastIndexOf(".");
         if (lastDotIndex != -1) {
            String ext = filename.substring(lastDotIndex);
            accepted = ext.equals(".xml");
         } else {
            accepted = false;
         }
         return accepted;
      }
   }
}
