/*
 * Drives SecuredFolderActivity in Robolectric through one scenario: add two entries, filter with
 * the search box, open and rename an entry in ImageViewerActivity, then remove rows with and
 * without undo. The add helper clicks the add button and answers the picker request with a
 * temporary file. It then fills the name and description dialog. The row and stored helpers read
 * the list and the database separately, so the test can compare screen and storage. The helpers
 * share the folder and list fields, so the test must build the activity and set both fields before
 * it calls them. idle advances main-looper time so posted work and timed removals can run.
 */
package com.peltator.alertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltator.alertapp.adapter.DatabaseImagesAdapter;
import com.peltator.alertapp.db.FilesDataBase;
import com.peltator.alertapp.db.model.DatabaseFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The private folder: add a picture with name and description, list, search by name, open
 * and edit, swipe to delete with undo.
 */
@RunWith(RobolectricTestRunner.class)
public class SecuredFolderTest {

    /**
     * Gives each test a fresh directory that is deleted afterwards, so files written by add never
     * carry over between runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set once at the start of the test; add, row and every receiveResult call act on this one
     * instance.
     */
    private SecuredFolderActivity folder;
    /**
     * row and getChildCount read laid-out children, so the test idles after each change before it
     * reads them.
     */
    private RecyclerView list;

    /**
     * Follows the user's order of steps, because the naming dialog only appears after the picker
     * result has been delivered.
     */
    private void add(String name, String description) throws Exception {
        folder.findViewById(R.id.buttonAdd).performClick();
        // The recorded intent is kept so the reply below can be matched to this same request.
        IntentForResult pick = shadowOf(folder).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File png = tmp.newFile();
        // Writes the fixed bytes decoded from the Base64 string (flag 0 is Base64.DEFAULT) into
        // the temporary file, so the returned Uri points at real content.
        Files.write(png.toPath(), Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0));
        // RESULT_OK with the file Uri as data is the reply that makes the activity open the naming
        // dialog.
        shadowOf(folder).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputName)).setText(name);
        ((EditText) dialog.findViewById(R.id.inputDescription)).setText(description);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains work already posted to the main thread without moving the clock, so the new row
        // is laid out before the caller counts children.
        idle(0);
    }

    /**
     * Moves the main looper clock forward and runs tasks that fall due; 0 only runs what is
     * already due.
     */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * position is an index among laid-out children, so it only matches the adapter order once
     * layout has run.
     */
    private String row(int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.textName)).getText().toString();
    }

    /**
     * Uses a new handle on the application context, so the count reflects what is in storage and
     * not what the list shows.
     */
    private List<DatabaseFile> stored() throws Exception {
        FilesDataBase db = new FilesDataBase(RuntimeEnvironment.getApplication());
        db.open();
        return db.getAllFiles(null);
    }

    @Test
    public void addSearchEditAndDeleteWithUndo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        folder = Robolectric.buildActivity(SecuredFolderActivity.class).setup().get();
        list = folder.findViewById(R.id.recyclerView);
        // Passport is added first and is expected at row 0, so the list keeps the order of
        // insertion here.
        add("Passport", "scan of page 2");
        add("Visa", "India");
        assertEquals(2, list.getChildCount());
        assertEquals("Passport", row(0));

        ((EditText) folder.findViewById(R.id.searchText)).setText("vis");
        // "vis" matches "Visa" despite the different case, which leaves a single row.
        idle(0);
        assertEquals(1, list.getChildCount());
        assertEquals("Visa", row(0));
        ((EditText) folder.findViewById(R.id.searchText)).setText("India");
        // "India" appears only in Visa's description, and zero rows shows that the search does not
        // look at descriptions.
        idle(0);
        assertEquals(0, list.getChildCount());
        ((EditText) folder.findViewById(R.id.searchText)).setText("");
        // Clears the filter so both rows return, because the next step relies on row 0 being
        // Passport.
        idle(0);

        // The click starts the viewer for result, but Robolectric only records it, so the viewer
        // is built by hand from that intent.
        list.getChildAt(0).performClick();
        IntentForResult open = shadowOf(folder).getNextStartedActivityForResult();
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open.intent).setup().get();
        assertEquals("Passport", ((EditText) viewer.findViewById(R.id.inputName)).getText().toString());
        assertEquals("scan of page 2", ((EditText) viewer.findViewById(R.id.inputDescription)).getText().toString());
        ((EditText) viewer.findViewById(R.id.inputName)).setText("Old passport");
        viewer.findViewById(R.id.buttonSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // The viewer's result is delivered back by hand with null data, so the folder must reread
        // storage to show the new name.
        shadowOf(folder).receiveResult(open.intent, Activity.RESULT_OK, null);
        idle(0);
        assertEquals("Old passport", row(0));
        FilesDataBase db = new FilesDataBase(folder);
        db.open();
        // Looks up the first stored record by its id, as a string, to check that renaming kept its
        // image.
        assertNotNull(db.getFile(String.valueOf(stored().get(0).id)).image);

        DatabaseImagesAdapter adapter = (DatabaseImagesAdapter) list.getAdapter();
        // Marks position 0 for removal; until the removal runs, the row shows the placeholder text
        // instead of the name.
        adapter.pendingRemoval(0);
        idle(0);
        assertEquals("Image will be deleted", row(0));
        list.getChildAt(0).findViewById(R.id.undo_button).performClick();
        // Three seconds after undo, the cancelled removal has not fired, so both the row and both
        // records remain.
        idle(3);
        assertEquals("Old passport", row(0));
        assertEquals(2, stored().size());

        adapter.pendingRemoval(0);
        // Without undo, three seconds is enough for the pending removal to delete both the row and
        // its record.
        idle(3);
        assertEquals(1, list.getChildCount());
        assertEquals("Visa", row(0));
        assertEquals(1, stored().size());
        // The row moved up after the delete; it still opens the picture it shows.
        list.getChildAt(0).performClick();
        open = shadowOf(folder).getNextStartedActivityForResult();
        viewer = Robolectric.buildActivity(ImageViewerActivity.class, open.intent).setup().get();
        assertEquals("Visa", ((EditText) viewer.findViewById(R.id.inputName)).getText().toString());
    }
}
