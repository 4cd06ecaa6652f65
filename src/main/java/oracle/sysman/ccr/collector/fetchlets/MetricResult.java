package oracle.sysman.ccr.collector.fetchlets;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * The class for the returned data from a fetchlet execution. A metric result
 * holds either a single value or rows of values.
 */
public class MetricResult implements Serializable
{
	private static final long serialVersionUID = -2851588453520926374L;

	static final String TAGNAME = "MetricResult";

	private static final String ATTR_TYPE = "TYPE";

	private static final String ATTR_DATE = "DATE";

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The date formatter for timestamps in DATE_FORMAT.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat(
		DATE_FORMAT);

	private int m_typeId;

	private long m_computeTime;

	private Date m_computeDate = null;

	private MetricValue m_value = null;

	private Vector m_valueRows = null;

	private static DecimalFormat s_df = null;
	static
	{
		// Locale.US gives '.' as the decimal separator; with at most two fraction digits and no
		// grouping, 1234.567 formats as 1234.57.
		NumberFormat nf = NumberFormat
			.getInstance(Locale.US); // NumberFormat returns
		// DecimalFormat
		if (nf != null)
		{
			s_df = (DecimalFormat) nf;
			s_df.setMaximumFractionDigits(2);
			s_df.setGroupingUsed(false);
		}
	}


	public MetricResult()
	{
		// The compute time defaults to construction time until setComputeTime changes it.
		m_computeTime = System.currentTimeMillis();
	}


	/**
	 * Add a value row with an unknown type ID
	 */
	public ValueRow addValueRow()
	{
		ValueRow row = new ValueRow();
		addValueRow(row);
		return row;
	}


	public ValueRow addValueRow(int rowSize)
	{
		ValueRow row = new ValueRow(rowSize);
		addValueRow(row);
		return row;
	}


	public void addValueRow(ValueRow r)
	{
		// The row list is created on the first add, and each row is pointed back at this result
		// before being stored.
		if (m_valueRows == null) m_valueRows = new Vector();
		r.setResult(this);
		m_valueRows.addElement(r);
	}


	/**
	 * A set single value alone decides equality; rows are compared in order only when this result
	 * has no single value.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof MetricResult)) return false;
		MetricResult other = (MetricResult) obj;
		if (m_value != null)
		{
			MetricValue otherValue = other.getValue();
			if (otherValue != null) return getValue().equals(otherValue);
			return false;
		}
		Vector rows = getValueRows();
		if (rows == null) return (other.getValueRows() == null);
		Vector orows = other.getValueRows();
		if (orows == null) return false;

		int siz = rows.size();
		if (siz != orows.size()) return false;
		int i = 0;
		while (i < siz)
		{
			Object a = rows.elementAt(i);
			if (a == null)
			{
				if (orows.elementAt(i) != null) return false;
			}
			else if (!a.equals(orows.elementAt(i)))
				return false;
			i++;
		}
		return true;
	}


	public Date getComputeDate()
	{
		// m_computeDate is never assigned in this class, so a new Date is built from m_computeTime
		// on each call.
		if (m_computeDate != null) return m_computeDate;
		return new Date(m_computeTime);
	}


	/**
	 * compute time in milliseconds; getComputeDate returns it as a date
	 */
	public long getComputeTime()
	{
		return m_computeTime;
	}


	public int getTypeId()
	{
		return m_typeId;
	}


	/**
	 * get the single value; if none was set, take the first value of
	 * the first row
	 */
	public MetricValue getValue()
	{
		// Caches the first value of the first row in m_value, so a later setValueRows does not
		// change what this returns.
		if ((m_value == null) && (m_valueRows != null) && (m_valueRows.size() > 0)
			&& (((ValueRow) m_valueRows.firstElement()).getValues().size() > 0))
			m_value = (MetricValue) (((ValueRow) m_valueRows.firstElement()).getValues()
				.firstElement());
		return m_value;
	}


	/**
	 * get multi-row values
	 */
	public Vector getValueRows()
	{
		return m_valueRows;
	}


	/**
	 * set compute time in milliseconds
	 */
	public void setComputeTime(long t)
	{
		m_computeTime = t;
	}


	/**
	 * setValueRows does not link rows to this result; call this afterwards to set each row's back
	 * pointer.
	 */
	public void setRsltPointers()
	{
		int rowCount = (m_valueRows == null) ? 0 : m_valueRows.size();
		for (int i = 0; i < rowCount; i++)
		{
			((ValueRow) m_valueRows.elementAt(i)).setResult(this);
		}
	}


	public void setTypeId(int typeId)
	{
		m_typeId = typeId;
	}


	/**
	 * set the single value
	 */
	public void setValue(MetricValue value)
	{
		m_value = value;
	}


	/**
	 * set value rows
	 */
	public void setValueRows(Vector rows)
	{
		// A null argument is ignored, so existing rows cannot be cleared this way.
		if (rows != null) m_valueRows = rows;
	}
}
