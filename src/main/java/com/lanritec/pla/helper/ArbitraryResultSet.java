/*
 * Copies a JDBC ResultSet into memory so its data can be read after the connection is gone.
 * consume reads the column labels into a list and each row into a map keyed by those names.
 * Timestamp columns are stored as java.util.Date and all other columns as strings. The accessors
 * look up a value by zero-based row index and column name. When there are no rows, or a value is
 * missing, they fall back to "", null or zero. The private constructor means instances come only
 * from consume.
 */
package com.lanritec.pla.helper;

import org.apache.log4j.Logger;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ArbitraryResultSet class represents a JDBC result set, so that we are not dependent on an open DB connection.
 */
public class ArbitraryResultSet
{
	private static final Logger          oLog    = Logger.getLogger(ArbitraryResultSet.class);
	/**
	 * Zero-based, so entry i holds the name of JDBC column i+1.
	 */
	private List                         columns = new ArrayList();
	/**
	 * Each entry is a Map from column name to a value, either a String or a Date.
	 */
	private List                         rows    = new ArrayList();

	/*--------------------------------------------------------------------*/
	private ArbitraryResultSet()
	{

	}

	/*--------------------------------------------------------------------*/
	public void addRow(Map m)
	{
		rows.add(m);
	}

	/*--------------------------------------------------------------------*/
	public void addColumnName(String aColName)
	{
		columns.add(aColName);
	}

	/*--------------------------------------------------------------------*/
	public String getColumnName(int aIndex)
	{
		return (String)columns.get(aIndex);
	}

	/*--------------------------------------------------------------------*/
	public int getColumnCount()
	{
		return columns.size();
	}

	/*--------------------------------------------------------------------*/
	public int getResultCount()
	{
		return rows.size();
	}

	/*--------------------------------------------------------------------*/
	public String getResultValue(int aRowIndex, String aColName)
	{
		Map                                  m;
		Object                               result = null;

		// With no rows any index returns "". Once rows exist, an index outside them throws from
		// List.get.
		if (rows.size() <= 0)
		{
			return "";
		}

		m = (Map)rows.get(aRowIndex);

		if (m == null)
		{
			// a null row yields no value
		}
		else
		{
			result = m.get(aColName);
		}

		// Date values come back through their own toString, and a null value comes back as "".
		return (result == null ? "" : result.toString());
	}
	
	/*--------------------------------------------------------------------*/
	public Object getResultValueAsObject(int aRowIndex, String aColName)
	{
		Map                                  m;
		Object                               result = null;

		if (rows.size() <= 0)
		{
			return null;
		}

		m = (Map)rows.get(aRowIndex);

		if (m == null)
		{
			// a null row yields no value
		}
		else
		{
			result = m.get(aColName);
		}

		return result;
	}

	/*--------------------------------------------------------------------*/
	public int getResultValueAsInt(int aRowIndex, String aColName)
	{
		Map                               m;
		int                               result = 0;

		if (rows.size() <= 0)
		{
			return 0;
		}

		m = (Map)rows.get(aRowIndex);

		if (m == null)
		{
			// a null row yields no value
		}
		else
		{
			// The cast assumes a non-timestamp column, whose values are stored as strings.
			// Timestamp columns hold Date objects.
			String                        sResult = (String)m.get(aColName);

			try
			{
				// A null or non-numeric value throws NumberFormatException, which is logged and
				// gives 0. For example "12" gives 12, while "12.5" gives 0.
				result = Integer.parseInt(sResult);
			}
			catch (NumberFormatException nfe)
			{
				oLog.error("Unable to parse integer '" + sResult + "' -- using 0.");
			}
		}

		return result;
	}

	/*--------------------------------------------------------------------*/
	public double getResultValueAsDouble(int aRowIndex, String aColName)
	{
		Map                               m;
		double                            result = 0.0;

		if (rows.size() <= 0)
		{
			return 0.0D;
		}

		m = (Map)rows.get(aRowIndex);

		if (m == null)
		{
			// a null row yields no value
		}
		else
		{
			String                        sResult = (String)m.get(aColName);

			// A null value returns 0.0 at once without logging, unlike the int accessor.
			if (sResult == null)
			{
				return 0.0D;
			}

			try
			{
				result = Double.parseDouble(sResult);
			}
			catch (NumberFormatException nfe)
			{
				oLog.error("Unable to parse double '".concat(sResult).concat("' -- using 0."));
			}
		}

		return result;
	}

	/*--------------------------------------------------------------------*/
	public static ArbitraryResultSet consume(ResultSet aResultSet)
	{
		ArbitraryResultSet                   result;
		ResultSetMetaData                    metadata;
		int                                  i;
		int                                  sqlDataType;
		int                                  colCount;
		String                               name, label, colName;
		Timestamp                            t;
		Date                                 d;

		// A null ResultSet gives an empty instance with no columns and no rows.
		if (aResultSet == null)
		{
			return new ArbitraryResultSet();
		}

		result = new ArbitraryResultSet();

		try
		{
			metadata = aResultSet.getMetaData();
			colCount = metadata.getColumnCount();

			// get the column names
			for (i = 0; i < colCount; i++)
			{
				//try to make nice column names
				label   = metadata.getColumnLabel(i+1);
				name    = metadata.getColumnName(i+1);
				colName = (label == null ? name : label);
				// The label is preferred over the column name. When both are null, a one-based
				// placeholder is used: the third such column becomes "col3".
				colName = (colName == null ? "col".concat(Integer.toString(i+1)) : colName);
				result.addColumnName(colName);
			}

			// get the row values
			while (aResultSet.next())
			{
				// Sized to the column count, since each column puts one entry.
				Map                           m = new HashMap(colCount);

				for (i = 0; i < colCount; i++)
				{
					sqlDataType = metadata.getColumnType(i+1);

					if (sqlDataType == Types.TIMESTAMP)
					{
						t = aResultSet.getTimestamp(i+1);

						if (t != null)
						{
							d = new java.util.Date(t.getTime());
						}
						else
						{
							d = null;
						}

						// Keys come from the stored names, so two columns with the same name share
						// a key and the later column's value is kept.
						m.put(result.getColumnName(i), d);
					}
					else
					{
						//  by default, we will process the column first as a string.
						m.put(result.getColumnName(i), aResultSet.getString(i+1));
					}
				}

				result.addRow(m);
			}
			// as we add the rows, we don't close the recordset here.  Instead it's assumed that
			// the caller will close ResultSet.

		}
		catch (Exception e)
		{
			// Any failure while reading is printed, and the columns and rows read so far are still
			// returned.
			e.printStackTrace();
		}

		return result;
	}

	/*--------------------------------------------------------------------*/
	public String toString()
	{
		// Writes a header line of names, then one line per row. Every value is followed by a
		// comma, including the last, and values are not quoted.
		StringBuffer                         sb = new StringBuffer(1024);
		int                                  j, i;

		//print the column headings
		for (i = 0; i < getColumnCount(); i++)
		{
			sb.append(getColumnName(i));
			sb.append(",");
		}
		sb.append("\n");

		// print the data
		for (j = 0; j < getResultCount(); j++)
		{
			for (i = 0; i < getColumnCount(); i++)
			{
				sb.append(getResultValue(j, getColumnName(i)));
				sb.append(",");
			}
			sb.append("\n");
		}

		return sb.toString();
	}
}
