/*
 * Holds the criteria for an alert query and turns them into SQL text. Criteria come in through
 * bean setters, and the two string-time setters parse their text into the start and end Dates.
 * constructWhereClauseAndParams and constructWhereClauseOnly test the same criteria in the same
 * order and join them with " and ". They skip null or empty strings, null dates and an interaction
 * of zero or less. The first returns "?" placeholders with their values, and the second writes the
 * values inline. constructOrderByClause adds the sort column and direction only when they pass
 * pattern checks. Subclasses supply refresh, which returns a Stripes Resolution.
 */
package com.lanritec.pla.helper;

import org.apache.log4j.Logger;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sourceforge.stripes.action.Resolution;

/**
 * Abstract class to support common Alert* filtering and report generation functions
 */
public abstract class AlertFilter
{
	/**
	 * Used only by the string-time setters to log text that fails to parse.
	 */
	private static final Logger              oLog = Logger.getLogger(AlertFilter.class);
	protected String                         userID;
	protected String                         reqID;
	protected String                         category;
	protected Date                           startTime;
	protected Date                           endTime;
	protected String                         startTimeAsString;
	protected String                         endTimeAsString;
	/**
	 * A value of zero or less adds no Interaction condition to either where builder.
	 */
	protected int                            interaction;
	protected String                         orderBy;
	protected String                         sortDirection;
	/**
	 * Text given to setStartTimeAsString and setEndTimeAsString must match this pattern of date,
	 * time with milliseconds and a zone. Each filter object has its own instance.
	 */
	private SimpleDateFormat                 mdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");

	/*--------------------------------------------------------------------*/
	public AlertFilter()
	{

	}

	/*--------------------------------------------------------------------*/
	public Date getEndDateTime()
	{
		return endTime;
	}

	/*--------------------------------------------------------------------*/
	public int getInteraction()
	{
		return interaction;
	}

	/*--------------------------------------------------------------------*/
	public String getRequestorID()
	{
		return reqID;
	}

	/*--------------------------------------------------------------------*/
	public Date getStartDateTime()
	{
		return startTime;
	}

	/*--------------------------------------------------------------------*/
	public String getUserID()
	{
		return userID;
	}

	/*--------------------------------------------------------------------*/
	public void setEndDateTime(Date aEndDateTime)
	{
		endTime = aEndDateTime;
	}

	/*--------------------------------------------------------------------*/
	public void setInteraction(int aInteractionID)
	{
		interaction = aInteractionID;
	}

	/*--------------------------------------------------------------------*/
	public void setRequestorID(String aRequestorID)
	{
		reqID = aRequestorID;
	}

	/*--------------------------------------------------------------------*/
	public void setStartDateTime(Date aStartDateTime)
	{
		startTime = aStartDateTime;
	}

	/*--------------------------------------------------------------------*/
	public void setUserID(String aUserID)
	{
		userID = aUserID;
	}

	/*--------------------------------------------------------------------*/
	protected String constructOrderByClause()
	{
		// For example, orderBy "Category" with sortDirection "DESC" gives "Category DESC", while
		// orderBy "Category; x" gives "" because it fails the word-only check.
		StringBuffer                         sb = new StringBuffer(64);

		// only a column name and asc or desc go into the clause
		if (orderBy == null || orderBy.matches("\\w+") == false)
		{
			// do nothing
		}
		else
		{
			sb.append(orderBy);

			// The match ignores case and must cover the whole value. "Desc" passes, but
			// "descending" fails and leaves only the column name.
			if (sortDirection == null || sortDirection.matches("(?i)asc|desc") == false)
			{
				// do nothing
			}
			else
			{
				sb.append(" ");
				sb.append(sortDirection);
			}
		}

		// Returns "" when there is no usable column, so the caller decides whether to emit ORDER
		// BY at all.
		return sb.toString();
	}

	/*--------------------------------------------------------------------*/
	protected List constructWhereClauseAndParams()
	{
		// Index 0 of the returned list is the condition text, without the WHERE keyword. The bind
		// values follow in placeholder order.
		List                                 preparedValues = new ArrayList();
		StringBuffer                         sb             = new StringBuffer();

		if (userID == null || userID.equals("") == true)
		{
			// do nothing
		}
		else
		{
			preparedValues.add(userID);
			sb.append("UserID = ?");
		}

		if (reqID == null || reqID.equals("") == true)
		{
			// do nothing
		}
		else
		{
			// The separator goes in only after an earlier condition, so the first condition has no
			// leading " and ".
			if (sb.length() > 0)
			{
				sb.append(" and ");
			}
			preparedValues.add(reqID);
			sb.append("RequestorID = ?");
		}

		if (category == null || category.equals("") == true)
		{
			// do nothing
		}
		else
		{
			if (sb.length() > 0)
			{
				sb.append(" and ");
			}
			preparedValues.add(category);
			sb.append("Category = ?");
		}

		if (startTime == null)
		{
			// do nothing
		}
		else
		{
			if (sb.length() > 0)
			{
				sb.append(" and ");
			}
			// The Date object is stored as is, and the caller binds it.
			preparedValues.add(startTime);
			sb.append("GeneratedDateTime >= ?");
		}

		if (endTime == null)
		{
			// do nothing
		}
		else
		{
			if (sb.length() > 0)
			{
				sb.append(" and ");
			}
			preparedValues.add(endTime);
			sb.append("GeneratedDateTime <= ?");
		}

		// Conditions are appended in a fixed order, so each value's position in the list matches
		// its "?" position in the text.
		if (interaction <= 0) // assumes interaction ids start at 1
		{
			// do nothing
		}
		else
		{
			if (sb.length() > 0)
			{
				sb.append(" and ");
			}
			// The int is boxed so it can be stored in the raw List.
			preparedValues.add(new Integer(interaction));
			sb.append("Interaction = ?");
		}

		// The text is inserted at the front once every value is known, which shifts the values to
		// indexes 1 and up. For userID "u1" and interaction 3 the list is ["UserID = ? and
		// Interaction = ?", "u1", 3]. With no criteria the list is [""].
		preparedValues.add(0, sb.toString());
		return preparedValues;
	}

	/*--------------------------------------------------------------------*/
	protected String constructWhereClauseOnly()
	{
		// Uses the same conditions, order and skip rules as constructWhereClauseAndParams but
		// writes the values into the text. Returns "" when nothing is set.
		StringBuffer                         sb = new StringBuffer();

		// single quotes in values are doubled so they stay inside the SQL literal
		if (userID == null || userID.equals("") == true)
		{
			// do nothing
		}
		else
		{
			sb.append("UserID = '");
			sb.append(userID.replace("'", "''"));
			sb.append("'");
		}

		if (reqID == null || reqID.equals("") == true)
		{
			// do nothing
		}
		else
		{
			if (sb.length() > 0)
			{
				sb.append(" and ");
			}
			sb.append("RequestorID = '");
			sb.append(reqID.replace("'", "''"));
			sb.append("'");
		}

		if (category == null || category.equals("") == true)
		{
			// do nothing
		}
		else
		{
			if (sb.length() > 0)
			{
				sb.append(" and ");
			}
			sb.append("Category = '");
			sb.append(category.replace("'", "''"));
			sb.append("'");
		}

		if (startTime == null)
		{
			// do nothing
		}
		else
		{
			if (sb.length() > 0)
			{
				sb.append(" and ");
			}
			// Timestamp.toString writes the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff, which
			// goes inside the quotes.
			sb.append("GeneratedDateTime >= '" + new Timestamp(startTime.getTime()) + "'");
		}

		if (endTime == null)
		{
			// do nothing
		}
		else
		{
			if (sb.length() > 0)
			{
				sb.append(" and ");
			}
			sb.append("GeneratedDateTime <= '" + new Timestamp(endTime.getTime()) + "'");
		}

		if (interaction <= 0) // assumes interaction ids start at 1
		{
			// do nothing
		}
		else
		{
			if (sb.length() > 0)
			{
				sb.append(" and ");
			}
			sb.append("Interaction = ");
			// The interaction number is written without quotes.
			sb.append(interaction);
		}

		return sb.toString();
	}

	/*--------------------------------------------------------------------*/
	public abstract Resolution refresh();

	/*--------------------------------------------------------------------*/
	public String getOrderBy()
	{
		return orderBy;
	}

	/*--------------------------------------------------------------------*/
	public void setOrderBy(String aOrderBy)
	{
		this.orderBy = aOrderBy;
	}

	/*--------------------------------------------------------------------*/
	public String getSortDirection()
	{
		return sortDirection;
	}

	/*--------------------------------------------------------------------*/
	public void setSortDirection(String aSortDirection)
	{
		this.sortDirection = aSortDirection;
	}

	/*--------------------------------------------------------------------*/
	public String getStartTimeAsString()
	{
		return startTimeAsString;
	}

	/*--------------------------------------------------------------------*/
	public String getEndTimeAsString()
	{
		return endTimeAsString;
	}

	/*--------------------------------------------------------------------*/
	public void setStartTimeAsString(String aStartTimeAsString)
	{
		// The raw text is stored before parsing, so getStartTimeAsString returns it even when
		// parsing fails.
		startTimeAsString = aStartTimeAsString;

		try
		{
			// On a ParseException startTime keeps its previous value and only a log line records
			// the failure. Text after a valid prefix is ignored by SimpleDateFormat.parse.
			this.startTime = mdf.parse(aStartTimeAsString);
		}
		catch (ParseException pe)
		{
			oLog.error("Unable to parse startTime: ".concat(aStartTimeAsString));
		}
	}

	/*--------------------------------------------------------------------*/
	public void setEndTimeAsString(String aEndTimeAsString)
	{
		endTimeAsString = aEndTimeAsString;

		try
		{
			// Same handling as for the start time: on failure endTime is left unchanged.
			this.endTime = mdf.parse(aEndTimeAsString);
		}
		catch (ParseException pe)
		{
			oLog.error("Unable to parse endTime: ".concat(aEndTimeAsString));
		}
	}

	/*--------------------------------------------------------------------*/
	public String getCategory()
	{
		return category;
	}

	/*--------------------------------------------------------------------*/
	public void setCategory(String aCategory)
	{
		this.category = aCategory;
	}
}
