package com.peltator.alertapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.peltator.alertapp.db.FilesDataBase;
import com.peltator.alertapp.db.model.DatabaseFile;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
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

        file = loadFile();
        if (file == null) {
            // The row was deleted meanwhile.
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.image)).setImageBitmap(file.image);
        setText(R.id.inputName, file.name);
        setText(R.id.inputDescription, file.description);
        setText(R.id.textDate, new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date(file.time)));

        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    /**
     * Reads the selected row again with its image, since list rows are loaded without one.
     */
    private DatabaseFile loadFile() {
        if (App.selectedFile == null) {
            return null;
        }
        DatabaseFile row = null;
        FilesDataBase db = new FilesDataBase(this);
        try {
            db.open();
            row = db.getFile(String.valueOf(App.selectedFile.id));
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return row;
    }

    private void save() {
        String name = getTextString(R.id.inputName);
        if (name.length() == 0) {
            showToast(findViewById(R.id.buttonSave), getString(R.string.private_name_required));
            return;
        }
        file.name = name;
        file.description = getTextString(R.id.inputDescription);
        FilesDataBase db = new FilesDataBase(this);
        try {
            db.open();
            db.updateFile(file);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        hideKeyboard();
        setResult(RESULT_OK);
        finish();
    }
}
