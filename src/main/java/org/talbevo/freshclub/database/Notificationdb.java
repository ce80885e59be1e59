/*
 * Holds SQL text, as string constants, for a notification table with an auto-numbered id, a
 * message and a received time, plus statements to drop it and to rebuild it through a temporary
 * table while keeping its rows.
 */
package org.talbevo.freshclub.database;

public class Notificationdb 
{
	public static final String MESSAGE = "Message";
	
	public static final String RECIEVED_TIME = "Recieved_Time";
	
	public static final String ID ="Id";
	
	
	public static final String IS_CHECKED ="IsChecked";
	
	public static final String TABLE_NAME ="Notification_List";
	
	public static final String TMP_TABLE_NAME ="tmp_NotificationList";
	
	public static final String CREATE_TABLE ="CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME+"("
			+ ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ MESSAGE+" TEXT, " 
			+ RECIEVED_TIME +" TEXT )";
	
	
	public static final String DROP_TABLE ="DROP TABLE IF EXISTS '"
			+ TABLE_NAME+"'";
	public static final String DROP_TMP_TABLE ="DROP TABLE IF EXISTS '"
	+ TMP_TABLE_NAME+"'";
	
	
	public static final String ALTER_TABLE ="ALTER TABLE "
			+ TABLE_NAME +" RENAME TO "+TMP_TABLE_NAME;
	
	
	/**
	 * SELECT * copies columns by position, so the temporary table must hold exactly Id, Message
	 * and Recieved_Time in that order; it only succeeds after ALTER_TABLE has renamed the old
	 * table and CREATE_TABLE has made a new one.
	 */
	public static final String INSERT_OLD_DATA_TO_TABLE ="INSERT INTO "
			+ TABLE_NAME+"("
			+ ID +", "
			+ MESSAGE +", "
			+ RECIEVED_TIME +") SELECT * FROM "+TMP_TABLE_NAME;
	
	
	
}
