package oracle.sysman.gcagent.addon.fetchlet;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import oracle.jdbc.OracleTypes;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.MetricValue;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/** Execute the supplied SQL statement for a given database.
 *
 *  Input params:<br>
 *   <b>STATEMENT</b> : SQL statement to be executed.<br>
 *   <b>MachineName</b> : Machine name of target database. If this is not specified, we assume it is on the local machine.<br>
 *   <b>Port</b> : Port on which db is running. Mandatory.<br>
 *   <b>SID</b> or <b>ServiceName</b>: DB SID or ServiceName, either one is required and the other is optional. If ServiceName is specified it will be used.<br>
 *   <b>UserName</b> : username used to connect to the database.<br>
 *   <b>password</b> : password used to connect to the database. <i>Note: password is cleared from memory once it is used to connect.</i><br>
 *   <b>Role</b> : Role to be used to connect as. Optional.<br>
 *   <b>FILENAME</b> : File name from where we read the SQL statement to be executed. Either STATEMENT or FILENAME is required; if both are given, STATEMENT is used.<br>
 *   <b>NUMROWS</b> : Max # of resultset rows to process.<br>
 *   <b>SQLINPARAM1...n</b> : SQL input parameters.<br>
 *   <b>SQLOUTPARAMPOS</b> : SQL OUT parameter position in the stored procedure.<br>
 *   <b>SQLOUTPARAMTYPE</b> : Data type of SQL Array - example COORD_TAB. include package name if stored procedure is in a package -
 *   TUTORIAL_SP.COORD_TAB, or SQL_CURSOR for a REF CURSOR<br>
 *   <b>transpose</b> : (true/false) This decides whether the metric result needs to be transposed.<br>
 *
 *   Return value: Metric result.<br>
 *
 *  <b> Note: The fetchlet also looks for input parameters with indexes skipping <code>SQLOUTPARAMPOS</code> index </b><br>
 */
public class SQLFetchlet
        implements InterruptibleFetchlet
{
    /* error message logger */
    private static Logger s_log = Logger.getInstance(SQLFetchlet.class);

    /* Standard error message bundle for SQLFetchlet comes from GCFetchlet */
    private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.fetchlets.GCFetchlet");

    /* Input param names */
    static final String MACHINE_NAME = "MachineName"; // Optional
    static final String PORT = "Port"; // Mandatory
    static final String SID = "SID"; // Optional, but SID or ServiceName is mandatory
    static final String SERVICE_NAME = "ServiceName"; // Optional, but SID or ServiceName is mandatory
    static final String OID_REP_SCHEMA_NAME = "OidRepSchemaName"; // Optional
    static final String ORACLE_HOME = "OracleHome"; // Optional
    static final String USER_NAME = "UserName"; // Mandatory
    static final String PASSWORD = "password"; // Mandatory
    static final String ROLE = "Role"; // Optional
    static final String STATEMENT = "STATEMENT"; // Optional, but STATEMENT or FILENAME is mandatory
    static final String FILE_NAME = "FILENAME"; // Optional,
    static final String NUMROWS = "NUMROWS"; // Optional
    static final String SQLINPARAM = "SQLINPARAM";
    static final String SQLOUTPARAMPOS = "SQLOUTPARAMPOS";
    static final String SQLOUTPARAMTYPE = "SQLOUTPARAMTYPE";
    static final String TRANSPOSE = "transpose";
    static final String REF_CURSOR = "SQL_CURSOR";

    /* Oracle JDBC driver */
    private static final String ORACLE_JDBC_DRIVER = "oracle.jdbc.OracleDriver";

    /* SQL comment token */
    private static final String SQL_COMMENT_TOKEN = "--";

    /* newline token */
    private static final String NEWLINE_TOKEN = System.getProperty("line.separator");

    /* db connection created by this fetchlet */
    private Connection m_connection = null;

    /* Database parameters passed in when this fetchlet is executed */
    private String m_machineName = null;
    /**
     * Stays -1 until parsed from Port.
     */
    private int m_port = -1;

    private String m_sid = null;
    private String m_serviceName = null;

    private String m_oidRepSchemaName = null;
    private String m_oracleHome = null;

    private String m_userName = null;
    private String m_password;
    private String m_role = null;

    private String m_statement = null;
    private String m_fileName = null;
    /**
     * Overwritten by getInputParams before any row loop reads it.
     */
    private int m_numRows = -1;

    private Hashtable m_sqlInParam = null;
    /**
     * 0 means no OUT parameter, so the statement runs as a plain query.
     */
    private int m_sqlOutParamPos = 0;
    private int m_sqlOutParamType = -1;
    private String m_sqlOutParamTypeStr = null;

    /* Transposes the result */
    private boolean m_transpose = false;


    /**
     * Converts the SQL Array into metric result.
     * Assumption: SQL array consists of index-value pairs. MetricResult is returned from the values.
     *
     * @param array stored procedure returns SQL array
     * @return converted SQL array to metric result
     * @throws FetchletException if it fails to convert the SQL Array into metric result
     */
    private MetricResult formMetricResult(Array array)
            throws FetchletException
    {
        MetricResult metricResult = null;
        try {
            ResultSet resultSet = array.getResultSet();
            // Stops after m_numRows rows. A value of 0 reads nothing and returns null, and a
            // negative value never equals i, so all rows are read. The result also stays null when
            // the array is empty.
            for (int i = 0; (resultSet.next()) && (i != m_numRows); i++) {
                if (metricResult == null) {
                    metricResult = new MetricResult();
                }

                // The array's result set has the element index in column 1 and the element in
                // column 2. Each element must be a Struct, and its attributes become one row.
                Object attrs[] = ((Struct) resultSet.getObject(2)).getAttributes();

                ValueRow valueRow = new ValueRow();

                for (int j = 0; j < attrs.length; j++) {
                    valueRow.addValue(new MetricValue(attrs[j].toString()));
                }
                metricResult.addValueRow(valueRow);
            }

            if (m_transpose)
                metricResult = transpose(metricResult);
        }
        catch (SQLException e) {
            String msg = s_bundle.getMessage(GCFetchletMsgID.SQL_RESULT_ERROR, false);
            throw new FetchletException(msg, e);
        }

        return metricResult;
    }


    /**
     * Converts the ResultSet to a MetricResult object.
     * This method processes up to NUMROWS number of rows.
     *
     * @param resultSet result set from the SQL query
     * @return converted result set into metric result
     * @throws FetchletException if it fails to convert the result into metric result
     */
    private MetricResult formMetricResult(ResultSet resultSet)
            throws FetchletException
    {
        MetricResult metricResult = null;

        try {
            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
            int numColumns = resultSetMetaData.getColumnCount();

            // Same row limit as the array variant. An empty result set returns null, not an empty
            // MetricResult.
            for (int i = 0; (resultSet.next()) && (i != m_numRows); i++) {
                if (metricResult == null) {
                    metricResult = new MetricResult();
                }

                ValueRow valueRow = new ValueRow();
                // resultset uses 1-based indexing.
                for (int j = 1; j <= numColumns; j++) {
                    valueRow.addValue(new MetricValue(resultSet.getString(j)));
                }
                metricResult.addValueRow(valueRow);
            }

            // transpose receives null when no rows were read and returns null for it.
            if (m_transpose)
                metricResult = transpose(metricResult);
        }
        catch (SQLException e) {
            String msg = s_bundle.getMessage(GCFetchletMsgID.SQL_RESULT_ERROR, false);
            throw new FetchletException(msg, e);
        }

        return metricResult;
    }


    /**
     * Connects to the database and populate the instance variable <code>m_connection</code>
     *
     * @throws FetchletException if neither SID nor ServiceName is set or the connection fails
     */

    private void getConnection()
            throws FetchletException
    {
        String connectUrl = null;

        /* determine if we should connect to db using SID or ServiceName */
        /* jdbc:oracle:thin:@<host>:<port>:<sid>                                              */
        /* jdbc:oracle:thin:@<host>:<port>/<service_name>                                     */

        if (m_serviceName != null) {

            connectUrl = new StringBuffer("jdbc:oracle:thin:@").append(m_machineName).append(":").append(m_port).append("/").append(m_serviceName).
                    toString();
        }
        else if (m_sid != null) {

            connectUrl = new StringBuffer("jdbc:oracle:thin:@").append(m_machineName).append(":").append(m_port).append(":").append(m_sid).toString();
        }
        else {
            String msg = s_bundle.getMessage(GCFetchletMsgID.MISSING_BOTH_PARAMS, false,
                                             new String[] { "\"" + SID + "\"", "\"" + SERVICE_NAME + "\"" });
            throw new FetchletException(msg);
        }
        try {
            if (s_log.isEnabledFor(Logger.DEBUG)) {
                s_log.debug(
                        new StringBuffer("SQLFetchlet: Connecting to URL: ").append(connectUrl).append(" as user: ").append(m_userName).
                        toString());
            }
            Class.forName(ORACLE_JDBC_DRIVER);
            Properties props = new Properties();
            props.put("user", m_userName);
            props.put("password", m_password);
            // From here the password exists only in props. m_password is null afterwards, so
            // getInputParams must run again before another connect.
            m_password = null; // clear password IMMEDIATELY!

            // The role is passed as the Oracle driver's internal_logon property.
            if (m_role != null)
                props.put("internal_logon", m_role);
            m_connection = DriverManager.getConnection(connectUrl, props);

        }
        catch (ClassNotFoundException e) {
            String msg = s_bundle.getMessage(GCFetchletMsgID.CLASS_NOT_FOUND, false,
                                             new String[] { "\"" + ORACLE_JDBC_DRIVER + "\"" });
            throw new FetchletException(msg, e);
        }
        catch (SQLException e) {
            String msg = s_bundle.getMessage(GCFetchletMsgID.DB_CONNECT_ERR, false,
                                             new String[] { "\"" + m_userName + "\"" });

            // These three vendor error codes raise FetchletDiagException with code 2 and the
            // driver message appended. Every other connect error wraps the SQLException.
            switch (e.getErrorCode()) {
                case 1017:
                case 28000:
                case 28001:
                    throw new FetchletDiagException(new StringBuffer().append(msg).append(":").append(e.getMessage()).
                            toString(), 2);
                default:
                    throw new FetchletException(msg, e);
            }
        }
    }


    /**
     * Retrieve SQL to be executed from an external file.
     *
     * @param isCall indicates whether to process the file as a SQL Query or as a PL/SQL Call to a stored procedure.
     *        Depending on this, either a file is called to execute a CallableStatement or a PreparedStatement.
     * @return the SQL statement contained in the file
     * @throws FetchletException if it fails to retrieve the SQL to be executed from the specified file
     */
    private String getExternalSQL(boolean isCall)
            throws FetchletException
    {
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuffer sb = null;

        try {
            inputStreamReader = new FileReader(m_fileName);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line = null;
            sb = new StringBuffer("");

            // For a PL/SQL call every non-empty line is kept, semicolons included, since a block
            // needs them. In both modes the result starts with a line separator.
            if (isCall) {
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.length() > 0) // skip empty lines
                        sb = sb.append(NEWLINE_TOKEN).append(line);
                }
            }
            else {

                /*
                 * Read until end of file or until we encounter a ";".
                 * If a line has 2 SQL statements we stop looking as soon as we encounter ";".
                 *
                 */

                while ((line = bufferedReader.readLine()) != null) {
                    // For a query only the text before the first ";" is kept and the rest of the
                    // file is ignored. A ";" inside a literal or a comment also ends it.
                    int indexOfSemiColon = line.indexOf(";");

                    if (indexOfSemiColon >= 0) {
                        sb = sb.append(NEWLINE_TOKEN).append(line.substring(0, indexOfSemiColon));
                        break;
                    }
                    else
                        sb = sb.append(NEWLINE_TOKEN).append(line);
                }
            }

            return sb.toString();
        }
        catch (FileNotFoundException e) {
            String msg = s_bundle.getMessage(GCFetchletMsgID.FILE_NOT_FOUND, false,
                                             new String[] { "\"" + m_fileName + "\"" });
            throw new FetchletException(msg, e);
        }
        catch (IOException e) {
            String msg = s_bundle.getMessage(GCFetchletMsgID.FILE_READ_ERR, false,
                                             new String[] { "\"" + m_fileName + "\"" });
            throw new FetchletException(msg, e);
        }
        finally {
            if (bufferedReader != null) {
                try {
                    // Closing the BufferedReader also closes the FileReader, so the second close
                    // has nothing left to do. Close failures are ignored.
                    bufferedReader.close();
                }
                catch (IOException e) {
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                }
                catch (IOException e) {
                }
            }
        }

    }


    /**
     * Extracts input params from <code>props</code>. Also some basic checks are done.
     *
     * @param props properties set passed to the fetchlet
     * @throws FetchletException if any of the required params is not set
     */
    private void getInputParams(Properties props)
            throws FetchletException
    {
        /* MachineName is optional. Lookup machine name if we don't have it. */
        m_machineName = props.getProperty(MACHINE_NAME);
        // Defaults to the local host name. A failed lookup is reported as a missing MachineName.
        if (m_machineName == null) {

            try {
                m_machineName = InetAddress.getLocalHost().getHostName();
            }
            catch (UnknownHostException e) {
                String msg = s_bundle.getMessage(GCFetchletMsgID.MISSING_PARAM, false,
                                                 new String[] { "\"" + MACHINE_NAME + "\"" });
                throw new FetchletException(new StringBuffer().append(msg).append(":").append(e.getMessage()).toString());
            }
        }

        /* Port is mandatory */
        try {
            String portAsString = props.getProperty(PORT);
            if (portAsString == null) {
                String msg = s_bundle.getMessage(GCFetchletMsgID.MISSING_PARAM, false,
                                                 new String[] { "\"" + PORT + "\"" });
                // A missing Port raises FetchletDiagException with code 0. It passes through the
                // catch below, which handles only a non-numeric value.
                throw new FetchletDiagException(msg, 0);
            }
            m_port = Integer.parseInt(portAsString);
        }
        catch (NumberFormatException e) {
            String msg = s_bundle.getMessage(GCFetchletMsgID.INVALID_VALUE, false,
                                             new String[] { "\"" + props.getProperty(PORT) + "\"", "\"" + PORT + "\"" });
            throw new FetchletException(msg, e);
        }

        /* ServiceName is optional */
        m_serviceName = props.getProperty(SERVICE_NAME);

        /* UserName is mandatory */
        m_userName = props.getProperty(USER_NAME);
        if (m_userName == null) {
            String msg = s_bundle.getMessage(GCFetchletMsgID.MISSING_PARAM, false,
                                             new String[] { "\"" + USER_NAME + "\"" });
            throw new FetchletDiagException(msg, 0);
        }

        /* Password is mandatory */
        m_password = props.getProperty(PASSWORD);
        if (m_password == null) {
            String msg = s_bundle.getMessage(GCFetchletMsgID.MISSING_PARAM, false,
                                             new String[] { "\"" + PASSWORD + "\"" });
            throw new FetchletDiagException(msg, 0);
        }

        /* transpose is optional */
        String isTransposeRequired = props.getProperty(TRANSPOSE);
        // Only the value "true", in any letter case, enables transposing.
        if ((isTransposeRequired != null) && (isTransposeRequired.toLowerCase().equals("true"))) {
            m_transpose = true;
        }

        m_statement = props.getProperty(STATEMENT);
        m_fileName = props.getProperty(FILE_NAME);

        /* SID is optional */
        m_sid = props.getProperty(SID);

        // At least one of ServiceName or SID must be used: check that
        if ((m_sid == null) && (m_serviceName == null)) {
            String msg = s_bundle.getMessage(GCFetchletMsgID.MISSING_BOTH_PARAMS, false,
                                             new String[] { "\"" + SID + "\"", "\"" + SERVICE_NAME + "\"" });
            throw new FetchletDiagException(msg, 0);
        }

        /* Role is optional */
        m_role = props.getProperty(ROLE);

        /* Either STATEMENT or FILENAME must be passed in, check that. */
        if ((m_statement == null) && (m_fileName == null)) {
            String msg = s_bundle.getMessage(GCFetchletMsgID.MISSING_BOTH_PARAMS, false,
                                             new String[] { "\"" + STATEMENT + "\"", "\"" + FILE_NAME + "\"" });
            // Unlike the other missing-parameter checks, this one throws a plain
            // FetchletException, not a FetchletDiagException.
            throw new FetchletException(msg);
        }

        /* NUMROWS is optional default to all rows*/
        String numRowsAsString = null;

        try {
            numRowsAsString = props.getProperty(NUMROWS);

            // Without NUMROWS the limit is Integer.MAX_VALUE, so in practice every row is read.
            if (numRowsAsString != null)
                m_numRows = Integer.parseInt(numRowsAsString);
            else
                m_numRows = Integer.MAX_VALUE;

        }
        catch (NumberFormatException e) {
            String msg = s_bundle.getMessage(GCFetchletMsgID.INVALID_VALUE, false,
                                             new String[] { "\"" + numRowsAsString + "\"", "\"" + NUMROWS + "\"" });
            throw new FetchletException(msg, e);
        }

        /* SQLOUTPARAMPOS is optional. Depending on this PL/SQL call or a SQL query is assumed. */
        try {
            // Integer.parseInt throws NumberFormatException for a missing SQLOUTPARAMPOS as well
            // as a non-numeric one, so both reach the catch below and select the plain query path.
            // The missing-type FetchletException is not caught there and propagates.
            m_sqlOutParamPos = Integer.parseInt(props.getProperty(SQLOUTPARAMPOS));
            m_sqlOutParamTypeStr = props.getProperty(SQLOUTPARAMTYPE);
            if (m_sqlOutParamTypeStr == null) {
                String msg = s_bundle.getMessage(GCFetchletMsgID.INVALID_VALUE, false,
                                                 new String[] { "\"" + m_sqlOutParamTypeStr + "\"",
                                                                "\"" + SQLOUTPARAMTYPE + "\"" });
                throw new FetchletException(msg);
            }
            m_sqlOutParamTypeStr = m_sqlOutParamTypeStr.toUpperCase();
            /* map sql type names to their corresponding integer codes */
            if (m_sqlOutParamTypeStr.equals(REF_CURSOR)) {
                m_sqlOutParamType = OracleTypes.CURSOR;
            }
            else {
                m_sqlOutParamType = java.sql.Types.ARRAY;
            }
        }
        catch (NumberFormatException e) {
            m_sqlOutParamPos = 0;
        }

        /* Collect the SQL input parameters, skipping the output parameter position. */
        if (m_sqlInParam == null)
            m_sqlInParam = new Hashtable();

        int lastParamIndex = 0;
        int numOfSqlInParam = 0;
        Iterator iter = null;

        try {
            iter = props.keySet().iterator();
            if (iter == null)
                throw new FetchletException("Property set is null.");
        }
        catch (Exception e) {
            throw new FetchletException(
                    new StringBuffer().append("SQLFetchlet: Error in extracting the property set. ").append(e.getMessage()).toString());
        }

        while (iter.hasNext()) {
            String currentKey = iter.next().toString();

            // Keys whose suffix does not parse as an integer are skipped. Only the highest index
            // is tracked here; gaps are filled in the loop below.
            if (currentKey.startsWith(SQLINPARAM)) {
                int currentIndex = 0;

                try {
                    currentIndex = Integer.parseInt(currentKey.substring(SQLINPARAM.length()));
                }
                catch (Exception e) {
                    continue;
                }
                if (currentIndex > lastParamIndex)
                    lastParamIndex = currentIndex;
            }
        }

        // Builds one entry per position from 1 to the highest index, leaving out the OUT parameter
        // position so setString never touches it. Example: SQLINPARAM1 and SQLINPARAM3 with
        // SQLOUTPARAMPOS 2 give keys "1" and "3"; with no OUT position, key "2" gets an empty
        // string.
        for (int idx = 1; idx <= lastParamIndex; idx++) {
            if (idx == m_sqlOutParamPos) {
                continue;
            }
            if (props.containsKey(SQLINPARAM + idx)) {
                m_sqlInParam.put(Integer.toString(idx), props.getProperty(SQLINPARAM + idx));
            }
            else {
                m_sqlInParam.put(Integer.toString(idx), "");
            }
        }

    }


    /**
     * Entry point of the fetchlet. Retrieves input params, connects to the database
     * and executes the specified SQL statement.
     *
     * @param props set of properties passed to the fetchlet.
     * @return a metric result object built from the query result
     * @throws FetchletException
     *
     *
     */
    public MetricResult getMetric(Properties props)
            throws FetchletException
    {
        // debug logging
        if (s_log.isEnabledFor(Logger.DEBUG))
            s_log.debug("SQLFetchlet: getMetric() invoked.");

        try {
            if (s_log.isEnabledFor(Logger.DEBUG))
                s_log.debug("Retrieving input params.");
            // The order matters: getConnection reads the parameters stored by getInputParams, and
            // runQuery needs the open connection.
            getInputParams(props);

            if (s_log.isEnabledFor(Logger.DEBUG))
                s_log.debug("Connecting to the database.");
            getConnection();

            if (s_log.isEnabledFor(Logger.DEBUG))
                s_log.debug("Executing SQL statement.");
            return runQuery();
        }
        finally {
            // Runs on success and on failure, so each call opens and closes its own connection.
            // Close errors are dropped so they cannot replace the result or the original
            // exception.
            try {
                if (m_connection != null)
                    m_connection.close();
            }
            catch (SQLException e) {
                /* Ignore it.*/
            }
        }
    }

    /**
     * Interrupting is not supported; always returns false.
     */
    public boolean interruptFetchlet() throws FetchletException {
        return false;
    }


    /**
     * Runs the query and forms the metric result object.
     *
     */
    private MetricResult runQuery()
            throws FetchletException
    {
        PreparedStatement pStmt = null;
        CallableStatement cStmt = null;
        ResultSet rset = null;
        MetricResult metricResult = null;

        try {
            // Position 0 means there is no OUT parameter and the statement runs as a query. Any
            // other position runs it as a call.
            if (m_sqlOutParamPos == 0) {
                /* Not a PL/SQL statement */
                if (m_statement == null) {
                    // Fetch the actual query from the specified file
                    if (s_log.isEnabledFor(Logger.DEBUG))
                        s_log.debug(new StringBuffer().append("Running SQL query from external file: ").append(m_fileName).toString());
                    // The file text replaces m_statement, so stripSQLComments and the SQL_ERROR
                    // message below work on the SQL actually run.
                    m_statement = getExternalSQL(false);
                }
                if (s_log.isEnabledFor(Logger.DEBUG))
                    s_log.debug(new StringBuffer().append("Running SQL statement: ").append(m_statement).toString());


                pStmt = m_connection.prepareStatement(m_statement);

                setInputParams(pStmt);

                // execute query
                rset = pStmt.executeQuery();

                if (s_log.isEnabledFor(Logger.DEBUG))
                    s_log.debug("Converting resultset into MetricResult.");
                // convert resultset to metric result
                metricResult = formMetricResult(rset);
            }
            else {
                /* PL/SQL call returning an SQL Array or a REF CURSOR */
                if (m_statement == null) {
                    if (s_log.isEnabledFor(Logger.DEBUG))
                        s_log.debug(new StringBuffer().append("Running PL/SQL query from external file: ").append(m_fileName).toString());
                    m_statement = getExternalSQL(true);
                }
                if (s_log.isEnabledFor(Logger.DEBUG))
                    s_log.debug(new StringBuffer().append("Running PL/SQL statement: ").append(m_statement).toString());


                cStmt = m_connection.prepareCall(m_statement);

                if (m_sqlOutParamType == java.sql.Types.ARRAY) {
                    if (s_log.isEnabledFor(Logger.DEBUG))
                        s_log.debug(new StringBuffer().append("Register output parameter as an SQL Array of type: ").
                                    append(m_sqlOutParamTypeStr).append(" at position: ").append(m_sqlOutParamPos).toString());
                    // register OUT type parameter - CallableStatement
                    cStmt.registerOutParameter(m_sqlOutParamPos, m_sqlOutParamType, m_sqlOutParamTypeStr);
                }
                else {
                    // assume it's a REF CURSOR
                    if (s_log.isEnabledFor(Logger.DEBUG))
                        s_log.debug(new StringBuffer().append("Register output parameter as an SQL CURSOR at position: ").
                                    append(m_sqlOutParamPos).toString());
                    cStmt.registerOutParameter(m_sqlOutParamPos, m_sqlOutParamType);
                }

                setInputParams(cStmt);

                // execute the PL/SQL call
                cStmt.execute();
                // In this branch m_sqlOutParamType is always ARRAY or CURSOR, because
                // getInputParams sets only those two.
                if (m_sqlOutParamType == java.sql.Types.ARRAY) {
                    if (s_log.isEnabledFor(Logger.DEBUG))
                        s_log.debug("Converting SQL Array object into MetricResult.");
                    // convert to metric result
                    metricResult = formMetricResult(cStmt.getArray(m_sqlOutParamPos));
                }
                else if (m_sqlOutParamType == OracleTypes.CURSOR) {
                    if (s_log.isEnabledFor(Logger.DEBUG))
                        s_log.debug("Converting SQL Cursor into MetricResult.");
                    // convert to metric result
                    metricResult = formMetricResult((ResultSet) cStmt.getObject(m_sqlOutParamPos));
                }
            }
        }

        catch (SQLException e) {
            String msg = s_bundle.getMessage(GCFetchletMsgID.SQL_ERROR, false,
                                             new String[] { "\"" + m_statement + "\"" });
            throw new FetchletException(msg, e);
        }
        finally {
            try {
                if (rset != null)
                    rset.close();

                if (pStmt != null)
                    pStmt.close();

                if (cStmt != null)
                    cStmt.close();

            }
            catch (Exception e) {
                // no-op. just trying to cleanup...
            }
        }

        return metricResult;
    }


    /*
     * Sets SQL input parameters.
     * Our assumption is that the query has either question marks or named parameters, never both.
     */
    private void setInputParams(PreparedStatement myStatement)
            throws SQLException, FetchletException
    {
        // getInputParams always creates the table first, so with no inputs it is empty rather than
        // null and nothing is bound.
        if (m_sqlInParam == null)
            return; // return if no input params

        // See if query contains question marks. That's an indication we use parameter indexes
        String query = stripSQLComments();

        // A "?" anywhere in the stripped text, even inside a string literal, selects positional
        // binding for every parameter.
        if (query.indexOf("?") != -1) {
            // assume query uses parameter positions. Use them.
            for (Object o : m_sqlInParam.keySet()) {
                String currentKey = o.toString();
                // Each key is the index n from SQLINPARAMn, so it is used directly as the JDBC
                // parameter position.
                int position = Integer.parseInt(currentKey);
                String value = (String) m_sqlInParam.get(currentKey);

                if (s_log.isEnabledFor(Logger.DEBUG))
                    s_log.debug(new StringBuffer().append("Setting input param by position. Position = ").append(currentKey).append(" , Value = ").
                                append(value).toString());

                // note all parameters are set as strings. In most cases, this is ok.
                myStatement.setString(position, value);
            }
            return;
        }

        // assume query uses named parameter indexes. Use them.

        // map ":param" occurrences, from the statement, to the offset in the string
        Hashtable inParamNamesAndOffsets = new Hashtable();
        String inParamName;

        // get the named parameter names from the hashtable, and look up the positions
        // in the string
        for (Object o : m_sqlInParam.keySet()) {
            // Keys of m_sqlInParam are the numeric index strings built in getInputParams, so in
            // this branch the bind names searched for are ":1", ":2" and so on, not arbitrary
            // identifiers.
            inParamName = o.toString();
            int current_position = 0;
            while (true) {
                // prefix the var name with ":" to form the bind variable reference
                String searchString = new StringBuffer(":").append(inParamName).toString();

                // look up the parameter in the string. This lookup is in a loop, so every occurrence of the named
                // parameter can be found.  This handles the case where a parameter is used more than once in the
                // query
                final int position = query.indexOf(searchString, current_position);
                // add the name/offset pair into a hashtable, unless the name goes on (":1" in ":10")
                if (position != -1) {
                    int end = position + searchString.length();
                    // An occurrence counts only when the next character cannot continue an
                    // identifier. Example: in "a = :1 and b = :10", searching ":1" keeps the first
                    // match and skips the second because it is followed by "0".
                    if (end == query.length() || !Character.isJavaIdentifierPart(query.charAt(end)))
                        inParamNamesAndOffsets.put(Integer.toString(position), inParamName);
                }
                else {
                    break; // no more occurrences of the searchstring
                }

                // bump the starting search position to the end of the variable name
                // this ensures we don't get the same parameter offset in every loop
                current_position = position + searchString.length();
            }
        }

        Iterator iter = inParamNamesAndOffsets.keySet().iterator();
        // sort offsets
        int paramOffsets[] = new int[inParamNamesAndOffsets.size()];
        int count = 0;
        while (iter.hasNext()) {
            paramOffsets[count++] = Integer.parseInt(iter.next().toString());
        }

        // Sorting the offsets turns order of appearance into JDBC bind positions, and every
        // occurrence gets its own position. Example: ":2 ... :1 ... :2" binds positions 1 and 3 to
        // the value of key "2" and position 2 to the value of key "1".
        Arrays.sort(paramOffsets);

        // use name/offset list and sorted values to set the parameters
        // when the offsets are sorted (these are ascending), we know what order to
        // set the variables - ie the first variable value is set as position 1, the
        // second as position 2, etc
        for (int idx = 0; idx < paramOffsets.length; idx++) {
            int position = idx + 1;
            // Offsets are unique per occurrence, so no entry was overwritten and each offset maps
            // back to exactly one name.
            inParamName = (String) inParamNamesAndOffsets.get(Integer.toString(paramOffsets[idx]));
            String value = (String) m_sqlInParam.get(inParamName);
            if (s_log.isEnabledFor(Logger.DEBUG))
                s_log.debug(new StringBuffer().append("Setting input param by name. Position = ").append(position).append(", Var = :").
                            append(inParamName).
                            append(", Value = ").append(value).toString());


            // note all parameters are set as strings. In most cases, this is ok.
            myStatement.setString(position, value);
        }
    }


    /* Strips out SQL comments from the input query.
     * @return SQL statement after removing comments
     * @throws FetchletException if it fails to strip out SQL comments from the query.
     */
    private String stripSQLComments()
            throws FetchletException
    {
        if (m_statement.indexOf(SQL_COMMENT_TOKEN) == -1)
            return m_statement; // nothing to do

        String oneLineQuery = null;
        try {
            // Removes text from "--" to the end of each line, matching only when the platform line
            // separator follows. A comment on the last line with no trailing separator stays in
            // place, and a "--" inside a string literal is removed too.
            oneLineQuery = new RE((new StringBuffer().append(SQL_COMMENT_TOKEN).append(".*").append(NEWLINE_TOKEN).toString())).
                    subst(m_statement, NEWLINE_TOKEN);
        }
        catch (RESyntaxException e) {
        }

        // subst only fails here if the pattern does not compile; that exception is swallowed above
        // and reported through this null check instead.
        if (oneLineQuery == null) {
            throw new FetchletException(new StringBuffer().append("Error stripping SQL comments from statement: ").
                    append(m_statement).toString());
        }
        return oneLineQuery;

    }


    /**
     * Transpose metric result
     *
     * @param mResult metric result to be transposed
     * @return transposed metric result
     */
    private MetricResult transpose(MetricResult mResult)
    {
        MetricResult trResult = null;

        if (mResult != null) {
            Vector trVRows = mResult.getValueRows();
            trResult = new MetricResult();
            // The width comes from the first row, so every later row must have at least that many
            // values. Callers only pass a result with one or more rows. Example: 2 rows of 3
            // values become 3 rows of 2 values.
            int numAttrs = ((ValueRow) trVRows.get(0)).getValues().size();

            for (int i = 0; i < numAttrs; i++) {
                ValueRow vr = new ValueRow();
                for (int j = 0; j < trVRows.size(); j++) {
                    vr.addValue(((ValueRow) trVRows.get(j)).getMValue(i));
                }
                trResult.addValueRow(vr);
            }
        }

        return trResult;
    }

}
