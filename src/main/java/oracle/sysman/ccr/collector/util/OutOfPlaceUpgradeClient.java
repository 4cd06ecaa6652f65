package oracle.sysman.ccr.collector.util;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The former identity of a collector upgraded out of place (into a new
 * home): $CCR_CONFIG_HOME/config/oohUpgrade.xml,
 * &lt;OutOfPlaceUpgrade OLD_HOST="..." OLD_ORACLE_HOME="..." OLD_ORACLE_CONFIG_HOME="..."/&gt;.
 * The targets keep their former GUIDs through it.
 */
public class OutOfPlaceUpgradeClient
{
    static final String OOH_FILE = "oohUpgrade.xml";

    public static final String OLD_HOST_ATTR = "OLD_HOST";
    static final String OLD_ORACLE_HOME_ATTR = "OLD_ORACLE_HOME";
    static final String OLD_ORACLE_CONFIG_HOME_ATTR = "OLD_ORACLE_CONFIG_HOME";

    private static String s_oldHost = null;
    private static String s_oldOracleHome = null;
    private static String s_oldOracleConfigHome = null;

    public static String getOldHost()
    {
        return s_oldHost;
    }

    public static String getOldOracleConfigHome()
    {
        return s_oldOracleConfigHome;
    }

    public static String getOldOracleHome()
    {
        return s_oldOracleHome;
    }

    /**
     * Reads the upgrade file.
     *
     * @return true when the collector was upgraded out of place
     */
    public static synchronized boolean parseXml() throws ParserConfigurationException, SAXException, IOException
    {
        s_oldHost = s_oldOracleHome = s_oldOracleConfigHome = null;
        File file = new File(FileSpec.catfile(new String[]{Collector.getCCRConfigHome(), UplinkPath.CONFIG_PATH, OOH_FILE}));
        if (!file.isFile())
            return false;

        Element upgrade = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        s_oldHost = upgrade.getAttribute(OLD_HOST_ATTR);
        s_oldOracleHome = upgrade.getAttribute(OLD_ORACLE_HOME_ATTR);
        s_oldOracleConfigHome = upgrade.getAttribute(OLD_ORACLE_CONFIG_HOME_ATTR);
        return true;
    }
}
