/*
 * Holds the table name and column names for the notification log, so the helper's CREATE statement
 * and its inserts share one spelling of each column.
 */
package com.ObreVex.Pixels.DataBase.data;

public class NotificationData {

    public static final String TABLE_NAME = "notification_log";
    /**
     * Both projections list only the id, time and message columns, not the type or target columns.
     */
    public static final String[] BASIC_PROJECTION = new String[] {
            "id", "time", "msg" };
    public static final String[] ALL_PROJECTION = new String[] {
            "id", "time", "msg"
    };

    // ---- Columns names ---
    public static final String ID = "id";

    /**
     * time of push
     * <P>Type: TEXT</P>
     */

    public static final String TIME = "time";

    /**
     * msg of message
     * <P>Type: TEXT</P>
     */

    public static final String MESSAGE = "msg";

    /**
     * type of message
     * <P>Type: TEXT</P>
     */

    public static final String TYPE = "type";

    /**
     * PixelsDbHelper fills these four columns from the notification's target fields, and all of
     * them are TEXT.
     */
    public static final String TARGETPAGE = "target_page";

    public static final String TARGETIMG = "target_img";

    public static final String TARGETMEMTYPE = "target_memtype";

    public static final String TARGETMEMID = "target_memid";

}
