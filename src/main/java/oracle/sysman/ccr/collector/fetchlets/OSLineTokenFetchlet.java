package oracle.sysman.ccr.collector.fetchlets;

import java.util.Properties;
import java.util.StringTokenizer;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

public class OSLineTokenFetchlet extends OSLinesFetchlet
{
  static Logger s_log = 
    Logger.getInstance(oracle.sysman.ccr.collector.fetchlets.OSLineTokenFetchlet.class);

  private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.fetchlets.Fetchlet");
	
  static final String DELIMITER_NAME = "delimiter";
  static final String DELIMITER_ESCAPE = "delimiter_escape";
  
  /**
   * Splits each line that begins with startsWith into columns at any delimiter character. An
   * escape before a delimiter or before another escape makes it literal, so with delimiter "|" and
   * escape "\" the line a\|b|c gives columns "a|b" and "c".
   */
  protected MetricResult getFromString(String conts, Properties args) throws Exception
  {

	String delimiter = args.getProperty(DELIMITER_NAME);
	if (delimiter == null)
		delimiter = "";
	String start = args.getProperty(STARTSWITH_NAME);
	if (start == null)
		start = "";
	String delimiteresc = args.getProperty(DELIMITER_ESCAPE);
	if (delimiteresc == null)
		delimiteresc = "";
	
    if ( !delimiteresc.equals("")) {
      
      if (s_log.isDebugEnabled()) { 
        s_log.debug("Fetchlet called with delimiter_escape="+delimiteresc);
      }
      /* Delimiter cannot contain delimiter_escape. */
      if(delimiter.indexOf(delimiteresc) != -1)
       throw new FetchletException(
          s_bundle.getMessage(FetchletMsgID.DELIMITER_ESCAPE,false,new String[]{delimiter,delimiteresc}));
      
    }
    
	String[] lines = getLines(conts);
	if (s_log.isDebugEnabled()) {
		s_log.debug("Fetchlet returned " + lines.length + " lines of output.");
	}
	MetricResult returnResult = new MetricResult();

	int resColNo;
	boolean esc_sequence;
	boolean field_sep;
	String delimstr = "";
	StringTokenizer tz;
	StringBuffer sb_currtoken = new StringBuffer();
    // Escape characters are tokenizer delimiters too, so each escape comes back as its own
    // one-character token.
    delimstr = delimiter+delimiteresc ;
	for (int i = 0; i < lines.length; i++) {
        if (s_log.isDebugEnabled()) {
          s_log.debug("line[" + i + "]: " + lines[i]);
        }

        /* Ignore the lines that do not start with String start */
        if ( lines[i].startsWith(start))
        {
			/* Extract the data to be parsed from line */
			lines[i] = lines[i].substring(start.length());
			ValueRow vr = returnResult.addValueRow();
			tz = new StringTokenizer(lines[i], delimstr, true);
			/* Split the line into fields, one value per field */
			resColNo = 0;
			esc_sequence = false;
			field_sep = true;
		
			while (tz.hasMoreTokens()) 
			{
			  // A new buffer starts only after a field has ended, so an escape sequence keeps
			  // appending to the current field.
			  if(!esc_sequence && field_sep)
			    sb_currtoken = new StringBuffer("");
			  
			  String currtoken = tz.nextToken();

			  /* handle delimiter escape sequences */
			  if(( !delimiteresc.equals("")) && ( currtoken.length() == 1) && 
				  ( delimiteresc.indexOf(currtoken) != -1))
			  {
			  	if(!esc_sequence)
			  	{
			  	  /*first occurence of escape seq*/
			  	  esc_sequence = true;
			  	  field_sep = false;
			  	  // An escape as the very last token is dropped, and the field read so far is
			  	  // still emitted below.
			  	  if(tz.hasMoreTokens())
			  	    continue;
			  	}
				else
				{
				  /* two escapes in a row, add 1 delim esc to buf
					 & continue to next token */
				  sb_currtoken.append(currtoken);
				  field_sep = false;
				  esc_sequence = false;
				  if(tz.hasMoreTokens())
					continue;
				}
			  }
			  else if ((currtoken.length() == 1) && 
				(delimstr.indexOf(currtoken)	!= -1))
			  {
				/* handle delimiters */
				if(esc_sequence)
				{
				  /* in middle of delim escape sequence, so add token to token buffer */
				  sb_currtoken.append(currtoken);
				  esc_sequence = false;
				  field_sep=false;
				  if(tz.hasMoreTokens())
					continue;
				}
				else
				{
				  // Falling through to the end of the loop emits the field. A leading or doubled
				  // delimiter gives an empty column, and a trailing one adds none.
				  field_sep = true;
				  esc_sequence = false;
				}
			  }
			  else
			  {
				/* add current token as it is not a delimiter or delimiter escape sequence */
				sb_currtoken.append(currtoken);
				field_sep = false;
				esc_sequence = false;
				if(tz.hasMoreTokens())
				  continue;
			  }
				  
			  /* the token was not DELIM sequ, or EOF, add to vr */
			  vr.setValue(resColNo, sb_currtoken.toString());
			  resColNo++;
			}
		}
	}
	/* end of delim token parsing */

	return returnResult;
  }
}
