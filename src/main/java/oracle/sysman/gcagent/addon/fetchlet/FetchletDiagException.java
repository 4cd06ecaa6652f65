package oracle.sysman.gcagent.addon.fetchlet;

import oracle.sysman.ccr.collector.fetchlets.FetchletException;

/**
 * A fetchlet error that the user can mend by configuring the diagnostic
 * checks of the target. Its code is the one written to the diagnostic check
 * error file: 0 properties are missing, 2 the authentication failed.
 */
public class FetchletDiagException
        extends FetchletException
{
    private int m_code;

    public FetchletDiagException(String msg, int code)
    {
        super(msg);
        m_code = code;
    }

    public int getCode()
    {
        return m_code;
    }
}
