/*
 * Handles a tap on a saved-location row by checking that row's radio button at once and passing
 * the tapped item to the fragment, which stores it as the widget's location.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.dialogs.LocationItem;

/*package*/final class ItemClickListener implements AdapterView.OnItemClickListener {
    private final LocationChooserFragment fragment;

    ItemClickListener(final LocationChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, final long id) {
        RadioButton itemCheckBox =
                (RadioButton) view.findViewById(R.id.location_selected);
        // The check shows before the background task finishes; that task's list refresh then
        // rebinds every row's check state from settings.
        itemCheckBox.setChecked(true);
        LocationItem locationItem = (LocationItem) parent
                .getAdapter().getItem(position);
        this.fragment.onChooseLocation(locationItem);
    }
}
