package oracle.sysman.ccr.collector.cmd;

import java.util.HashMap;
import java.util.Vector;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Runs the commands given on the collector's command line, in order.
 */
public class CommandDispatcher
{
  /** The command run when none is given */
  static final String DEFAULT_COMMAND = "collect";

  private static MessageBundle s_bundle = MessageBundle.getInstance(CollectorCmdMsgID.FACILITY);

  /** command word -> CollectorCmd class */
  private static HashMap s_commands = new HashMap();

  private static CommandDispatcher s_instance = null;

  private Vector m_requests = new Vector();

  public static synchronized CommandDispatcher getInstance()
  {
    if (s_instance == null)
    {
      s_instance = new CommandDispatcher();
    }
    return s_instance;
  }

  /**
   * Queues the command words; with none, the default command.
   */
  public void addCommand(String[] words) throws CommandException
  {
    if (words.length == 0)
    {
      words = new String[]{DEFAULT_COMMAND};
    }
    for (int i = 0; i < words.length; i++)
    {
      if (!s_commands.containsKey(words[i]))
      {
        throw new CommandException(s_bundle.getMessage(CollectorCmdMsgID.UNKNOWN_COMMAND, false, new String[]{words[i]}));
      }
      m_requests.add(words[i]);
    }
  }

  /**
   * Runs the queued commands in turn, and returns the exit code of the
   * first that fails, or 0.
   */
  public int processRequests() throws CCRException
  {
    int result = 0;
    while (result == 0 && !m_requests.isEmpty())
    {
      CollectorCmd cmd;
      try
      {
        cmd = (CollectorCmd)((Class)s_commands.get(m_requests.remove(0))).newInstance();
      }
      catch (Exception e)
      {
        throw new CommandException(e.toString(), e);
      }
      result = cmd.processRequest();
    }
    return result;
  }

  static
  {
    s_commands.put(DiagStatusCmd.COMMAND, DiagStatusCmd.class);
    s_commands.put(DiagClearCmd.COMMAND, DiagClearCmd.class);
    s_commands.put(CollectCmd.COMMAND, CollectCmd.class);
    s_commands.put(UploadCmd.COMMAND, UploadCmd.class);
  }
}
