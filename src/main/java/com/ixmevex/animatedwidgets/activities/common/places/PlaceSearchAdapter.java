/*
 * Shows place suggestions in a RecyclerView, one row per PlaceSuggestion with its description as
 * the title, and reports a tapped row to the SearchLocationsListener. Rows are read from the list
 * by position on each bind. updateData swaps the list and asks RecyclerView to rebind every row.
 * Each row has a separator view that is hidden only on the last row.
 */
package com.ixmevex.animatedwidgets.activities.common.places;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.app.search.SearchLocationsListener;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.location.PlaceSuggestion;

import java.util.ArrayList;

/**
 * This class helps us to create a new list of locations.
 * @see PlaceSuggestion
 */
public final class PlaceSearchAdapter extends RecyclerView.Adapter<PlaceSearchAdapter.PlaceViewHolder> {

    private final SearchLocationsListener selectionListener;
    /**
     * Kept by reference, not copied. It is the only source for getItemCount and onBindViewHolder,
     * so the view refreshes only when the list is replaced through updateData.
     */
    private ArrayList<PlaceSuggestion> places;

    /**
     * Constructor.
     * @param places The List of locations that will be shown in the list.
     * @param selectionListener The selection Listener
     */
    public PlaceSearchAdapter(ArrayList<PlaceSuggestion> places, SearchLocationsListener selectionListener) {
        Assertions.assertNotNull(places);
        Assertions.assertNotNull(selectionListener);
        this.places = places;
        this.selectionListener = selectionListener;
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Every row uses the same layout, so a constant type is returned and onCreateViewHolder
        // ignores viewType.
        return 1;
    }

    @Override
    public void onBindViewHolder(final PlaceViewHolder holder, final int position) {
        final PlaceSuggestion place = places.get(position);
        holder.title.setText(place.getDescription());
        // A new listener is set on each bind because holders are reused. It captures the place for
        // this position, so a recycled row never reports the item it showed before.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionListener.onPlaceSelectedInList(place);
            }
        });
        // Both branches are needed because a recycled holder may still be GONE from an earlier
        // last row. With 3 places, only position 2 hides its separator.
        if(position == places.size() - 1){
            holder.separator.setVisibility(View.GONE);
        }
        else{
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_places, parent, false);
        return new PlaceViewHolder(view);
    }

    /**
     * Updates the data form the adapter.
     * @param places the new data.
     */
    public void updateData(final ArrayList<PlaceSuggestion> places){
        this.places = places;
        // Rebinds all rows, which also moves the hidden separator to the new last row.
        notifyDataSetChanged();
    }

    /**
     * This class represents the view holder of the places adapter.
     */
    static final class PlaceViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout layout;
        public final TextView title;
        private final View separator;

        public PlaceViewHolder(View view) {
            super(view);
            layout = (RelativeLayout) view.findViewById(R.id.location_layout);
            title = (TextView) view.findViewById(R.id.location_title);
            separator = view.findViewById(R.id.separator);
        }
    }
}
