package oracle.sysman.ccr.ocmSDK.component;

import java.util.StringTokenizer;

/**
 * Dotted version numbers of components, such as 10.3.8.1.0.
 */
public class ComponentVersion
{
    /**
     * Compares two dotted version numbers part by part; a missing part
     * counts as 0, so 10.2 equals 10.2.0.
     *
     * A null version is an open bound of a range (VersionRangeComputerFetchlet):
     * as v1 it is lower, as v2 higher than any version.
     *
     * @return a negative number, zero or a positive number as v1 is lower
     *         than, equal to or higher than v2
     */
    public static int compare(String v1, String v2)
        throws InvalidComponentVersionException
    {
        if (v1 == null || v2 == null)
        {
            return -1;
        }
        int[] p1 = parse(v1);
        int[] p2 = parse(v2);
        for (int i = 0; i < Math.max(p1.length, p2.length); i++)
        {
            int a = i < p1.length ? p1[i] : 0;
            int b = i < p2.length ? p2[i] : 0;
            if (a != b)
            {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    private static int[] parse(String version)
        throws InvalidComponentVersionException
    {
        if (version == null || !version.trim().matches("\\d+(\\.\\d+)*"))
        {
            throw new InvalidComponentVersionException(
                "Invalid version: " + version);
        }
        StringTokenizer st = new StringTokenizer(version.trim(), ".");
        int[] parts = new int[st.countTokens()];
        for (int i = 0; i < parts.length; i++)
        {
            parts[i] = Integer.parseInt(st.nextToken());
        }
        return parts;
    }
}
