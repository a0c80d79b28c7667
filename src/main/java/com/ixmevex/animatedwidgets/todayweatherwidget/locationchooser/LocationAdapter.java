/*
 * Binds the saved locations to rows that show the name, the full country name and a radio button
 * marking whether the location is the widget's current one. Rows are recycled through a ViewHolder
 * kept in each view's tag. Tapping the radio button itself goes to the fragment's
 * onChooseLocation, just like tapping the row. The whole list is swapped through setLocations,
 * which the background tasks call after every change.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.dialogs.LocationItem;

import java.util.ArrayList;

public final class LocationAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final LocationChooserFragment fragment;
    private ArrayList<LocationItem> locations;

    public LocationAdapter(final LocationChooserFragment fragment,
                           final ArrayList<LocationItem> locations,
                           final LayoutInflater inflater) {
        this.inflater = inflater;
        this.locations = locations;
        this.fragment = fragment;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(final int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are plain positions, which is why hasStableIds reports false: after a removal the
        // same id can point at a different location.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View viewIn,
                        final ViewGroup parentIn) {
        View holderView;
        ViewHolder holder;

        // A null view means there is no recycled row, so one is inflated and its child views are
        // cached; otherwise the holder stored in the tag is reused.
        if (viewIn == null) {
            holderView = inflater
                    .inflate(R.layout.list_item_location, parentIn, false);
            holder = new ViewHolder();

            holder.titleView = (TextView) holderView
                    .findViewById(R.id.location_title);
            holder.descriptionView = (TextView) holderView
                    .findViewById(R.id.location_description);
            holder.selectedButton = (RadioButton) holderView
                    .findViewById(R.id.location_selected);

            holderView.setTag(holder);
        } else {
            holderView = viewIn;
            holder = (ViewHolder) viewIn.getTag();
        }

        LocationItem location = locations.get(position);

        holder.titleView.setText(location.getName());
        holder.descriptionView.setText(location.getCountryFullName());
        // Set on every bind, recycled rows included, so a reused view does not keep the check
        // state of the location it showed before.
        holder.selectedButton.setChecked(location.isChecked());

        holder.selectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list field is read at click time, so this uses whatever list setLocations
                // installed last, at the position captured when the row was bound.
                LocationItem location = locations.get(position);
                fragment.onChooseLocation(location);
            }
        });

        return holderView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return locations == null || locations.size() == 0;
    }

    @Override
    public boolean isEnabled(final int position) {
        return true;
    }

    public void setLocations(final ArrayList<LocationItem> locations) {
        this.locations = locations;
        // Notifying makes the ListView rebind its visible rows, which is how new check states and
        // removals appear.
        this.notifyDataSetChanged();
    }

    public final static class ViewHolder {
        public TextView titleView;
        public TextView descriptionView;
        public RadioButton selectedButton;
    }
}
