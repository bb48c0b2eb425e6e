package com.lanritec.pla.util.alert.alertparser;

/**
 * The alert table that the alert charts and AlertFilter's where clauses read.
 */
public class AlertParser {

	/**
	 * the following is stored in a CREATE string for external SQL
	 */
	public static String generateCreate() {
		StringBuffer create = new StringBuffer();

		create.append("CREATE TABLE pegaam_alert (");
		create.append("GeneratedDateTime timestamp, ");
		create.append("Category VARCHAR (64), ");
		create.append("RuleAppNameVersion VARCHAR (128), ");
		create.append("UserID VARCHAR (64), ");
		create.append("RequestorID VARCHAR (64), ");
		create.append("Interaction int)");

		return create.toString();
	}
}
