/*
 * Starts or reuses the contextual action mode when a location row is long-pressed, and stores the
 * pressed item as the mode's tag so the fragment's delete action knows which location to remove.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;

import com.ixmevex.animatedwidgets.activities.dialogs.LocationItem;

/*package*/final class ItemLongClickListener
        implements AdapterView.OnItemLongClickListener {
    private final LocationChooserFragment fragment;

    ItemLongClickListener(final LocationChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent,
                                   final View view,
                                   final int position, final long id) {

        // Only one mode is open at a time: the fragment's callback clears this field on destroy,
        // so a second long-press just retargets the open mode.
        if (this.fragment.actionMode == null) {
            this.fragment.actionMode =
                    ((AppCompatActivity) this.fragment.getActivity())
                            .startSupportActionMode(
                                    this.fragment.actionModeCallback);
        }

        LocationItem location =
                (LocationItem) parent.getAdapter().getItem(position);
        this.fragment.actionMode.setTitle(location.getName());
        this.fragment.actionMode.setTag(location);
        view.setSelected(true);
        // Returning true consumes the long-press, so no ordinary item click follows.
        return true;
    }
}
