/*
 * Copies the boards of an OpsCenter Server into rows of a MetricResult, one row for each board
 * that has a name. fetch walks the server's BoardInfoSet and adds a ValueRow per named board. For
 * each requested column it maps the column name to a metric code and lets populate_board fill that
 * cell. Cell positions in the row follow the order of columnVector, and the caller's fruType is
 * written verbatim into the type column.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.domain.types.BoardInfo;
import com.sun.hss.domain.types.BoardInfoSet;
import com.sun.hss.type.server.Server;

import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;

import org.apache.log4j.Category;

/**
 * The code executed to populate ECM_HW_COMPONENT from OpsCenter Data
 */

public class FRU_Board implements FRUFetcher { 
	// ---------------------------------------------------------------------
	//    Data Members
	// ---------------------------------------------------------------------
	/**
	 * Log4j Logger
	 */
	private static final Category slog = Category
			.getInstance(FRU_Board.class.getName());

	/**
	 * OpsCenter Retrieval Error String
	 */
	private static final String OC_RETRIEVAL_ERROR = "Error retrieving FRU Board Data from Ops Center";

	/**
	 * Fills cell i of vr from board b according to cNum; a code with no case here, such as size,
	 * leaves the cell unset. Any exception is logged and swallowed, so a failing getter blanks
	 * only this cell and the remaining columns are still filled.
	 */
	private static void populate_board(int cNum, ValueRow vr, int i, BoardInfo b, String fruType) {
		try {
			String str;

			switch (cNum) {
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_NAME: // name
				str = b.getName();
				// Name is only null-checked, unlike the other text fields, so a blank name is
				// still written, trimmed to "".
				if (str != null)	{
					vr.setValue(i, str.trim());
				}
				
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_TYPE: // FRU type
				vr.setValue(i, fruType);
				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_MANUFACTURER: // manufacturer
				str = b.getManufacturer();
				if (!OpsCenterHarvesterUtil.is_empty(str)) {
					vr.setValue(i, str.trim());
				}

				break;

			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_PARTNO: // part number
				str = b.getPartNumber();
				if (!OpsCenterHarvesterUtil.is_empty(str)) {
					vr.setValue(i, str.trim());
				}

				break;
			case Metric_ECM_HW_COMPONENT.OC_METRIC_FRU_SERIALNO: // serial number
				str = b.getSerialNumber();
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
	 * Returns how many rows were added to metricResult; a null set or array gives 0. If an
	 * exception escapes the loops it is logged, the rows added so far stay in the result, the last
	 * one possibly half filled, and their count is returned.
	 */
	public int fetch(Server scmServer, MetricResult metricResult,
			Vector columnVector, String fruType) {
	  int totalRows = 0;
	  try {
		  BoardInfoSet bis = scmServer.getBoardInfoSet();
		  if (bis != null) {
			  BoardInfo board[] = bis.getValues();
			  if (board != null) {
				  for ( int i = 0; i < board.length; ++i) {
					  // Null entries and unnamed boards get no row, so totalRows matches the rows
					  // this call added.
					  if ((board[i] != null) && (board[i].getName() != null)) {
						  ++totalRows;
						  ValueRow vr = metricResult.addValueRow();

						  for ( int j = 0; j < columnVector.size(); ++j) {
							  String colName = ((ColumnDescriptor) columnVector
									.elementAt(j)).getColumnName();
							  Integer colNum;
							  // The column name is upper-cased before lookup; a column with no map
							  // entry stays empty in the row.
							  if ( (colNum = Metric_ECM_HW_COMPONENT.OCM_to_oc_map
									.get(colName.toUpperCase()) ) != null) {
								  int cNum = colNum.intValue();
								  populate_board(cNum, vr, j, board[i], fruType);
							  }
						  }

					  }
				  }
			  }
		  } // if(bis != null
	  } catch (Exception e) {
		  slog.error(OC_RETRIEVAL_ERROR + e); 
	  }
	  return totalRows;
	}
}
