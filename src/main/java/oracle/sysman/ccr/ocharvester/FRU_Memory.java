/*
 * Reports each named memory module of an OpsCenter Server as one MetricResult row. fetch takes the
 * server's MemoryInfoSet and adds a ValueRow per module that has a name. It maps every column of
 * columnVector to a metric code and lets populate_memory fill that cell. The cell index equals the
 * column's position in columnVector, and fruType is copied into the type column as given.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.domain.types.MemoryInfo;
import com.sun.hss.domain.types.MemoryInfoSet;
import com.sun.hss.type.server.Server;

import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;

import org.apache.log4j.Category;

/**
 * The code executed to populate ECM_HW_COMPONENT from OpsCenter Data
 */

public class FRU_Memory implements FRUFetcher { 
	// ---------------------------------------------------------------------
	//    Data Members
	// ---------------------------------------------------------------------
	/**
	 * Log4j Logger
	 */
	private static final Category slog = Category
			.getInstance(FRU_Memory.class.getName());

	/**
	 * OpsCenter Retrieval Error String
	 */
	private static final String OC_RETRIEVAL_ERROR = "Error retrieving Memory component data from Ops Center";

	/**
	 * Fills cell i of vr from module mi according to cNum; codes with no case leave the cell
	 * unset. A thrown exception is logged and swallowed so the rest of the row is still populated.
	 */
	static void populate_memory(int cNum, ValueRow vr, int i, MemoryInfo mi, String fruType) {
		try {
			String str;
			long num;

			switch (cNum) {
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_NAME: // name
				str = mi.getName();
				// Only null is rejected for the name; an empty name is stored as "".
				if (str != null)
					vr.setValue(i, str.trim()); 				
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_TYPE: // FRU type
				vr.setValue(i, fruType);
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_MANUFACTURER: // manufacturer
				str = mi.getManufacturer();
				if (!OpsCenterHarvesterUtil.is_empty(str)) 
					vr.setValue(i, str.trim());

				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_SIZE: // size
				num = mi.getSize();
				// Non-positive sizes leave the cell unset. Integer division truncates: 17179869184
				// becomes 2147483648, and 12 becomes 1.
				if (num > 0) {
					/* convert from bits to bytes */
					num = num / 8;
					vr.setValue(i, num);
				}				
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_PARTNO: // part number
				str = mi.getPartNumber();
				if (!OpsCenterHarvesterUtil.is_empty(str)) 
					vr.setValue(i, str.trim());

				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_SERIALNO: // serial number
				str = mi.getSerialNumber();
				if (!OpsCenterHarvesterUtil.is_empty(str))
					vr.setValue(i, str.trim());

				break;
			} // switch(cNum)
		} catch (Exception e) {
			slog.error(OC_RETRIEVAL_ERROR + e); 
		}
	}

	/**
	 * Returns how many rows were appended, 0 if the set or its array is null. If an exception
	 * leaves the loop it is logged and the count so far is returned; rows already added stay, and
	 * the last may be partly filled.
	 */
	public int fetch(Server scmServer, MetricResult metricResult,
			Vector columnVector, String fruType) {

		int totalRows = 0;

		try {
			MemoryInfoSet mi = scmServer.getMemoryInfos();
			if (mi != null) {

				MemoryInfo minfo[] = mi.getValues();
				if (minfo != null) {

					for ( int i = 0; i < minfo.length; ++i) {
						// Null or unnamed modules produce no row and are not counted.
						if (minfo[i] != null && (minfo[i].getName() != null)) {
							++totalRows;
							ValueRow vr = metricResult.addValueRow();

							for ( int j = 0; j < columnVector.size(); ++j) {

								String colName = ((ColumnDescriptor) columnVector
										.elementAt(j)).getColumnName();

								Integer colNum;
								// The upper-cased column name is the lookup key; an unmapped
								// column is left empty.
								if ( (colNum = Metric_ECM_HW_COMPONENT.OCM_to_oc_map
										.get(colName.toUpperCase()) ) != null) {
									int cNum = colNum.intValue();
									populate_memory(cNum, vr, j, minfo[i], fruType);

								}
							}

						}
					}
				}

			} // if(mi != null
		} catch (Exception e) {
			slog.error(OC_RETRIEVAL_ERROR + e); 
		}
		return totalRows;
	}

}
