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
	public void addDataRows(MetricResult finalMRes, MetricResult rawMRes, String setDataLine)
	{
		for (ValueRow vr1 : (Vector<ValueRow>) rawMRes.getValueRows())
		{
			MetricValue mvs = new MetricValue(setDataLine);
			MetricValue mvw = new MetricValue(OCheckMetric.TYPE_DATA);

			ValueRow vr1t = new ValueRow(2);
			vr1t.setValue(OCheckMetric.POS_DIAGNAME, mvs);
			vr1t.setValue(OCheckMetric.POS_TYPE, mvw);

			for (int i = 0; i < vr1.getRowSize(); i++)
			{
				vr1t.addValue(vr1.getMValue(i));
			}

			finalMRes.addValueRow(vr1t);
			if (s_log.isEnabledFor(Logger.DEBUG))
			{
				s_log.debug(vr1.getValue(1) + "###VALUEROWS### " + vr1.getValue(2));
			}
		}
	}

	public void addExceptionRow(MetricResult mRes, String setName, int exitVal, String instName,
			String eMessage)
	{
		ValueRow vr1 = new ValueRow();
		MetricValue mvs = new MetricValue(setName);
		MetricValue mvw = new MetricValue(OCheckMetric.TYPE_ERROR);
		MetricValue mvx = new MetricValue("ERROR");
		MetricValue mvy = new MetricValue(String.valueOf(exitVal));
		MetricValue mvz = new MetricValue((instName));
		MetricValue mvr = new MetricValue((eMessage));

		vr1.setValue(OCheckMetric.POS_DIAGNAME, mvs);
		vr1.setValue(OCheckMetric.POS_TYPE, mvw);
		vr1.setValue(OCheckMetric.POS_KEY, mvx);
		vr1.setValue(OCheckMetric.POS_VALUE, mvy);
		vr1.setValue(OCheckMetric.POS_CTXT1, mvz);
		vr1.setValue(OCheckMetric.POS_CTXT2, mvr);
		// also add the error row to MetricResult
		mRes.addValueRow(vr1);
	}
}
