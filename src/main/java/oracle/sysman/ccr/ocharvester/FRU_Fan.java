/*
 * Turns the fans of one Ops Center server into rows of the hardware component metric. fetch walks
 * the server's fan set and adds a value row for each fan that has a name. Each column of
 * columnVector is mapped to a number through Metric_ECM_HW_COMPONENT.OCM_to_oc_map, and
 * populate_fan writes the matching fan field into that column. An unmapped column stays empty, and
 * errors are logged, never thrown.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.domain.types.FanInfo;
import com.sun.hss.domain.types.FanInfoSet;
import com.sun.hss.type.server.Server;

import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;

import org.apache.log4j.Category;

/**
 * The code executed to populate ECM_HW_COMPONENT from OpsCenter Data
 */

public class FRU_Fan implements FRUFetcher { 
	// ---------------------------------------------------------------------
	//    Data Members
	// ---------------------------------------------------------------------
	/**
	 * Log4j Logger
	 */
	private static final Category slog = Category
			.getInstance(FRU_Fan.class.getName());

	/**
	 * OpsCenter Retrieval Error String
	 */
	private static final String OC_RETRIEVAL_ERROR = "Error retrieving Fan component data from Ops Center";

	/**
	 * Writes one column of the row: the FRU type is copied as given, and the other four fields are
	 * trimmed. A null name is skipped, and manufacturer, part and serial number are skipped when
	 * is_empty holds. A failure on one column is logged and does not stop the others.
	 */
	private static void populate_fan(int cNum, ValueRow vr, int i, FanInfo fan, String fruType) {
		try {
			String str;

			switch (cNum) {
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_NAME: // name
				str = fan.getName();
				if (str != null)	{
					vr.setValue(i, str.trim());
				}
							
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_TYPE: // FRU type
				vr.setValue(i, fruType);
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_MANUFACTURER: // manufacturer
				str = fan.getManufacturer();
				if (!OpsCenterHarvesterUtil.is_empty(str)) {
					vr.setValue(i, str.trim());
				}

				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_PARTNO: // part number
				str = fan.getPartNumber();
				if (!OpsCenterHarvesterUtil.is_empty(str)) {
					vr.setValue(i, str.trim());
				}

				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_SERIALNO: // serial number
				str = fan.getSerialNumber();
				if (!OpsCenterHarvesterUtil.is_empty(str)) {
					vr.setValue(i, str.trim());
				}

				break;
			}
		} catch (Exception e) {
			slog.error(OC_RETRIEVAL_ERROR + e); 
		}
	}

	public int fetch(Server scmServer, MetricResult metricResult,
			Vector columnVector, String fruType) {
		int totalRows = 0;
		
		try {
			FanInfoSet fis = scmServer.getFanSet();
			if (fis != null) {
				FanInfo fan[] = fis.getValues();
				if (fan != null) {
					for ( int i = 0; i < fan.length; ++i) {

						// Fans that are null or nameless are passed over without a row or a count.
						if ((fan[i] != null)
								&& (fan[i].getName() != null)) {
							++totalRows;
							ValueRow vr = metricResult.addValueRow();

							// Value index j follows the column order of columnVector, so each
							// value lands at its column's position.
							for ( int j = 0; j < columnVector.size(); ++j) {

								String colName = ((ColumnDescriptor) columnVector
										.elementAt(j)).getColumnName();

								Integer colNum;
								// The map is keyed by upper-cased column names; a key in another
								// case would never be found.
								if ( (colNum = Metric_ECM_HW_COMPONENT.OCM_to_oc_map
										.get(colName.toUpperCase()) ) != null) {
									int cNum = colNum.intValue();
									populate_fan(cNum, vr, j, fan[i], fruType);
								}
							}

						}
					}
				}

			} // if(fis != null
		} catch (Exception e) {
			slog.error(OC_RETRIEVAL_ERROR + e); 
		}
		// totalRows counts the rows added before any failure, and those rows are kept.
		return totalRows;
	}

}
