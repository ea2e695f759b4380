/*
 * Keeps one SQLite database that holds a log of notifications. onCreate builds the notification
 * table on first open, deleteHistoryTable drops it and rebuilds it empty, and updateHistoryTable
 * writes one notification as a row inside a transaction. Every column name comes from
 * NotificationData, so the schema and the inserts use the same spelling.
 */
package com.ObreVex.Pixels.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ObreVex.Pixels.DataBase.data.NotificationData;
import com.ObreVex.Pixels.model.aNotification;

public class PixelsDbHelper extends SQLiteOpenHelper {

    private static String DB_NAME = "Pixels.db";
    /**
     * The schema version passed to SQLiteOpenHelper. onUpgrade makes no changes, so raising this
     * number leaves existing tables as they are.
     */
    private static int VERSION = 1;

    public PixelsDbHelper(Context context) {
        //CursorFactory设置为null,使用默认值
        super(context, DB_NAME, null,VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        createNotificationTable(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createNotificationTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run again on a database that already has the table without
        // failing. SQLite fills the id column, so inserts leave it out.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + NotificationData.TABLE_NAME + " (" +
                NotificationData.ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                NotificationData.TIME + " TEXT," +
                NotificationData.MESSAGE + " TEXT," +
                NotificationData.TYPE + " TEXT," +
                NotificationData.TARGETPAGE + " TEXT," +
                NotificationData.TARGETIMG + " TEXT," +
                NotificationData.TARGETMEMTYPE + " TEXT," +
                NotificationData.TARGETMEMID + " TEXT" +
                ")");

    }

    public  void deleteHistoryTable(SQLiteDatabase db){
        // Dropping the table and creating it again removes every stored notification and leaves an
        // empty table ready for inserts.
        db.execSQL("DROP TABLE IF EXISTS " + NotificationData.TABLE_NAME);
        createNotificationTable(db);

    }

    public void updateHistoryTable(aNotification notification,SQLiteDatabase db ){

         final ContentValues v = new ContentValues(9);

        // The single insert runs in its own transaction. setTransactionSuccessful and then
        // endTransaction commit it.
        db.beginTransaction();

        v.put(NotificationData.TIME, notification.timestamp);
        v.put(NotificationData.MESSAGE, notification.message);
        v.put(NotificationData.TYPE, notification.type);
        v.put(NotificationData.TARGETIMG, notification.targetImgID);
        v.put(NotificationData.TARGETPAGE, notification.targetPage);
        v.put(NotificationData.TARGETMEMTYPE, notification.targetMemType);
        v.put(NotificationData.TARGETMEMID, notification.targetMemID);
        db.insert(NotificationData.TABLE_NAME, null, v);
        db.setTransactionSuccessful();

        if (db != null && db.inTransaction()){
            db.endTransaction();
        }

    }
}
