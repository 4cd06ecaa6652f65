package oracle.sysman.ccr.diagnostic.common;

import oracle.sysman.ccr.common.exception.SRFormatException;

import org.junit.Test;

import static org.junit.Assert.fail;

/**
 * The format of a service request number.
 */
public class DiagnosticUtilTest
{
    @Test
    public void serviceRequestFormat() throws Exception
    {
        DiagnosticUtil.validateSRFormat("3-1234567", "a.zip");
        DiagnosticUtil.validateSRFormat("1234567.999", null);
        String[] bad = {"1234567", "3-", ".999", "3-12a", "3 -123", "3-123.4", ""};
        for (int i = 0; i < bad.length; i++)
        {
            try
            {
                DiagnosticUtil.validateSRFormat(bad[i], null);
                fail(bad[i]);
            }
            catch (SRFormatException e)
            {
            }
        }
    }
}
