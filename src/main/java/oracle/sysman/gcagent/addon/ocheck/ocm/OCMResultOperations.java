/*
 * Builds rows for the final OCheck metric result. addDataRows copies data rows from a check's raw
 * result, and addExceptionRow adds one error row describing a failed check. Both put the
 * diagnostic name and a row type at the positions OCheckMetric defines, so every row of the final
 * result can be traced to its check and told apart as data or error.
 */
package oracle.sysman.gcagent.addon.ocheck.ocm;

import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.MetricValue;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.OCheckMetric;
import oracle.sysman.ccr.common.logging.Logger;

public class OCMResultOperations
{
	/** Logger instance. */
	private static Logger s_log = Logger.getInstance(OCMResultOperations.class);

	@SuppressWarnings("unchecked")
	public void addDataRows(MetricResult finalMRes, MetricResult rawMRes, String diagName)
	{
		for (ValueRow rawRow : (Vector<ValueRow>) rawMRes.getValueRows())
		{
			MetricValue diagNameValue = new MetricValue(diagName);
			MetricValue typeValue = new MetricValue(OCheckMetric.TYPE_DATA);

			// Each output row takes the two prefix values first and then appends every raw value
			// in its original order after them.
			ValueRow row = new ValueRow(2);
			row.setValue(OCheckMetric.POS_DIAGNAME, diagNameValue);
			row.setValue(OCheckMetric.POS_TYPE, typeValue);

			for (int i = 0; i < rawRow.getRowSize(); i++)
			{
				row.addValue(rawRow.getMValue(i));
			}

			finalMRes.addValueRow(row);
			if (s_log.isEnabledFor(Logger.DEBUG))
			{
				// Logs only columns 1 and 2 of the raw row, for debugging.
				s_log.debug(rawRow.getValue(1) + "###VALUEROWS### " + rawRow.getValue(2));
			}
		}
	}

	public void addExceptionRow(MetricResult mRes, String diagName, int exitVal, String instName,
			String eMessage)
	{
		// The error row also fills key, value and two context slots. The key is the literal ERROR
		// and the value is the exit code as text, so exit code 2 becomes "2". Context 1 holds the
		// instance name and context 2 the message.
		ValueRow row = new ValueRow();
		MetricValue diagNameValue = new MetricValue(diagName);
		MetricValue typeValue = new MetricValue(OCheckMetric.TYPE_ERROR);
		MetricValue keyValue = new MetricValue("ERROR");
		MetricValue codeValue = new MetricValue(String.valueOf(exitVal));
		MetricValue instNameValue = new MetricValue((instName));
		MetricValue messageValue = new MetricValue((eMessage));

		row.setValue(OCheckMetric.POS_DIAGNAME, diagNameValue);
		row.setValue(OCheckMetric.POS_TYPE, typeValue);
		row.setValue(OCheckMetric.POS_KEY, keyValue);
		row.setValue(OCheckMetric.POS_VALUE, codeValue);
		row.setValue(OCheckMetric.POS_CTXT1, instNameValue);
		row.setValue(OCheckMetric.POS_CTXT2, messageValue);
		// also add the error row to MetricResult
		mRes.addValueRow(row);
	}
}
