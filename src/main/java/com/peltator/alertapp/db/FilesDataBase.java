/*
 * Stores and reads image records in the files table, converting between DatabaseFile objects and
 * rows. open must run before any other call, because every query uses the writable handle it sets.
 * close releases that handle through the helper. Images are written as PNG bytes on insert and
 * decoded back only when one record is fetched by id. List queries skip the image column, so many
 * rows can be read without decoding each bitmap.
 */
package com.peltator.alertapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peltator.alertapp.db.model.DatabaseFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FilesDataBase {

    private SQLiteDatabase database;
    private Database dbHelper;
    /**
     * Projection for list queries. It leaves out the image column, which is why getAllFiles passes
     * needImage false to cursorToFile.
     */
    private String[] allColumns = { Database.FIELD_ID,
            Database.FIELD_NAME, Database.FIELD_DESCRIPTION,
            Database.FIELD_TIME};

    public FilesDataBase(Context context) {
        dbHelper = new Database(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void createFile(DatabaseFile file) {
        ContentValues values = new ContentValues();
        values.put(Database.FIELD_NAME, file.name);
        values.put(Database.FIELD_DESCRIPTION, file.description);
        values.put(Database.FIELD_TIME, file.time);
        // Compresses the bitmap to PNG bytes. A null image makes getImageBytes throw
        // NullPointerException before any insert happens.
        values.put(Database.FIELD_IMAGE, getImageBytes(file.image));
        // insert returns the new row id, or -1 on failure; the value is only printed, not returned
        // to the caller.
        long insertId = database.insert(Database.TABLE_NAME, null, values);
        System.out.println("db insertion result = " + insertId);
    }

    /**
     * Rewrites name, description and time of the row whose _id equals file.id. The image column is
     * not touched, so the stored image stays as it was.
     */
    public void updateFile(DatabaseFile file) {
        ContentValues values = new ContentValues();
        values.put(Database.FIELD_NAME, file.name);
        values.put(Database.FIELD_DESCRIPTION, file.description);
        values.put(Database.FIELD_TIME, file.time);
        long updateId = database.update(Database.TABLE_NAME, values, Database.FIELD_ID + " = " + file.id, null);
        System.out.println("db insertion result = " + updateId);
    }

    public void clearDB() {
        database.execSQL("DELETE from " + Database.TABLE_NAME);
    }

    public void deleteFile(DatabaseFile file) {
        System.out.println("Comment deleted with id: " + file.id);
        database.delete(Database.TABLE_NAME, Database.FIELD_ID + " = " + file.id, null);
    }

    public DatabaseFile getFile(String id) {
        DatabaseFile file = null;
        if (id != null) {
            // Passing null columns selects every column, including the image blob that
            // cursorToFile decodes.
            Cursor cursor = database.query(Database.TABLE_NAME,
                    null, Database.FIELD_ID + " = ?", new String[]{id},
                    null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                // The loop body ends in break, so only the first matching row is read. Since _id
                // is the primary key, there is at most one such row.
                while (!cursor.isAfterLast()) {
                    file = cursorToFile(cursor, true);
                    break;
                }
            }
            if (cursor != null) cursor.close();
        }
        return file;
    }

    public List<DatabaseFile> getAllFiles(String searchString) {
        List<DatabaseFile> files = new ArrayList<DatabaseFile>();
        Cursor cursor = null;

        if (searchString != null) {
            cursor = database.query(Database.TABLE_NAME,
                    allColumns, Database.FIELD_NAME + " LIKE ?", new String[]{"%" + searchString + "%"},
                    null, null, null);
        } else {
            cursor = database.query(Database.TABLE_NAME,
                    allColumns, null, null,
                    null, null, null);
        }
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DatabaseFile file = cursorToFile(cursor, false);
                files.add(file);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
        return files;
    }

    private DatabaseFile cursorToFile(Cursor cursor, boolean needImage) {
        DatabaseFile file = new DatabaseFile();
        file.id = cursor.getInt(cursor.getColumnIndex(Database.FIELD_ID));
        file.name = cursor.getString(cursor.getColumnIndex(Database.FIELD_NAME));
        file.description = cursor.getString(cursor.getColumnIndex(Database.FIELD_DESCRIPTION));
        if(needImage){
            // The image is read only when the cursor includes the image column; under the
            // allColumns projection, getColumnIndex would find no image column.
            byte[] image = cursor.getBlob(cursor.getColumnIndex(Database.FIELD_IMAGE));
            file.image = getBitmapFromBlob(image);
        }
        file.time = cursor.getLong(cursor.getColumnIndex(Database.FIELD_TIME));
        return file;
    }

    private byte[] getImageBytes(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the bitmap is stored without quality loss.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    private Bitmap getBitmapFromBlob(byte[] image){
        ByteArrayInputStream imageStream = new ByteArrayInputStream(image);
        // decodeStream returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeStream(imageStream);
    }
}
