/*
 * Lists the images stored in the private-folder database, filtered by the search text, and rereads
 * the whole list from the database on every search edit, every added image and every return from
 * the viewer. A swipe either marks a row for removal with undo or removes it at once, as the
 * adapter's undo setting decides; a row already marked cannot be swiped again. A picked gallery
 * image is resized, named in a dialog and written to the database before the list reloads.
 */
package com.peltator.alertapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.peltator.alertapp.adapter.DatabaseImagesAdapter;
import com.peltator.alertapp.db.FilesDataBase;
import com.peltator.alertapp.db.model.DatabaseFile;
import com.peltator.alertapp.utils.FileUtils;
import com.peltator.alertapp.utils.ImageUtils;
import com.peltator.alertapp.utils.PermissionUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The private folder: a list of stored images, searchable by name, where images are added from
 * the gallery and removed by swiping (with undo).
 */
public class SecuredFolderActivity extends BaseActivity {

    /**
     * Any result for this request code reloads the list, whatever the result code.
     */
    public static final int VIEW_IMAGE_REQUEST_CODE = 100;
    private static final int PICK_IMAGE_REQUEST_CODE = 101;

    private DatabaseImagesAdapter adapter;
    private EditText searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secured_folder);

        // Has to be set before loadFiles runs below, because the query reads its text.
        searchText = (EditText) findViewById(R.id.searchText);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DatabaseImagesAdapter(this, loadFiles());
        // With undo on, onSwiped below marks the row instead of removing it.
        adapter.setUndoOn(true);
        recyclerView.setAdapter(adapter);
        // Drag flags of 0 disable dragging; rows can only be swiped left or right.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Returning 0 stops a row already marked for removal from being swiped a second
                // time.
                if (adapter.isUndoOn() && adapter.isPendingRemoval(viewHolder.getAdapterPosition())) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if (adapter.isUndoOn()) {
                    adapter.pendingRemoval(viewHolder.getAdapterPosition());
                } else {
                    adapter.remove(viewHolder.getAdapterPosition());
                }
            }
        }).attachToRecyclerView(recyclerView);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit runs a new database query, so typing three letters queries three
                // times.
                refresh();
            }
        });

        findViewById(R.id.buttonAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission this asks for it; the user taps again once it is granted.
                if (PermissionUtil.checkPermission(SecuredFolderActivity.this)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Replaces the adapter's data with a new query result instead of filtering the current
        // list.
        adapter.setData(loadFiles());
    }

    /**
     * Rows whose name contains the search text (all rows when it is empty).
     */
    private List<DatabaseFile> loadFiles() {
        // Starts empty, so a failed open or query still returns a list and the screen simply shows
        // no rows.
        List<DatabaseFile> files = new ArrayList<>();
        FilesDataBase db = new FilesDataBase(this);
        try {
            db.open();
            files = db.getAllFiles(searchText.getText().toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Called after the try, so the database is closed even when the query threw.
        db.close();
        return files;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VIEW_IMAGE_REQUEST_CODE) {
            refresh();
        } else if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            // The content URI is turned into a file path, and the image is loaded through
            // ImageUtils with 800 by 800 as the requested size before it is shown in the dialog.
            showAddFileDialog(ImageUtils.getResizedBitmapFromFile(FileUtils.getPath(this, data.getData()), 800, 800));
        }
    }

    private void showAddFileDialog(final Bitmap image) {
        // Inflated with a null root because the AlertDialog hosts the view.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_file, null, false);
        final EditText inputName = (EditText) view.findViewById(R.id.inputName);
        final EditText inputDescription = (EditText) view.findViewById(R.id.inputDescription);

        new AlertDialog.Builder(this)
                .setTitle(R.string.private_add_image)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseFile file = new DatabaseFile();
                        file.image = image;
                        file.name = inputName.getText().toString();
                        file.description = inputDescription.getText().toString();
                        // The moment of adding, in milliseconds, which the viewer later formats as
                        // the shown date.
                        file.time = System.currentTimeMillis();
                        FilesDataBase db = new FilesDataBase(SecuredFolderActivity.this);
                        try {
                            db.open();
                            db.createFile(file);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        db.close();
                        // Runs after close, so the new row appears if its name matches the current
                        // search text.
                        refresh();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
