/*
 * Holds SQL text for a user table with an auto-numbered id and text user id, name and email, plus
 * statements to drop it, empty it, or rebuild it through a temporary table while keeping its rows.
 */
package org.talbevo.freshclub.database;

public class UserTabledb 
{
	public static final String USER_NAME = "UserName";
	
	public static final String USER_ID= "UserId";
	
	public static final String USER_EMAIL= "UserEmail";
	
	public static final String ID ="Id";
	
	
	public static final String IS_CHECKED ="IsChecked";
	
	public static final String TABLE_NAME ="UserTable";
	
	public static final String TMP_TABLE_NAME ="tmp_UserTable";
	
	public static final String CREATE_TABLE ="CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME+"("
			+ ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ USER_ID+" TEXT, " 
			+ USER_NAME +" TEXT,  "
			+ USER_EMAIL +" TEXT )";
	
	
	public static final String DROP_TABLE ="DROP TABLE IF EXISTS '"
			+ TABLE_NAME+"'";
	public static final String DROP_TMP_TABLE ="DROP TABLE IF EXISTS '"
	+ TMP_TABLE_NAME+"'";
	
	
	public static final String ALTER_TABLE ="ALTER TABLE "
			+ TABLE_NAME +" RENAME TO "+TMP_TABLE_NAME;
	
	
	/**
	 * SELECT * copies by position, so the temporary table must have Id, UserId, UserName,
	 * UserEmail in that order; run it after ALTER_TABLE and CREATE_TABLE.
	 */
	public static final String INSERT_OLD_DATA_TO_TABLE ="INSERT INTO "
			+ TABLE_NAME+"("
			+ ID +", "
			+ USER_ID +", "
			+ USER_NAME +","
			+ USER_EMAIL +") SELECT * FROM "+TMP_TABLE_NAME;
	
	/**
	 * Removes every row but keeps the table and its schema, unlike DROP_TABLE.
	 */
	public static final String DELETE_DATA_TABLE = "DELETE FROM '"
			+ TABLE_NAME + "'";
}
