/*
 * Converts an OpsCenter Server's I/O units into MetricResult rows, one per unit that has a name.
 * fetch reads the server's IOUnitInfoSet and adds a ValueRow per named unit. Each column of
 * columnVector is mapped to a metric code, and populate_iounit fills the matching cell. Cells are
 * indexed by column position, and fruType goes unchanged into the type column.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.domain.types.IOUnitInfo;
import com.sun.hss.domain.types.IOUnitInfoSet;
import com.sun.hss.type.server.Server;

import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;

import org.apache.log4j.Category;

/**
 * The code executed to populate ECM_HW_COMPONENT from OpsCenter Data
 */

public class FRU_IOUnit implements FRUFetcher { 
	// ---------------------------------------------------------------------
	//    Data Members
	// ---------------------------------------------------------------------
	/**
	 * Log4j Logger
	 */
	private static final Category slog = Category
			.getInstance(FRU_IOUnit.class.getName());

	/**
	 * OpsCenter Retrieval Error String
	 */
	private static final String OC_RETRIEVAL_ERROR = "Error retrieving I/O Unit Data from Ops Center";

	/**
	 * Sets cell i of vr from unit iou according to cNum; size has no case, so a size column stays
	 * empty for I/O units. Exceptions are logged rather than rethrown, so only the affected cell
	 * is lost.
	 */
	static void populate_iounit(int cNum, ValueRow vr, int i, IOUnitInfo iou, String fruType) {
		try {
			String str;
			switch (cNum) {
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_NAME: // name
				str = iou.getName();
				// A null name is skipped, but an empty one is still written, trimmed.
				if (str != null) {
					vr.setValue(i, str.trim()); 
				}
								
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_TYPE: // FRU type
				vr.setValue(i, fruType);
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_MANUFACTURER: // manufacturer
				str = iou.getManufacturer();
				if (!OpsCenterHarvesterUtil.is_empty(str)) {
					vr.setValue(i, str.trim());
				}

				break;				
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_PARTNO: // part number
				str = iou.getPartNumber();
				if (!OpsCenterHarvesterUtil.is_empty(str)) {
					vr.setValue(i, str.trim());
				}

				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_SERIALNO: // serial number
				str = iou.getSerialNumber();
				if (!OpsCenterHarvesterUtil.is_empty(str)) {
					vr.setValue(i, str.trim());
				}

				break;
			}
		} catch (Exception e) {
			slog.error(OC_RETRIEVAL_ERROR + e); 
		}
	}

	/**
	 * Returns the count of rows added, or 0 when the set or array is null. On an exception from
	 * the loop the error is logged and the count reached so far is returned, leaving any added
	 * rows, the last possibly incomplete, in metricResult.
	 */
	public int fetch(Server scmServer, MetricResult metricResult,
			Vector columnVector, String fruType) {
	    int totalRows = 0;

		try {
			IOUnitInfoSet iouis = scmServer.getIOUnitSet();
			if (iouis != null) {
				IOUnitInfo units[] = iouis.getValues();

				if (units != null) {
					for ( int i = 0; i < units.length; ++i) {
						// Null or unnamed units are skipped and not counted.
						if ((units[i] != null) && (units[i].getName() != null)) {
							++totalRows; 
							ValueRow vr = metricResult.addValueRow();

							for ( int j = 0; j < columnVector.size(); ++j) {
								String colName = ((ColumnDescriptor) columnVector
										.elementAt(j)).getColumnName();
								Integer colNum;
								// Column names are matched in upper case; columns missing from the
								// map get no value.
								if ( (colNum = Metric_ECM_HW_COMPONENT.OCM_to_oc_map
										.get(colName.toUpperCase()) ) != null) {
									int cNum = colNum.intValue();
									populate_iounit(cNum, vr, j, units[i], fruType);
								}
							}

						}
					}
				}
			} // if(iouis != null
		} catch (Exception e) {
			slog.error(OC_RETRIEVAL_ERROR + e); 
		}
		return totalRows;
	}

}
