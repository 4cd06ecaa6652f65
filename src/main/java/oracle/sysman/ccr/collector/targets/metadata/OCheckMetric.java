/*
 * Builds and caches one metric description for diagnostic check rows, and holds two process-wide
 * strings, the metadata version and the config collection name, behind static getters and setters.
 * getOCheckMetric builds a table descriptor whose nine columns follow the order of the POS_
 * constants, plus a query descriptor for the "OCHECK" fetchlet with two INSTANCE-scoped
 * properties. The first call stores the result in a static field, and every later call returns
 * that same object. All state here is static, so it is shared by every caller in the process.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.util.Vector;

import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.SAXException;

public class OCheckMetric {

    private static String s_metadataVersion = null;

    private static String s_configCollectionName = null;
    private static Metric s_ocheckMetric = null;



/**
    Column positions for the return rows. Used for iterating each row.
*/
    public static final int POS_DIAGNAME = 0;
    /**
     * Each position is the previous one plus one, so POS_DIAGNAME through POS_CTXT5 run from 0 to
     * 8. That matches the order of the addColumnDesc calls in getOCheckMetric, so reordering
     * either one breaks indexing into rows.
     */
    public static final int POS_TYPE = POS_DIAGNAME  + 1;
    public static final int POS_KEY = POS_TYPE  + 1;
    public static final int POS_VALUE = POS_KEY  + 1;
    public static final int POS_CTXT1 = POS_VALUE + 1;
    public static final int POS_CTXT2 = POS_CTXT1  + 1;
    public static final int POS_CTXT3 = POS_CTXT2  + 1;
    public static final int POS_CTXT4 = POS_CTXT3  + 1;
    public static final int POS_CTXT5 = POS_CTXT4  + 1;

    /**
     * Candidate values of the DataType column, which getOCheckMetric declares as NUMBER.
     */
    public static final float TYPE_DATA = 0.0F;
    public static final float TYPE_ERROR = 2.0F;

    public static final float ROW_MISSING_VALUE = -1.0f;
    
static Logger s_log = Logger.getInstance(QueryDescriptor.class);

    public static String getConfigCollectionName() { return s_configCollectionName; }
    public static String getMetadataVersion() { return s_metadataVersion; }


    public static Metric getOCheckMetric() {

		// Once built, the metric is reused, so later calls see exactly the same Metric, table
		// descriptor and properties.
		if (s_ocheckMetric != null) {
	        return s_ocheckMetric;
		}
	    TableDescriptor ocheckTableDescriptor = new TableDescriptor(new String("MGMT_DIAGNOSTIC_CHECK_ROWS"));
        // Columns are added in row-position order. The fourth argument is true only for the first
        // three columns (DiagName, DataType, Key).
        ocheckTableDescriptor.addColumnDesc(new ColumnDescriptor(new String("DiagName"), new String("DIAG_NAME"), new String("STRING"), true));
        ocheckTableDescriptor.addColumnDesc(new ColumnDescriptor(new String("DataType"), new String("DATA_TYPE"), new String("NUMBER"), true));
        ocheckTableDescriptor.addColumnDesc(new ColumnDescriptor(new String("Key"), new String("KEY"), new String("STRING"), true));
        ocheckTableDescriptor.addColumnDesc(new ColumnDescriptor(new String("Value"), new String("VALUE"), new String("STRING"), false));
        ocheckTableDescriptor.addColumnDesc(new ColumnDescriptor(new String("CtxtVal1"), new String("CONTEXT_VALUE1"), new String("STRING"), false));
        ocheckTableDescriptor.addColumnDesc(new ColumnDescriptor(new String("CtxtVal2"), new String("CONTEXT_VALUE2"), new String("STRING"), false));
        ocheckTableDescriptor.addColumnDesc(new ColumnDescriptor(new String("CtxtVal3"), new String("CONTEXT_VALUE3"), new String("STRING"), false));
        ocheckTableDescriptor.addColumnDesc(new ColumnDescriptor(new String("CtxtVal4"), new String("CONTEXT_VALUE4"), new String("STRING"), false));
        ocheckTableDescriptor.addColumnDesc(new ColumnDescriptor(new String("CtxtVal5"), new String("CONTEXT_VALUE5"), new String("STRING"), false));
        Vector propVec = new Vector();
        try {
            propVec.add(new Property(new String("NAME"), new String("INSTANCE"), new String("NAME")));
            propVec.add(new Property(new String("TYPE"), new String("INSTANCE"), new String("TYPE")));
        } catch (SAXException se) {
           // ignored; the query descriptor is built with whatever properties were added
        }

        // The programmatic QueryDescriptor constructor is used, so there is no XML element behind
        // it and its ValidIf list stays empty.
        QueryDescriptor qd = new QueryDescriptor(new String("OCHECK"), propVec);
        s_ocheckMetric = new Metric(new String("OCHECK"), true, false, ocheckTableDescriptor, qd);
        return s_ocheckMetric;
	}

    public static void setConfigCollectionName(String configCollectionName) {
        s_configCollectionName = configCollectionName;
    }

    public static void setMetadataVersion(String metadataVersion) {
        s_metadataVersion = metadataVersion;
    }

}
