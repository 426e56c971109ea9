/*
 * Shows a list of place results, each with a name, address, phone, distance and a category
 * placeholder icon chosen by type. updateItems replaces the list and sorts it by distanceValue,
 * nearest first, while the constructor keeps the order it is given. updatePhoneNumber patches one
 * place by placeId and refreshes only that row. Tapping a row broadcasts the place's coordinates
 * locally, and the direction icon opens an external maps view.
 */
package com.peltator.alertapp.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.peltator.alertapp.R;
import com.peltator.alertapp.apis.data.Result;
import com.peltator.alertapp.global.Constants;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists nearby places of one category, nearest first.
 */
public class NearByListAdapter extends RecyclerView.Adapter<NearByListAdapter.NearByViewHolder> implements View.OnClickListener {

    private List<Result> nearByList;
    Activity context;

    public NearByListAdapter(Activity activity, List<Result> nearByList, int type) {
        this.nearByList = nearByList;
        this.context = activity;
        this.type = type;
    }

    int type = 0;
    /**
     * Indexed by type in the order police, hospital, pharmacy, petrol, toilet; a type outside 0 to
     * 4 throws when a row is bound.
     */
    int placeHolderIcons[] = {R.drawable.ic_tab_police, R.drawable.ic_tab_hospital, R.drawable.ic_tab_pharmacy, R.drawable.ic_tab_petrol, R.drawable.ic_tab_toilet};


    @Override
    public void onClick(View view) {

    }

    /**
     * Because of the break, only the first result whose placeId equals id is updated. A result
     * with a null placeId reached before the match throws, and if nothing matches the list is left
     * unchanged.
     */
    public void updatePhoneNumber(String id, String number, String address) {

        for (int i = 0; i < nearByList.size(); i++) {

            if (nearByList.get(i).placeId.equals(id)) {
                nearByList.get(i).phoneNumber = number;
                nearByList.get(i).vicinity = address;
                notifyItemChanged(i);
                break;
            }
        }
    }


    public void updateItems(List<Result> items) {
        // Collections.sort sorts in place, so the caller's list is reordered as well.
        this.nearByList = items;
        sortByDistance();
    }


    private void sortByDistance() {
        Collections.sort(nearByList, new DistanceComparator());
        notifyDataSetChanged();
    }


    @Override
    public NearByViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_nerby_item, parent, false);
        return new NearByViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NearByViewHolder holder, int position) {
        final Result result = nearByList.get(position);
        holder.placeName.setText(result.name);

        // A res-scheme URI whose path is the drawable's id, which is the form the drawee view uses
        // to load local resources.
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(placeHolderIcons[type])).build();
        holder.placeImage.setImageURI(uri);

        holder.address.setText(result.vicinity);
        holder.phone.setText(result.phoneNumber);
        // distance is the display text; sorting uses the separate distanceValue.
        holder.distance.setText(result.distance);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Constants.ACTION.ACTION_SELECTED_NEARBY_ITEM);
                // Receivers of this local broadcast read the coordinates under these two keys.
                i.putExtra("selectedLatitude", result.geometry.location.lat);
                i.putExtra("selectedLongitude", result.geometry.location.lng);
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }
        });

        holder.getDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The destination parameter is the place's latitude and longitude joined by a
                    // comma.
                    Intent navigation = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + result.geometry.location.lat + "," + result.geometry.location.lng));
                    context.startActivity(navigation);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, R.string.no_app_found_to_direction, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return nearByList == null ? 0 : nearByList.size();
    }


    /**
     * Caches the views of one view_nerby_item row.
     */
    class NearByViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView placeImage;
        TextView placeName, address, phone, distance;
        ImageView getDirection;

        NearByViewHolder(View view) {
            super(view);
            placeName = (TextView) view.findViewById(R.id.nearByPlaceName);
            distance = (TextView) view.findViewById(R.id.nearByPlaceDistance);
            placeImage = (SimpleDraweeView) view.findViewById(R.id.nearByImage);
            getDirection = (ImageView) view.findViewById(R.id.getDirection);
            address = (TextView) view.findViewById(R.id.nearByPlaceAddress);
            phone = (TextView) view.findViewById(R.id.nearByPlacePhone);
        }
    }


    /**
     * Compares the numeric distance, so the nearest place comes first; a null distanceValue throws.
     */
    public class DistanceComparator implements Comparator<Result> {
        @Override
        public int compare(Result o1, Result o2) {
            return o1.distanceValue.compareTo(o2.distanceValue);
        }
    }


}
