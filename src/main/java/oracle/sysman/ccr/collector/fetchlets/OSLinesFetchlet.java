/*
 * Turns command output into rows: getFromString splits the text with getLines and stores each line
 * starting with the startsWith prefix, minus that prefix, as column 0 of a new row; with no prefix
 * every line matches.
 */
package oracle.sysman.ccr.collector.fetchlets;

import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.sysman.ccr.common.logging.Logger;

public class OSLinesFetchlet extends OSFetchlet {
	static Logger s_log = Logger
			.getInstance(oracle.sysman.ccr.collector.fetchlets.OSLinesFetchlet.class);

	static final String STARTSWITH_NAME = "startsWith";

	protected MetricResult getFromString(String conts, Properties args)
			throws Exception {
		String[] lines = null;
		MetricResult m = null;
		String start = args.getProperty(STARTSWITH_NAME);

		if (start == null)
			start = "";

		lines = getLines(conts);
		m = new MetricResult();

		for (int i = 0; i < lines.length; i++)
			if (lines[i].startsWith(start)) {
				lines[i] = lines[i].substring(start.length());

				ValueRow vr = m.addValueRow();

				vr.setValue(0, lines[i]);
			}

		return m;
	}

	/**
	 * Every line.separator character splits, so empty lines vanish; the result is sorted, so rows
	 * follow string order, not output order.
	 */
	protected String[] getLines(String conts) {
		String delims = System.getProperty("line.separator");

		StringTokenizer tz = new StringTokenizer(conts, delims);

		int numToks = tz.countTokens();
		String[] toks = new String[numToks];

		int i = 0;
		while (tz.hasMoreTokens()) {
			toks[i] = tz.nextToken();
			i++;
		}

		Arrays.sort(toks);

		return toks;
	}

	@Override
	public MetricResult getMetric(final Properties inputArgs) throws FetchletException {
	    // Lookups fall back to inputArgs as defaults.
	    return super.getMetric((new Properties(inputArgs)));
	}
}
