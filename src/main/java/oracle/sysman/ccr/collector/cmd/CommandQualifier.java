package oracle.sysman.ccr.collector.cmd;

/**
 * A qualifier of a command line: -name or -name=value, anywhere among
 * the command's arguments.
 */
public class CommandQualifier
{
  private static final String QUALIFIER_PREFIX = "-";

  private String m_name;

  private String m_value = null;

  public CommandQualifier(String arg)
  {
    String qualifier = arg.substring(QUALIFIER_PREFIX.length());
    int index = qualifier.indexOf('=');
    if (index == -1)
    {
      m_name = qualifier;
    }
    else
    {
      m_name = qualifier.substring(0, index);
      m_value = qualifier.substring(index + 1);
    }
  }

  public static boolean isQualifier(String arg)
  {
    return arg.startsWith(QUALIFIER_PREFIX);
  }

  public String getQualifierName()
  {
    return m_name;
  }

  /**
   * Returns the value after '=', or null for a qualifier without one.
   */
  public String getQualifierValue()
  {
    return m_value;
  }
}
