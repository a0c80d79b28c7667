/*
 * Shows the user's saved locations as rows in a RecyclerView, binding each LocationItem to a
 * holder with its name, country, icon, tint and separator. Row clicks and swipes change no data
 * here; they are forwarded to the SearchLocationsListener, which does the work and later calls
 * removeLocation to drop a deleted row. The adapter keeps the list it is given, not a copy, so
 * removeLocation also changes the caller's list.
 */
package com.ixmevex.animatedwidgets.activities.app.search;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.dialogs.LocationItem;
import com.ixmevex.animatedwidgets.util.ui.SwipeToDismissTouchListener;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.util.ArrayList;

final class LocationsAdapter extends RecyclerView.Adapter<LocationsAdapter.LocationViewHolder> {

    /**
     * Row positions are indexes into this list; removeLocation removes from it in place and
     * notifies by the same index.
     */
    private final ArrayList<LocationItem> locations;
    private final SearchLocationsListener listener;

    LocationsAdapter(@NonNull ArrayList<LocationItem> locations, @NonNull SearchLocationsListener listener) {
        Assertions.assertNotNull(locations);
        Assertions.assertNotNull(listener);
        this.locations = locations;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Every row uses one layout, so the view type is constant and onCreateViewHolder ignores
        // the itemType it receives.
        return 1;
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(LocationViewHolder locationViewHolder, final int i) {
        final LocationItem location = locations.get(i);
        // Holders are reused and onDismiss leaves a swiped row INVISIBLE, so each bind makes the
        // layout visible again; a full rebind therefore restores a row whose delete failed.
        locationViewHolder.layout.setVisibility(View.VISIBLE);
        locationViewHolder.title.setText(location.getName());
        locationViewHolder.description.setText(location.getCountryFullName());
        ImageView imageView = locationViewHolder.icon;
        // The automatically detected entry gets the GPS icon; every other saved location gets the
        // plain location icon.
        if(location.isAutomaticallyDetectCurrentLocation()){
            imageView.setImageResource(R.drawable.ic_gps_location);
        }else{
            imageView.setImageResource(R.drawable.ic_location);
        }

        // Only the checked item is tinted; the else branch clears any tint a recycled holder still
        // carries from an earlier checked row.
        if(location.isChecked()) {
            int color = locationViewHolder.layout.getContext().getResources().getColor(R.color.colorA100);
            locationViewHolder.icon.setColorFilter(color);
        }else{
            locationViewHolder.icon.clearColorFilter();
        }

        // The click listener captures the location bound here and is replaced on every bind, so a
        // recycled row never reports a stale item.
        locationViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLocationSelectedInList(location);
            }
        });

        // A swipe only asks the listener to delete: the row is hidden, but the item stays in the
        // list until removeLocation is called. canDismiss refuses the automatically detected
        // entry, so that row cannot be swiped away.
        locationViewHolder.layout.setOnTouchListener(new SwipeToDismissTouchListener(locationViewHolder.layout, null,
                new SwipeToDismissTouchListener.DismissCallback() {
                    @Override
                    public boolean canDismiss(Object token) {
                        return !location.isAutomaticallyDetectCurrentLocation();
                    }

                    @Override
                    public void onDismiss(View view, Object token) {
                        view.setVisibility(View.INVISIBLE);
                        listener.onDeleteLocation(location);
                    }
                }));

        // The last row has no separator; with 3 items, index 2 hides it and indexes 0 and 1 show
        // it.
        if (i == locations.size() - 1) {
            locationViewHolder.separator.setVisibility(View.GONE);
        } else {
            locationViewHolder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public LocationViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int itemType) {
        // create a new view
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_search_location, viewGroup, false);
        return new LocationViewHolder(view);
    }

    /**
     * Removes the first item that isSameLocation matches and does nothing if none matches. After
     * the removal notice it rebinds the row above, because that row may now be last and must hide
     * its separator: with 3 items, removing index 2 rebinds index 1, which then sets its separator
     * GONE.
     */
    public void removeLocation(@NonNull LocationItem loc) {
        Validation.validateNotNull(loc);
        Assertions.assertNotNull(loc);

        // -1 means no match; it is also why the removal block below is skipped.
        int index = -1;
        for(int i = 0; i < locations.size(); i++) {
            LocationItem location = locations.get(i);
            if(location.isSameLocation(loc)){
                index = i;
                break;
            }
        }

        if(index != -1) {
            locations.remove(index);
            notifyItemRemoved(index);
            if(index -1 >= 0) {
                notifyItemChanged(index - 1);
            }
        }
    }

    /**
     * Looks up the row's child views once, so binding never calls findViewById.
     */
    static final class LocationViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout layout;
        public final TextView title;
        private final TextView description;
        private final ImageView icon;
        private final View separator;

        public LocationViewHolder(View view) {
            super(view);
            layout = (RelativeLayout) view.findViewById(R.id.location_layout);
            title = (TextView) view.findViewById(R.id.location_title);
            description = (TextView) view.findViewById(R.id.location_description);
            icon = (ImageView) view.findViewById(R.id.location_icon);
            separator = view.findViewById(R.id.separator);
        }
    }
}
