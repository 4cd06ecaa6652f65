package oracle.sysman.ccr.collector.fetchlets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

/**
 * Fetchlet that runs an OS command or script and returns its output.
 */
public class OSFetchlet implements Fetchlet 
{
  /**
   * Logger for logging
   */
  private static Logger s_log = Logger.getInstance(OSFetchlet.class);
  /** Resource for external messages. */
  private static MessageBundle s_bundle =  MessageBundle.getInstance(FetchletMsgID.FACILITY);
  /**
   * Timeout string in milliseconds. Null if none. Gets information from
   * CCR config file for the token.
   */
  private static String s_strTimeoutValue      = null;

// START OF STATIC INITIALIZATION 

  static {
    /* set up process timeout value */
    s_strTimeoutValue = UplinkHomeConfig.getInstance().getProperty("ccr.process.timeout");
    
    // A blank timeout setting is treated as no timeout at all.
    if (s_strTimeoutValue != null && s_strTimeoutValue.trim().length() == 0)
        s_strTimeoutValue = null;
  }
// END OF STATIC INITIALIZATION

  
  /**
   * Name of property specifying command for excution
   */

  static final String COMMAND_NAME = "command";

  /**
   * Name of property specifying script for excution
   */

  static final String SCRIPT_NAME = "script";

  /**
   * Name of property specifying arguments for script
   * which will be run. No default
   */

  static final String ARGS_NAME = "args";

  /**
   * Name of property specifying the prefix of the error messages to output
   */

  static final String ERRSTARTSWITH_NAME = "errStartsWith";

  /**
   * Name of property specifying the max number of values to return
   */

  static final String NUMROWS_NAME = "numrows";

  /**
   * Name of property specifying the column number (0 based)
   * to sort the values 
   */

  static final String SORTBY_NAME     = "sortByColumn";

  /**
   * Name of property specifying the comparison method when
   * sorting the values. 
   */

  static final String SORTAS_NAME    = "sortAs";



  /**
   * Builds environment tokens to pass in to process
   * @param prop
   * @return

   * env token string array (each element is of the form "name=value")
   */
  protected String[] buildEnvironment(Properties prop) 
  {
    // Each property starting with ENV becomes name=value with the prefix removed, e.g.
    // ENVPATH=/bin gives PATH=/bin.
    return getParams(prop,"ENV");
  }

  

    

  /**
   * Build the stdin protocol params and extract any that the fetchlet needs
   * like metric name and time
   * @param prop
   * @return
   */
  protected String[] buildStdInParams(Properties prop) 
  {
    // Same rule with the STDIN prefix, e.g. STDINmetric=cpu gives metric=cpu.
    return getParams(prop,"STDIN");
  }



  /**
   * does the brunt of the work of executing an external or script command.
   * @param command
   * @param envParams
   * @return the output collected from the process
   * @throws IOException
   * @throws InterruptedException
   */
  protected  String executeCommand(String command, 
                       String[] envParams, 
                       String[] stdinParams, 
                       String errStartsWithStr)
    throws IOException, InterruptedException, IllegalArgumentException, CommandFailedException
  {

    // The command must be non-null; a blank one is rejected before any process starts.
    if (command.trim().equals("")) 
    {
      throw new IllegalArgumentException("command is empty");  
    }
    oracle.sysman.ccr.util.Process p = oracle.sysman.ccr.util.Process.exec(OSFetchlet.splitStrIntoStrArray(command),envParams,stdinParams,s_strTimeoutValue);
    
    StringBuffer errOutStrBuff  = new StringBuffer();

   
    // The buffer filled by waitFor is both the text returned on success and the error text on a
    // nonzero exit.
    int exitValue = p.waitFor(errOutStrBuff);
    if (exitValue != 0)
    {
    	// The message holds only the prefixed error lines, and the exit code is kept in the
    	// exception.
    	throw new CommandFailedException(filterErrStream(errOutStrBuff.toString(),errStartsWithStr),exitValue);
    }
    return errOutStrBuff.toString();
  }


  /**
   * Changes errStr into just the errmsgs in errStr that start with 
   * prefix. If prefix is null or zero length then the orig errStr is
   * returned else the list of messages is returned 
   * (new lines are appended to messages)
   * @param errStr
   * @param prefix
   * @return
   */
  protected String filterErrStream(String errStr, String prefix)
  {
    if (prefix == null || prefix.length() == 0)
      return errStr;
    // Keeps matching lines with the prefix removed, each ending in a newline; prefix "ERR:" over
    // lines "ERR: disk" and "ok" gives " disk\n". No match gives "".
    StringBuffer  resultString = new StringBuffer();
    try
    {
    	String subStr;
    	String curLine = null;
    	BufferedReader errReader = new BufferedReader(new StringReader(errStr));
    	while ((curLine = errReader.readLine()) != null) 
    	{
    		if (curLine.startsWith(prefix))
    		{
    			subStr = curLine.substring(prefix.length());
    			resultString.append(subStr).append("\n");
    		}
    	} 
    }
    catch (IOException ioex) 
    {
    }

    return resultString.toString();
  }

  /**
   * Takes the results and transforms it into a MetricResult object.
   * @param cmdOutputStr
   * @param execParams
   * @return result
   * @throws Exception
   */
  protected MetricResult getFromString(String cmdOutputStr, Properties execParams) 
    throws Exception
  {
    MetricResult result;
    
    // This fetchlet simply sets the result contents from the result stream parameter, in which actually commands
    // stdout was sent. Post filtering results generation is to be done by subclass instances. 
    
    result = new MetricResult();
    
    // The whole output is stored as value 0 of a single row; getValue then returns it.
    result.addValueRow().setValue(0,cmdOutputStr);
    
    return(result);
  }
  
  /**
   * Returns the InputStream to the URL http://arg1:arg1Value/arg2
   * @param arg1
   * @param arg1Value
   * @param arg2
   * @param arg2Value
   * @param arg3
   * @return
   * @throws java.net.MalformedURLException
   * @throws IOException
   */
  protected InputStream getInputStream(String arg1, String arg1Value, String arg2, String arg2Value, String arg3, String arg3Value)
    throws java.net.MalformedURLException, IOException
  {
    StringBuffer buff = new StringBuffer();
    buff.append("http://");
    buff.append(arg1);
    buff.append(":");
    buff.append(arg1Value);
    buff.append("/");
    buff.append(arg2);
    URL url = new URL( buff.toString());
    return url.openStream();
  }  
  
  /**
   * Fetches a metric of command output.
   * @param prop
   * @return
   */
  public MetricResult getMetric(Properties prop) 
    throws FetchletException
  {
    // get command and script
    // concatenate the command and script
    String command = prop.getProperty(COMMAND_NAME);
    String scriptName = prop.getProperty(SCRIPT_NAME);
    String errStartsWithStr = prop.getProperty(ERRSTARTSWITH_NAME);

    // Check if at least one of the properties were set
    if (scriptName == null && command == null)
    {
      throw new FetchletException(s_bundle.getMessage(
    		  FetchletMsgID.MISSING_ARGS,false, 
    		  new String[] 
    			        {
    			  COMMAND_NAME, SCRIPT_NAME}));
    }

    // Use "" for whichever of script or command is not defined
    if (scriptName == null)
      scriptName = "";
    else if (command == null)
      command = "";
    // Append " " to the script name
    else
      scriptName = " " + scriptName;
    
    // if args was not defined, "" is put in
    String argStr = "";
    if ((argStr = prop.getProperty(ARGS_NAME)) == null)
    {
      argStr = "";
    }
    // Otherwise put " " in front of the args
    else
      argStr = " " + argStr;
    
    // Parts are joined with single spaces: command "sh", script "run.sh", args "-v" gives "sh
    // run.sh -v"; with no command it is "run.sh -v".
    String cmd = command + scriptName + argStr;
    String strEnv[] = buildEnvironment(prop);

    String strStdInPrms[] = buildStdInParams(prop);
    
    
    Throwable pex = null;
 
    if (s_log.isEnabledFor(Logger.DEBUG))
    {
      s_log.debug("OSFetchlet: getMetric() executing: " + cmd);
    }

    try
    {
      // Any failure, including one raised while building the result, falls through and is wrapped
      // with the command line below.
      return getFromString(executeCommand(cmd,strEnv,strStdInPrms, errStartsWithStr), prop);
    } catch (IllegalArgumentException illex)
    { pex = illex; }
    catch (IOException ioex)
    { pex = ioex; }
    catch (CommandFailedException failex)
    { pex = failex; }
    catch (InterruptedException inex)
    { pex = inex; }
    catch (Exception genEx)
    { pex = genEx; }
    
    if (s_log.isDebugEnabled())
    {
      s_log.debug("Failure in executing command - \n" + cmd + "\n"+
                    "Failure reason: " + pex.toString() + "\n"+
                    "\tEnvironment was initialized as:\n");
      for (int i=0; i<strEnv.length; i++)
      {
        s_log.debug("\t\t" + strEnv[i] + "\n");
      }
    }
    
    throw new FetchletException("Failed to execute command - "+cmd, pex);
  }

  /**
   * Takes the properties and a prefix and returns the properties with that prefix in the form
   * name=value for use in adding to the environment.
   * @param prop
   * @param prefix
   * @return String[]

   * env token string array (each element is of the form "name=value")
   */
  private String[] getParams(Properties prop, String prefix)
  {
    String property;
    // Keyed by the name with the prefix removed, so the returned order follows the Hashtable, not
    // the property order.
    Hashtable tmp = new Hashtable(); 
    
    // Get the properties from the config file and enter into a separate hash
    Enumeration propEnum = prop.propertyNames();
    while (propEnum.hasMoreElements())
    {
      // For reuse
      property = null;
      String envProperty = (String)propEnum.nextElement(); 
      // If property starts with the prefix, then insert it in the result
      if (envProperty.startsWith(prefix))
      {
        // Get variable name
        if ((property = prop.getProperty(envProperty)) != null)
        {
          // A property named exactly as the prefix yields an empty name, e.g. ENV=x gives "=x".
          String envName = "";
          if (envProperty.length() > prefix.length())
            envName = envProperty.substring(prefix.length());
          tmp.put(envName, property);
        }
      }
    }

    // Now format the strings for return as name=value
    String strRet[] = new String[tmp.size()];
    String keyStr;
    String strEntry;
    Enumeration enumProp = tmp.keys(); 
    // strRet was sized from tmp, so the key enumeration has exactly enough elements.
    for (int i=0; i<strRet.length; i++)
    {
      keyStr = (String)enumProp.nextElement();
      property = (String)tmp.get(keyStr);
      strEntry = keyStr + "=" + property;
      strRet[i] = strEntry;
    }

    return strRet;
  }

  /**
   * Sorts the metric results using the sort column as an index
   * in a compare that uses either double or string values depending on the
   * sort as flag. This sort is ascending order only and is an unstable sort.
   * Shellsort algorithm is used.
   * @param mrst metric result to sort
   * @param sortcol column to sort by (zero based)
   * @param doubleCmp if true the compare is a double compare otherwise
   *         it is a lexigraphical string compare.
   */
  public static void sortString(MetricResult mrst, int sortcol, boolean doubleCmp)
  {
      // Sort the result using this shellsort algorithm
    Vector rows = mrst.getValueRows();
    // rows must be non-null; with fewer than two rows the first gap is 0 and nothing moves. Five
    // rows use gaps 2 and then 1.
    int numRows = rows.size();
    ValueRow currow, testrow;
    String curValStr, testValStr;
    double curValDbl = 0, testValDbl = 0;
    int inner = 0;
    for(int gap=numRows/2; gap>=1; gap = gap/2)    
    {
      for(int outer=gap; outer<numRows; outer++)
      {
        currow = (ValueRow)rows.elementAt(outer);
        curValStr = currow.getValue(sortcol);
        // Treat val as null if the value is null or empty
        if (curValStr == null || curValStr.length() == 0)
          continue;
        inner=outer;     
        if (doubleCmp)
          curValDbl = Double.parseDouble(curValStr);
        while(inner >= gap)
        {
          testrow = (ValueRow)rows.elementAt(inner-gap);
          testValStr = testrow.getValue(sortcol);
          // If value is null or empty, treat it as 
          // positive infinity and keep shifting
          if (testValStr != null && testValStr.length() != 0)
          {
            if (doubleCmp)
            {
              testValDbl = Double.parseDouble(testValStr);
              // Equal keys stop the shift, but moves at gaps above 1 can still reorder equal keys.
              if (curValDbl >= testValDbl)
                break;
            }
            else 
            {
              if (curValStr.compareTo(testValStr) >= 0)
                break;   
            }
          }
          rows.setElementAt(testrow,inner);
          inner = inner - gap;
        }
        rows.setElementAt(currow, inner);
      }
    }
  } //sortString

    /**
   * Splits up the command into a string array of commands seperated by white
   * space. Commands surrounded by quotes and escaped quotes are not split.
   * 
   * @param strCmd
   *          command to split up (cannot be null)
   * @return string array of commands (null if command string empty)
   */
  public static String[] splitStrIntoStrArray(String strCmd) 
  		throws IllegalArgumentException
  {
    // Splits on unquoted whitespace, e.g. ls -l "a b" it\'s gives ls, -l, a b and it's. Adjacent
    // quoted and unquoted text joins into one token, so a"b c" gives "ab c", and "" gives an empty
    // token.
    int index;
    boolean cmdEmpty = true;
    boolean inQuote = false, backSlash = false;
    char curQuoteChar = ' ';
    Vector vec = null;
    StringBuffer tempStrBuff = null;

    // If the command is empty then return null
    if (strCmd.length() <= 0)
      return null;

    vec = new Vector();

    // Walk the command one character at a time
    tempStrBuff = new StringBuffer();
    for (index = 0; index < strCmd.length(); index++) 
    {
      if (!inQuote) 
      {
        if (Character.isWhitespace(strCmd.charAt(index)) == true) 
        {
          if (!cmdEmpty) 
          {
            // If there's a backslash, just append the whitespace char
            // else treat it like a white space
            if (backSlash) 
            {
              tempStrBuff.append(strCmd.charAt(index));
              backSlash = false;
            } 
            else 
            {
              cmdEmpty = true;
              vec.add(tempStrBuff.toString());
              tempStrBuff = new StringBuffer();
            }
          }
        } 
        else if (strCmd.charAt(index) == '\"'||
                 strCmd.charAt(index) == '\'') 
        {
          // If the last char is a backslash then place the quote as
          // a literal and mark not a backslash
          if (backSlash) 
          {
            tempStrBuff.append(strCmd.charAt(index));
            backSlash = false;
          } 
          else 
          {
            // Inside quotes the other quote character and backslashes are taken literally, and
            // only the same quote character closes.
            curQuoteChar = strCmd.charAt(index);
            inQuote = true;
          }
        } 
        else if (strCmd.charAt(index) == '\\') 
        {
          if (backSlash) 
          {
            // Two back slashes in a row
            tempStrBuff.append(strCmd.charAt(index));
            backSlash = false;
          } 
          else 
            backSlash = true;
        } 
        else 
        {
          // A backslash before an ordinary character is dropped, so a\b gives ab.
          tempStrBuff.append(strCmd.charAt(index));
          backSlash = false;
          cmdEmpty = false;
        }
      } 
      else 
      {
        if (curQuoteChar == strCmd.charAt(index)) 
        {
          curQuoteChar = ' ';
          inQuote = false;
          cmdEmpty = false;
        } 
        else 
        {
          tempStrBuff.append(strCmd.charAt(index));
          cmdEmpty = false;
        }
      }
    }

    if (inQuote) 
    {
      // A quote opened but never closed is rejected instead of being split.
      throw new IllegalArgumentException(
          "Command '" + strCmd + "' contains unmatched quotes");
    }
    else if (!cmdEmpty) 
    {
      vec.add(tempStrBuff.toString());
    }
    
    // return the vector as a string array
    String strRet[] = new String[vec.size()];
    strRet = (String[])vec.toArray(strRet);
    
    return strRet;
  }
}
