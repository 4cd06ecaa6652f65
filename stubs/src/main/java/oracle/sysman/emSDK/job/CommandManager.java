package oracle.sysman.emSDK.job;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletContext;

/**
 * Stand-in for the task context that Enterprise Manager's job system hands
 * to a job it runs in the OMS: the connection to the EM repository (null when
 * the job has none) and the context of the OMS's web application.
 */
public class CommandManager
{
  private final Connection m_conn;
  private final ServletContext m_context;

  public CommandManager(Connection conn, ServletContext context)
  {
    m_conn = conn;
    m_context = context;
  }

  public Connection getConnection()
      throws SQLException
  {
    if (m_conn != null && m_conn.isClosed())
      throw new SQLException("Closed Connection", "08003", 17008);
    return m_conn;
  }

  public ServletContext getServletContext()
  {
    return m_context;
  }
}
