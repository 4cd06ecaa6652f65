/*
 * Turns the hard disks reported by an OpsCenter Server into rows of a MetricResult, one row per
 * disk with a name. fetch iterates the server's HardDiskInfoSet and adds a ValueRow for each such
 * disk. It then resolves every column in columnVector to a metric code and hands that cell to
 * populate_disk. The cell index is the column's position in columnVector, and fruType is copied
 * unchanged into the type column.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.domain.types.HardDiskInfo;
import com.sun.hss.domain.types.HardDiskInfoSet;
import com.sun.hss.type.server.Server;

import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;

import org.apache.log4j.Category;

/**
 * The code executed to populate ECM_HW_COMPONENT from OpsCenter Data
 */

public class FRU_DiskDrive implements FRUFetcher { 
	// ---------------------------------------------------------------------
	//    Data Members
	// ---------------------------------------------------------------------
	/**
	 * Log4j Logger
	 */
	private static final Category slog = Category
			.getInstance(FRU_DiskDrive.class.getName());

	/**
	 * OpsCenter Retrieval Error String
	 */
	private static final String OC_RETRIEVAL_ERROR = "Error retrieving Disk Drive FRU Data from Ops Center";

	/**
	 * Writes one value from disk hd into cell i of vr, chosen by cNum; codes without a case leave
	 * the cell untouched. Exceptions are logged and swallowed here, so one failing getter does not
	 * stop the other columns of the row.
	 */
	static void populate_disk(int cNum, ValueRow vr, int i, HardDiskInfo hd, String fruType) {
		try {
			String str;
			long num;

			switch (cNum) {
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_NAME: // name
				str = hd.getName();
				// Only a null name is skipped; an empty name is written as "".
				if (str != null) {
					vr.setValue(i, str.trim()); 
				}
								
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_TYPE: // FRU type
				vr.setValue(i, fruType);
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_MANUFACTURER: // manufacturer
				str = hd.getManufacturer();
				if (!OpsCenterHarvesterUtil.is_empty(str)) {
					vr.setValue(i, str.trim());
				}

				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_SIZE: // size
				num = hd.getSizeInBytes();
				// A size of zero or below leaves the cell unset; a positive byte count is stored
				// as a long without conversion, e.g. 500107862016 stays 500107862016.
				if (num > 0l) {
					vr.setValue(i, num);
				}				
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_PARTNO: // part number
				str = hd.getPartNumber();
				if (!OpsCenterHarvesterUtil.is_empty(str)) {
					vr.setValue(i, str.trim());
				}
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_SERIALNO: // serial number
				str = hd.getSerialNumber();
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
	 * Yields the number of rows appended; it is 0 when the set or its array is null. An exception
	 * escaping the loop is logged, the count so far is returned, and rows already added, the last
	 * perhaps partly filled, remain in metricResult.
	 */
	public int fetch(Server scmServer, MetricResult metricResult,
			Vector columnVector, String fruType) {
		int totalRows = 0;

		try {
			HardDiskInfoSet hds = scmServer.getHardDiskSet();

			if (hds != null) {
				HardDiskInfo disk[] = hds.getValues();
				if (disk != null) {
					for ( int i = 0; i < disk.length; ++i) {
						// Disks that are null or unnamed get no row and are not counted.
						if ((disk[i] != null) && (disk[i].getName() != null)) {
							++totalRows;
							ValueRow vr = metricResult.addValueRow();

							for ( int j = 0; j < columnVector.size(); ++j) {
								String colName = ((ColumnDescriptor) columnVector
										.elementAt(j)).getColumnName();
								Integer colNum;
								// Lookup uses the upper-cased column name; unmapped columns are
								// left empty.
								if ( (colNum = Metric_ECM_HW_COMPONENT.OCM_to_oc_map
										.get(colName.toUpperCase()) ) != null) {
									int cNum = colNum.intValue();
									populate_disk(cNum, vr, j, disk[i], fruType);
								}
							}

						}
					}
				}
			} // if(hds != null
		} catch (Exception e) {
			slog.error(OC_RETRIEVAL_ERROR + e); 
		}
		return totalRows;
	}

}
