/*
 * Binds stored DatabaseFile records to image rows and removes rows through a delayed, undoable
 * removal. pendingRemoval marks an item, redraws its row in the undo state and posts a timed
 * Runnable. When that Runnable fires, remove deletes the record through FilesDataBase and drops
 * the row; the undo button instead cancels the Runnable and unmarks the item. The items list,
 * itemsPendingRemoval and pendingRunnables are shared between these steps, and every lookup goes
 * through DatabaseFile's equals and hashCode. Tapping a normal row hands the item to
 * ImageViewerActivity through App.selectedFile.
 */
package com.peltator.alertapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltator.alertapp.App;
import com.peltator.alertapp.ImageViewerActivity;
import com.peltator.alertapp.R;
import com.peltator.alertapp.SecuredFolderActivity;
import com.peltator.alertapp.db.FilesDataBase;
import com.peltator.alertapp.db.model.DatabaseFile;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DatabaseImagesAdapter extends RecyclerView.Adapter<DatabaseImagesAdapter.FilesViewHolder> {

    private static final int PENDING_REMOVAL_TIMEOUT = 3000; // 3sec
    /**
     * Created with the constructing thread's Looper, so the removal Runnables run on that thread;
     * if the adapter is built on the UI thread, they can touch the adapter directly.
     */
    private Handler handler = new Handler();
    /**
     * Only stored and returned here; no method of this adapter reads it to change its behavior.
     */
    boolean undoOn;
    Activity context;
    List<DatabaseFile> itemsPendingRemoval;
    HashMap<DatabaseFile, Runnable> pendingRunnables = new HashMap<>(); // map of items to pending runnables, so we can cancel a removal if need be

    public List<DatabaseFile> items;
    int lastInsertedIndex;
    DateFormat df;


    public DatabaseImagesAdapter(Activity context, List<DatabaseFile> items) {
        this.items = items;
        this.context = context;
        items = new ArrayList<>();
        itemsPendingRemoval = new ArrayList<>();
        lastInsertedIndex = items.size();
        // Locale.ENGLISH keeps day names, month names and the AM/PM marker in English whatever the
        // device locale is, and hh gives a zero-padded 12-hour clock.
        df = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.ENGLISH);
    }


    /**
     * A null argument replaces the list with null and skips the notify. A non-null argument is
     * adopted if no list exists, otherwise appended in place, and then every row is rebound.
     */
    public void appendData(List<DatabaseFile> feedItems) {
        if (feedItems == null) {
            this.items = feedItems;
        } else {
            if (this.items == null) this.items = feedItems;
            else this.items.addAll(feedItems);
            notifyDataSetChanged();
        }
    }


    public void setUndoOn(boolean undoOn) {
        this.undoOn = undoOn;
    }

    public boolean isUndoOn() {
        return undoOn;
    }

    /**
     * The contains check turns repeat calls for an already marked item into no-ops, so each item
     * has at most one posted Runnable.
     */
    public void pendingRemoval(int position) {
        final DatabaseFile item = items.get(position);
        if (!itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.add(item);
            // this will redraw row in "undo" state
            notifyItemChanged(position);
            // let's create, store and post a runnable to remove the item
            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    // The index is looked up when the timer fires, not captured, because earlier
                    // rows may have gone in the meantime: an item marked at position 5 sits at 4
                    // once row 2 has been removed.
                    remove(items.indexOf(item));
                }
            };
            handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
            // Stored by item so the undo button can find and cancel this exact Runnable.
            pendingRunnables.put(item, pendingRemovalRunnable);
        }
    }

    /**
     * The database delete only happens for an item still marked pending; calling this for an
     * unmarked row just drops it from the list. On SQLException the trace is printed and the row
     * is removed from the list anyway.
     */
    public void remove(int position) {
        DatabaseFile item = items.get(position);
        if (itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.remove(item);
            FilesDataBase db = new FilesDataBase(context);
            try {
                db.open();
                db.deleteFile(item);
                db.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (items.contains(item)) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public boolean isPendingRemoval(int position) {
        DatabaseFile item = items.get(position);
        return itemsPendingRemoval.contains(item);
    }


    /**
     * Swaps in the given list reference and rebinds every row; the pending-removal set and its
     * timers are left as they are.
     */
    public void setData(List<DatabaseFile> feedItems) {
        this.items = feedItems;
        notifyDataSetChanged();
    }

    @Override
    public FilesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_list_item_image, parent, false);
        return new FilesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FilesViewHolder holder, final int position) {
        final DatabaseFile item = items.get(position);

        if (itemsPendingRemoval.contains(item)) {
            // we need to show the "undo" state of the row
            holder.itemView.setBackgroundColor(Color.GRAY);
            holder.undoButton.setVisibility(View.VISIBLE);
            holder.name.setText("Image will be deleted");
            holder.date.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            // Holders are recycled, so any open-viewer listener left from an earlier normal
            // binding is cleared here.
            holder.itemView.setOnClickListener(null);
            holder.undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // user wants to undo the removal, let's cancel the pending task
                    Runnable pendingRemovalRunnable = pendingRunnables.get(item);
                    pendingRunnables.remove(item);
                    if (pendingRemovalRunnable != null)
                        handler.removeCallbacks(pendingRemovalRunnable);
                    itemsPendingRemoval.remove(item);
                    // this will rebind the row in "normal" state
                    notifyItemChanged(items.indexOf(item));
                }
            });
        } else {

            // we need to show the "normal" state

            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.name.setText(items.get(position).name);
            String date = df.format(items.get(position).time);
            holder.date.setText(date);
            // Reverses the hiding done by the undo-state branch, because this holder may have
            // shown an undo row before.
            holder.image.setVisibility(View.VISIBLE);
            holder.date.setVisibility(View.VISIBLE);
            // The listener holds the item itself, so after removals the row still opens what it
            // shows.
            holder.itemView.setOnClickListener(new OnFileClickListener(item));
            holder.undoButton.setVisibility(View.GONE);
            holder.undoButton.setOnClickListener(null);
        }

    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds the views of one view_list_item_image row, looked up once per holder so that binding
     * needs no findViewById.
     */
    public class FilesViewHolder extends RecyclerView.ViewHolder {
        public TextView name, date;
        public ImageView image;
        public View undoButton;

        public FilesViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.textName);
            date = (TextView) itemView.findViewById(R.id.textDate);
            image = (ImageView) itemView.findViewById(R.id.image);
            undoButton = itemView.findViewById(R.id.undo_button);
        }
    }

    private class OnFileClickListener implements View.OnClickListener {

        DatabaseFile item;

        OnFileClickListener(DatabaseFile item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The item travels through the static App.selectedFile, not the Intent, and the result
            // returns to this activity's onActivityResult under VIEW_IMAGE_REQUEST_CODE.
            App.selectedFile = item;
            context.startActivityForResult(new Intent(context, ImageViewerActivity.class), SecuredFolderActivity.VIEW_IMAGE_REQUEST_CODE);
        }
    }


}
