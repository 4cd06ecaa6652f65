/*
 * Produces one MetricResult row for each named power supply of an OpsCenter Server. fetch reads
 * the server's PowerSupplyInfoSet and adds a ValueRow per supply that has a name. Every column of
 * columnVector is resolved to a metric code, and populate_power_supply writes the matching cell.
 * Cells follow the column order of columnVector, and fruType is written as passed.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.domain.types.PowerSupplyInfo;
import com.sun.hss.domain.types.PowerSupplyInfoSet;
import com.sun.hss.type.server.Server;

import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;

import org.apache.log4j.Category;

/**
 * The code executed to populate ECM_HW_COMPONENT from OpsCenter Data
 */

public class FRU_Power_Supply implements FRUFetcher { 
	// ---------------------------------------------------------------------
	//    Data Members
	// ---------------------------------------------------------------------
	/**
	 * Log4j Logger
	 */
	private static final Category slog = Category
			.getInstance(FRU_Power_Supply.class.getName());

	/**
	 * OpsCenter Retrieval Error String
	 */
	private static final String OC_RETRIEVAL_ERROR = "Error retrieving Power Supply component data from Ops Center";

	/**
	 * Stores one field of supply pwr into cell i of vr, selected by cNum; size and other codes
	 * without a case leave the cell empty. Exceptions are logged and swallowed, so the other
	 * columns are still filled.
	 */
	private static void populate_power_supply(int cNum, ValueRow vr, int i, PowerSupplyInfo pwr, String fruType) {
		try {
			String str;

			switch (cNum) {
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_NAME: // name
				str = pwr.getName();
				// The name is only null-checked; a blank name is written trimmed to "".
				if (str != null)	{
					vr.setValue(i, str.trim());
				}
							
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_TYPE: // FRU type
				vr.setValue(i, fruType);
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_MANUFACTURER: // manufacturer
				str = pwr.getManufacturer();
				if (!OpsCenterHarvesterUtil.is_empty(str)) {
					vr.setValue(i, str.trim());
				}

				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_PARTNO: // part number
				str = pwr.getPartNumber();
				if (!OpsCenterHarvesterUtil.is_empty(str)) {
					vr.setValue(i, str.trim());
				}

				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_SERIALNO: // serial number
				str = pwr.getSerialNumber();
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
	 * Returns the number of rows appended, or 0 for a null set or array. An exception escaping the
	 * loops is logged and the count reached so far is returned, while rows already added, the last
	 * possibly half filled, remain in metricResult.
	 */
	public int fetch(Server scmServer, MetricResult metricResult,
			Vector columnVector, String fruType) {
		int totalRows = 0;
		
		try {
			PowerSupplyInfoSet psis = scmServer.getPowerSupplySet();
			if (psis != null) {
				PowerSupplyInfo power_supply[] = psis.getValues();
				if (power_supply != null) {
					for ( int i = 0; i < power_supply.length; ++i) {

						// Null or unnamed supplies are skipped, so totalRows equals the rows
						// added.
						if ((power_supply[i] != null)
								&& (power_supply[i].getName() != null)) {
							++totalRows;
							ValueRow vr = metricResult.addValueRow();

							for ( int j = 0; j < columnVector.size(); ++j) {

								String colName = ((ColumnDescriptor) columnVector
										.elementAt(j)).getColumnName();

								Integer colNum;
								// Columns are looked up by upper-cased name; any column without a
								// map entry gets no value.
								if ( (colNum = Metric_ECM_HW_COMPONENT.OCM_to_oc_map
										.get(colName.toUpperCase()) ) != null) {
									int cNum = colNum.intValue();
									populate_power_supply(cNum, vr, j, power_supply[i], fruType);
								}
							}

						}
					}
				}

			} // if(psis != null
		} catch (Exception e) {
			slog.error(OC_RETRIEVAL_ERROR + e); 
		}
		return totalRows;
	}

}
