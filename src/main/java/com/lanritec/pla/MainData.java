package com.lanritec.pla;

/**
 * The main data summary table of a profile's database: one row a loaded log.
 */
public class MainData {

	/**
	 * the following is stored in a CREATE string for external SQL
	 */
	public static String generateCreate() {
		StringBuffer create = new StringBuffer();

		create.append("CREATE TABLE pegaam_main_data (");
		create.append("LogName VARCHAR (64), ");
		create.append("LogType VARCHAR (64), ");
		create.append("LoadDate timestamp, ");
		create.append("EventCount int)");

		return create.toString();
	}
}
