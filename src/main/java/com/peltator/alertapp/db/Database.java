/*
 * Defines the SQLite schema for one table of named, described, timestamped images and lets the
 * platform helper create it on first open. onCreate builds the table through createTable, which
 * fills a MessageFormat template and runs it with execSQL. onUpgrade drops the table and rebuilds
 * it, so stored rows do not survive a version change.
 */
package com.peltator.alertapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.MessageFormat;

public class Database extends SQLiteOpenHelper {

    private static final String DB_NAME = "private_folder";
    /**
     * Raising this value makes the helper call onUpgrade on the next open, which leaves the table
     * empty.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_NAME = "files";
    public static final String FIELD_ID = "_id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_IMAGE = "image";
    public static final String FIELD_TIME = "time";


    /**
     * MessageFormat fills placeholders {0} and {1}. It treats single quotes in the arguments as
     * escapes, so table names and column lists passed in must not contain them.
     */
    public static final String KEY_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS {0} ({1})";
    public static final String KEY_DROP_TABLE = "DROP TABLE IF EXISTS {0}";
    public static final String KEY_ALTER_TABLE = "ALTER TABLE {0} ADD COLUMN {1}";

    public Database(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createFilesTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        dropTable(db, TABLE_NAME);
        onCreate(db);
    }

    private void createFilesTable(SQLiteDatabase db) {
        String fields = FIELD_ID + " INTEGER PRIMARY KEY autoincrement, " +
                FIELD_NAME + " TEXT," +
                FIELD_DESCRIPTION + " TEXT," +
                FIELD_TIME + " NUMBER," +
                FIELD_IMAGE + " BLOB";
        createTable(db, TABLE_NAME, fields);
    }

    public void dropTable(SQLiteDatabase db, String tableName) {
        String table_script = MessageFormat.format(KEY_DROP_TABLE, tableName);
        db.execSQL(table_script);
    }

    public void createTable(SQLiteDatabase db, String tableName, String fields) {
        String table_script = MessageFormat.format(KEY_CREATE_TABLE, tableName, fields);
        db.execSQL(table_script);
    }

    public void updateTable(SQLiteDatabase db, String tableName, String fields) {
        String table_script = MessageFormat.format(KEY_ALTER_TABLE, tableName, fields);
        db.execSQL(table_script);
    }
}
