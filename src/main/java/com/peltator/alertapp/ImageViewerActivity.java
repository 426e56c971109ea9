/*
 * Loads the selected private-folder record by the id of App.selectedFile, shows its image, name,
 * description and formatted time, and on save writes the edited name and description back and
 * returns RESULT_OK. App.selectedFile must be set before this screen starts.
 */
package com.peltator.alertapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.peltator.alertapp.db.FilesDataBase;
import com.peltator.alertapp.db.model.DatabaseFile;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows the private-folder image picked in the list (App.selectedFile) and lets the user edit
 * its name and description.
 */
public class ImageViewerActivity extends BaseActivity {

    private DatabaseFile file;

    @Override
    public void refresh() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        // Read again by id, since list rows are loaded without their image.
        FilesDataBase db = new FilesDataBase(this);
        try {
            db.open();
            file = db.getFile(String.valueOf(App.selectedFile.id));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Called after the try, so the database is closed whether or not open or the read threw.
        db.close();
        ((ImageView) findViewById(R.id.image)).setImageBitmap(file.image);
        setText(R.id.inputName, file.name);
        setText(R.id.inputDescription, file.description);
        // The English locale keeps day and month names the same whatever the device language; hh
        // with a gives a 12-hour clock with AM or PM, applied to the stored millisecond time.
        setText(R.id.textDate, new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.ENGLISH).format(file.time));

        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only name and description change; the image and time keep the values read in
                // onCreate.
                file.name = getTextString(R.id.inputName);
                file.description = getTextString(R.id.inputDescription);
                FilesDataBase db = new FilesDataBase(ImageViewerActivity.this);
                try {
                    db.open();
                    db.updateFile(file);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Closed after the try, so it runs even when the update threw.
                db.close();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
