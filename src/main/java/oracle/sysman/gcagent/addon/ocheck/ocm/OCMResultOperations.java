package oracle.sysman.gcagent.addon.ocheck.ocm;

import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.MetricValue;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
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
			MetricValue mvw = new MetricValue(0.0f);

			ValueRow vr1t = new ValueRow(2);
			vr1t.setValue(0, mvs);
			vr1t.setValue(1, mvw);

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
		MetricValue mvw = new MetricValue(2.0f);
		MetricValue mvx = new MetricValue("ERROR");
		MetricValue mvy = new MetricValue(String.valueOf(exitVal));
		MetricValue mvz = new MetricValue((instName));
		MetricValue mvr = new MetricValue((eMessage));

		vr1.setValue(0, mvs);
		vr1.setValue(1, mvw);
		vr1.setValue(2, mvx);
		vr1.setValue(3, mvy);
		vr1.setValue(4, mvz);
		vr1.setValue(5, mvr);
		// also add the error row to MetricResult
		mRes.addValueRow(vr1);
	}
}
