package com.peltator.alertapp;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
 * The private folder: a searchable list of stored images, where images are added from the
 * gallery and removed by swiping (with undo).
 */
public class SecuredFolderActivity extends BaseActivity {

    private static final int VIEW_IMAGE_REQUEST_CODE = 100;
    private static final int PICK_IMAGE_REQUEST_CODE = 101;

    private DatabaseImagesAdapter adapter;
    private EditText searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secured_folder);
        setTitle(R.string.private_folder);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        searchText = (EditText) findViewById(R.id.searchText);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DatabaseImagesAdapter(this, loadFiles(null));
        adapter.setUndoOn(true);
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION
                        || (adapter.isUndoOn() && adapter.isPendingRemoval(position))) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (adapter.isUndoOn()) {
                    adapter.pendingRemoval(position);
                } else {
                    adapter.remove(position);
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
                reload();
            }
        });

        findViewById(R.id.buttonAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission, the request's result comes back through
                // onRequestPermissionsResult, which opens the gallery on a grant.
                if (PermissionUtil.checkPermission(SecuredFolderActivity.this)) {
                    pickImage();
                }
            }
        });
    }

    @Override
    public void refresh() {
        reload();
    }

    private void reload() {
        String search = searchText.getText().toString().trim();
        List<DatabaseFile> files = loadFiles(search.length() == 0 ? null : search);
        // A row waiting for removal keeps its object in the list, since the adapter's delayed
        // delete looks it up by identity and would fail on a row it cannot find.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.isPendingRemoval(i)) {
                DatabaseFile pending = adapter.items.get(i);
                int index = indexOf(files, pending.id);
                if (index >= 0) {
                    files.set(index, pending);
                } else {
                    files.add(pending);
                }
            }
        }
        adapter.setData(files);
    }

    private static int indexOf(List<DatabaseFile> files, int id) {
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rows whose name contains search, or all rows when it is null; an empty list on failure.
     */
    private List<DatabaseFile> loadFiles(String search) {
        List<DatabaseFile> files = new ArrayList<>();
        FilesDataBase db = new FilesDataBase(this);
        try {
            db.open();
            files = db.getAllComments(search);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return files;
    }

    private void saveFile(DatabaseFile file) {
        FilesDataBase db = new FilesDataBase(this);
        try {
            db.open();
            db.createFile(file);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            showError(R.string.private_no_gallery_app);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VIEW_IMAGE_REQUEST_CODE) {
            reload();
        } else if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            Bitmap image = readPickedImage(data);
            if (image == null) {
                showError(R.string.private_image_not_loaded);
            } else {
                showAddFileDialog(image);
            }
        }
    }

    private Bitmap readPickedImage(Intent data) {
        Uri uri = data == null ? null : data.getData();
        String path = uri == null ? null : FileUtils.getPath(this, uri);
        return path == null ? null : ImageUtils.getResizedBitmapFromFile(path, 800, 800);
    }

    private void showAddFileDialog(final Bitmap image) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_file, null, false);
        final EditText inputName = (EditText) view.findViewById(R.id.inputName);
        final EditText inputDescription = (EditText) view.findViewById(R.id.inputDescription);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.private_add_image);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = inputName.getText().toString().trim();
                if (name.length() == 0) {
                    showError(R.string.private_name_required);
                    return;
                }
                DatabaseFile file = new DatabaseFile();
                file.image = image;
                file.name = name;
                file.description = inputDescription.getText().toString().trim();
                file.time = System.currentTimeMillis();
                saveFile(file);
                reload();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void showError(int messageId) {
        showToast(findViewById(R.id.recyclerView), getString(messageId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
