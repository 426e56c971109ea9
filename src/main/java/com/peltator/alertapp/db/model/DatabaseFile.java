/*
 * Mutable record holding one row of the files table, plus its decoded image.
 */
package com.peltator.alertapp.db.model;

import android.graphics.Bitmap;

public class DatabaseFile {
    public int id;
    public Bitmap image;
    public String name;
    public String description;
    public long time;
}
