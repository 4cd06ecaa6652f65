/*
 * Turns the CPUs of one Ops Center server into rows of the hardware component metric. fetch walks
 * the server's CPU set and adds one value row per CPU that has a name. For each requested column
 * it looks up the column's number in Metric_ECM_HW_COMPONENT.OCM_to_oc_map, and populate_cpu fills
 * that column from the CPU. Columns with no entry in the map are left unset, and failures are
 * logged instead of thrown.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.domain.types.CpuInfo;
import com.sun.hss.domain.types.CpuInfoSet;
import com.sun.hss.type.server.Server;

import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;

import org.apache.log4j.Category;

/**
 * The code executed to populate ECM_HW_COMPONENT from OpsCenter Data
 */

public class FRU_CPU implements FRUFetcher { 
	// ---------------------------------------------------------------------
	//    Data Members
	// ---------------------------------------------------------------------
	/**
	 * Log4j Logger
	 */
	private static final Category slog = Category
			.getInstance(FRU_CPU.class.getName());

	/**
	 * OpsCenter Retrieval Error String
	 */
	private static final String OC_RETRIEVAL_ERROR = "Error retrieving CPU component data from Ops Center";

	/**
	 * Fills value i of the row from the CPU field chosen by cNum. The name is skipped only when
	 * null, while manufacturer, part and serial number are skipped when is_empty says so; kept
	 * values are trimmed. An exception is logged here, so fetch goes on with the next column.
	 */
	private static void populate_cpu(int cNum, ValueRow vr, int i, CpuInfo cpu, String fruType) {
		try {
			String str;

			switch (cNum) {
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_NAME: // name
				str = cpu.getName();
				if (str != null)	{
					vr.setValue(i, str.trim());
				}
							
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_TYPE: // FRU type
				vr.setValue(i, fruType);
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_MANUFACTURER: // manufacturer
				str = cpu.getManufacturer();
				if (!OpsCenterHarvesterUtil.is_empty(str)) {
					vr.setValue(i, str.trim());
				}

				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_PARTNO: // part number
				str = cpu.getPartNumber();
				if (!OpsCenterHarvesterUtil.is_empty(str)) {
					vr.setValue(i, str.trim());
				}

				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_SERIALNO: // serial number
				str = cpu.getSerialNumber();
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
			CpuInfoSet cis = scmServer.getCpuInfos();
			if (cis != null) {
				CpuInfo cpu[] = cis.getValues();
				if (cpu != null) {
					for ( int i = 0; i < cpu.length; ++i) {

						// A null CPU, or one without a name, gets no row and is not counted.
						if ((cpu[i] != null)
								&& (cpu[i].getName() != null)) {
							++totalRows;
							ValueRow vr = metricResult.addValueRow();

							// j is both the column's position in columnVector and the value index
							// in the row, so unmapped columns leave gaps at their own positions.
							for ( int j = 0; j < columnVector.size(); ++j) {

								String colName = ((ColumnDescriptor) columnVector
										.elementAt(j)).getColumnName();

								Integer colNum;
								// The name is upper-cased before the lookup, so only upper-case
								// map keys can match.
								if ( (colNum = Metric_ECM_HW_COMPONENT.OCM_to_oc_map
										.get(colName.toUpperCase()) ) != null) {
									int cNum = colNum.intValue();
									populate_cpu(cNum, vr, j, cpu[i], fruType);
								}
							}

						}
					}
				}

			} // if(cis != null
		} catch (Exception e) {
			slog.error(OC_RETRIEVAL_ERROR + e); 
		}
		// After a failure partway, the rows already added stay in metricResult and their count is
		// returned.
		return totalRows;
	}

}
