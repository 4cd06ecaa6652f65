/*
 * Reads the saved state of one diagnostic upload from an XML state file, parsing the whole file
 * inside the constructor with a validating SAX parser that reports back to this same object. As
 * each element starts, startElement copies attributes of the DIAGNOSTICUPLOAD, PACKAGE, UPLOAD,
 * PROCESS and RESTART elements into fields, which the getters then return unchanged. Every parser
 * report goes to error, fatalError or warning, and each of them aborts parsing with a
 * SAXException. The constructor turns that into InvalidStateException, and an unopenable file into
 * StateAccessException or NoSuchReqException. A handler therefore exists only for a file that
 * parsed completely.
 */
package oracle.sysman.ccr.collector.diagnosticUpload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagnosticMsgID;
import oracle.sysman.ccr.diagnostic.common.UploaderMsgID;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/************************************************************************************************************************/
/** SAX handler that reads the state (status) of a diagnostic upload request
 *  from its state file.
 **/
/************************************************************************************************************************/
public class UploadStateHandler extends DefaultHandler
{
  /**
   **     Logging facility for upload client
  **/
    private static Logger s_logger = Logger.getInstance(UploadStateHandler.class);

  /**
   **      MessageBundle for uploader messages
  **/
   private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.common.Uploader");

  /**
   **     MessageBundle for common diagnostic error messages
  **/
   private static MessageBundle s_msgCommonBundle =
      MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.common.Diagnostic");

   /**
    * Set before the file is opened so that the catch blocks and every debug message can name the
    * file's absolute path.
    */
   private File m_stateFile = null;
   private String m_packageName = null;
   /**
    * A -1 here and in the other numeric fields means the matching element never appeared, because
    * a present element with a bad or missing number aborts construction.
    */
   private long m_packageSize = -1;
   private String m_packageDigest = null;
   private String m_submitTime = null;
   private String m_startTime = null;
   private String m_endTime = null;
   private String m_updateTime = null;
   private String m_state = null;
   private long m_progress = -1;
   private int m_processID = -1;
   private int m_restartCount = -1;

   /* DIAGNOSTICUPLOAD */
   private static final String EL_DIAGNOSTIC_UPOLOAD = "DIAGNOSTICUPLOAD";
   /**
    * Attributes of the DIAGNOSTICUPLOAD element; all four timestamps are stored as raw strings and
    * never parsed or checked.
    */
   private static final String AT_SUBMIT_TIME = "SUBMITTIME";
   private static final String AT_START_TIME = "STARTTIME";
   private static final String AT_END_TIME = "ENDTIME";
   private static final String AT_UPDATE_TIME = "UPDATETIME";

   /** PACKAGE */
   private static final String EL_PACKAGE = "PACKAGE";
   /**
    * Attributes of PACKAGE: NAME and DIGEST are stored as strings, and SIZE must parse as a long.
    */
   private static final String AT_PACKAGE_NAME = "NAME";
   private static final String AT_PACKAGE_SIZE = "SIZE";
   private static final String AT_PACKAGE_DIGEST = "DIGEST";

   /** UPLOAD */
   private static final String EL_UPLOAD = "UPLOAD";
   /**
    * Attributes of UPLOAD: STATE is kept verbatim (Uploader compares it with "COMPLETED"), and
    * PROGRESS must parse as a long.
    */
   private static final String AT_STATE = "STATE";
   private static final String AT_PROGRESS = "PROGRESS";

   /** PROCESS */
   private static final String EL_PROCESS = "PROCESS";
   /**
    * PROCESS carries a single ID attribute that must parse as an int.
    */
   private static final String AT_PROCESS_ID = "ID";

   /** RESTART */
   private static final String EL_RESTART = "RESTART";
   /**
    * RESTART carries a single COUNT attribute that must parse as an int.
    */
   private static final String AT_COUNT = "COUNT";

   /**
    * The getters only return meaningful values once the constructor returns normally; any failure
    * leaves no usable object.
    */
   public UploadStateHandler(File stateFile) throws InvalidStateException,
                                                    StateAccessException,
                                                    NoSuchReqException
   {
      FileInputStream stateStream = null;
      try
      {
         m_stateFile = stateFile;

         // A FileNotFoundException from here is sorted below by whether the file exists; other
         // read failures reach the IOException handler.
         stateStream = new FileInputStream(stateFile);

         // If this parser class cannot be loaded, createXMLReader throws SAXException, which is
         // reported with the same invalid-state message as a malformed file.
         XMLReader parser =
            XMLReaderFactory.createXMLReader("oracle.xml.parser.v2.SAXParser");
         // Configure the parser
         parser.setFeature("http://xml.org/sax/features/validation", true);

         // Turn SAX events into ContentHandler events
         parser.setContentHandler(this);

         
         // Turn parser errors into ErrorHandler events
         parser.setErrorHandler(this);

         // Parse the document
         parser.parse(new InputSource(stateStream));
      }
      catch (SAXException ex)
      {
         // Reached for malformed XML, any validation error, warning or fatal error rethrown by the
         // handlers, and number conversion failures raised in startElement.
         String msg =
            s_msgBundle.getMessage(UploaderMsgID.INVALID_UPLOAD_STATE, false);
         throw new InvalidStateException(
                       UploadState.prefixMsg(msg, m_stateFile.getAbsolutePath()));
      }
      catch (FileNotFoundException ex)
      {
         // FileInputStream throws FileNotFoundException both for a missing file and for one that
         // exists but cannot be opened, so exists() tells an access problem apart from an unknown
         // request.
         if (m_stateFile.exists()==true) //suggest state file access error
         {
            String msg =
               s_msgCommonBundle.getMessage(DiagnosticMsgID.STATE_ACCESS_ERROR,
                   false, new Object[]{ex.getMessage()});
			   
            throw new StateAccessException(
               UploadState.prefixMsg(msg, m_stateFile.getAbsolutePath()));
         }
         else //suggest no request available error
         {
            String msg =
               s_msgBundle.getMessage(UploaderMsgID.NO_SUCH_REQ, false);
            throw new NoSuchReqException(
               UploadState.prefixMsg(msg, m_stateFile.getAbsolutePath()));
         }
      }
      catch (IOException ex)
      {
         //possible state file access error could be "Permission denied", "Stale NFS file handle" or "Device Busy",etc
         String msg =
            s_msgCommonBundle.getMessage(DiagnosticMsgID.STATE_ACCESS_ERROR,
            false,
            new Object[]{ex.getMessage()});
            
         throw new StateAccessException(
            UploadState.prefixMsg(msg, m_stateFile.getAbsolutePath()));
      }
      finally
      {
         // Close failures are ignored so they cannot replace the exception or result already
         // produced by parsing.
         if (stateStream != null)
         {
            try
            {
               stateStream.close();
            }
            catch (IOException ex){}
         }
      }
   }

   /**
    * All values come from attributes, so element text is discarded.
    */
   public void characters(char[] ch, int start, int length) throws SAXException
   {
      //do nothing
   }

   /**
    * Only logs; no check is made that any particular element was seen.
    */
   public void endDocument() throws SAXException
   {
     if(s_logger.isDebugEnabled()==true)
     {
       s_logger.debug(UploadState.prefixMsg("End of upload state.",
                      m_stateFile.getAbsolutePath()));
     }
   }

   /**
    * Nothing is done at element end, since every value is taken when the element starts.
    */
   public void endElement(String uri, String localName, String qName)
                   throws SAXException
   {
      //do nothing
   }

   /**
    * With validation enabled, DTD violations arrive here as recoverable errors; rethrowing makes
    * them fatal, so an invalid document never yields a handler.
    */
   public void error(SAXParseException ex) throws SAXException
   {
     if(s_logger.isDebugEnabled()==true)
     {
       s_logger.debug(UploadState.prefixMsg(ex.getMessage(),
                      m_stateFile.getAbsolutePath()));
     }
     throw new SAXException(ex);
   }

   /**
    * Well-formedness errors are logged and rethrown so parse() stops and the constructor reports
    * an invalid state.
    */
   public void fatalError(SAXParseException ex) throws SAXException
   {
     if(s_logger.isDebugEnabled()==true)
     {
       s_logger.debug(UploadState.prefixMsg(ex.getMessage(),
                      m_stateFile.getAbsolutePath()));
     }
     throw new SAXException(ex);
   }

   /**
    **     Retrieve the end time of the upload.
   **/
   public String getEndTime()
   {
      return m_endTime;
   }

   /**
    **     Retrieve the digest of the uploaded package.
   **/
   public String getPackageDigest()
   {
      return m_packageDigest;
   }

   /**
    **     Retrieve the name of the uploaded package.
   **/
   public String getPackageName()
   {
      return m_packageName;
   }

   /**
    **     Retrieve the size of the uploaded package.
   **/
   public long getPackageSize()
   {
      // Stays -1 when the file has no PACKAGE element.
      return m_packageSize;
   }

   /**
    **     Retrieve the ProcessID of the upload client.
   **/
   public int getProcessID()
   {
      return m_processID;
   }

   /**
   **     Retrieve the progress of the upload.
   **/
   public long getProgress()
   {
      return m_progress;
   }

   /**
    **     Retrieve the restart count of the upload.
   **/
   public int getRestartCount()
   {
      return m_restartCount;
   }

   /**
    **     Retrieve the start time of the upload.
   **/
   public String getStartTime()
   {
      return m_startTime;
   }

   /**
    **     Retrieve the state of the upload.
   **/
   public String getState()
   {
      // Null when there is no UPLOAD element or it has no STATE attribute, because SAX getValue
      // returns null for absent attributes.
      return m_state;
   }

   /**
    **     Retrieve the submit time of the upload.
   **/
   public String getSubmitTime()
   {
      return m_submitTime;
   }

   /**
    **     Retrieve the update time of the upload.
   **/
   public String getUpdateTime()
   {
      return m_updateTime;
   }

   public void startDocument() throws SAXException
   {
      if(s_logger.isDebugEnabled()==true)
      {
        s_logger.debug(UploadState.prefixMsg("Started parsing upload state.",
                                             m_stateFile.getAbsolutePath()));
      }
   }

   /**
    * Element names match case-insensitively, but attributes are looked up by exact qualified name.
    * A repeated element overwrites earlier values, and unknown elements are ignored. Example:
    * PACKAGE with SIZE="1024" sets m_packageSize to 1024, while SIZE="abc" or no SIZE makes
    * parseLong throw, which ends in InvalidStateException.
    */
   public void startElement(String uri, String localName, String qName,
                            Attributes attributes) throws SAXException
   {
      // Each missing timestamp attribute simply leaves its field null; there is no error.
      if (qName.equalsIgnoreCase(EL_DIAGNOSTIC_UPOLOAD)==true)
      {
         m_startTime = attributes.getValue(AT_START_TIME);
         m_submitTime = attributes.getValue(AT_SUBMIT_TIME);
         m_endTime = attributes.getValue(AT_END_TIME);
         m_updateTime = attributes.getValue(AT_UPDATE_TIME);
      }
      else if (qName.equalsIgnoreCase(EL_PACKAGE)==true)
      {
         m_packageName = attributes.getValue(AT_PACKAGE_NAME);
         m_packageDigest = attributes.getValue(AT_PACKAGE_DIGEST);
         try
         {
           // parseLong(null) also throws NumberFormatException, so a PACKAGE element without SIZE
           // fails the whole parse.
           m_packageSize =
             Long.parseLong(attributes.getValue(AT_PACKAGE_SIZE));

         }
         catch(NumberFormatException ne)
         {
           if (s_logger.isDebugEnabled())
             {
               s_logger.debug(UploadState.prefixMsg("Failed to convert package size: " +
                                                    attributes.getValue(AT_PACKAGE_SIZE) + " to number",
                                                    m_stateFile.getAbsolutePath()));
             }
             // Only the message is kept; the constructor then replaces it with the generic
             // invalid-state message.
             throw new SAXException(ne.getMessage());
         }


      }
      else if (qName.equalsIgnoreCase(EL_UPLOAD)==true)
      {
         m_state = attributes.getValue(AT_STATE);
         try
         {
            // A missing PROGRESS attribute fails the parse as well, even when STATE is present.
            m_progress = Long.parseLong(attributes.getValue(AT_PROGRESS));

         }
         catch(NumberFormatException ne)
         {
            if (s_logger.isDebugEnabled())
               {
                  s_logger.debug(UploadState.prefixMsg("Failed to convert upload progress: " +
                                             attributes.getValue(AT_PROGRESS) + " to number",
                                             m_stateFile.getAbsolutePath()));
               }
            throw new SAXException(ne.getMessage());
         }
      }
      else if (qName.equalsIgnoreCase(EL_PROCESS)==true)
      {
         try
         {
            // Values outside the int range, such as "3000000000", fail here just as non-numeric
            // text does.
            m_processID = Integer.parseInt(attributes.getValue(AT_PROCESS_ID));

         }
         catch(NumberFormatException ne)
         {
            if (s_logger.isDebugEnabled())
                    {
                       s_logger.debug(UploadState.prefixMsg("Failed to convert upload process id: " +
                                             attributes.getValue(AT_PROCESS_ID) + " to number",
                                             m_stateFile.getAbsolutePath()));
               }
            throw new SAXException(ne.getMessage());
         }
      }
      else if (qName.equalsIgnoreCase(EL_RESTART)==true)
      {
         try
         {
            // The count is stored as read; no lower or upper bound is checked.
            m_restartCount = Integer.parseInt(attributes.getValue(AT_COUNT));

         }
         catch(NumberFormatException ne)
         {
            if (s_logger.isDebugEnabled())
               {
                  s_logger.debug(UploadState.prefixMsg("Failed to convert restart count " +
                                             attributes.getValue(AT_COUNT) + " to number",
                                             m_stateFile.getAbsolutePath()));
               }
            throw new SAXException(ne.getMessage());
         }
      }
   }

   /**
    * Warnings are treated exactly like errors, so even a warning-level parser report rejects the
    * state file.
    */
   public void warning(SAXParseException ex) throws SAXException
   {
      if(s_logger.isDebugEnabled()==true)
      {
        s_logger.debug(UploadState.prefixMsg(ex.getMessage(),
                       m_stateFile.getAbsolutePath()));
      }
      throw new SAXException(ex);
   }
}
