package com.ixmevex.animatedwidgets.activities.tutorial;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Implementation of {@link PagerAdapter} that
 * uses a {@link Fragment} to manage each page. This class also handles
 * saving and restoring of fragment's state.
 * <p/>
 * <p>When pages are removed, their fragment is destroyed and only the saved
 * state of that fragment is kept, so that it can be restored when the page
 * is instantiated again.
 * <p/>
 * <p>The host ViewPager must have a valid ID set, as it is used in the tags
 * of the fragments.</p>
 * <p/>
 * <p>Subclasses only need to implement {@link #getItem(int)}
 * and {@link #getCount()} to have a working adapter.
 */
public abstract class SavedStateFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction = null;
    /**
     * Both lists are indexed by page position and padded with nulls. A non-null entry in fragments
     * means the page is currently added, and a savedStates entry outlives the fragment it came
     * from.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private Fragment currentPrimaryFragment = null;

    public SavedStateFragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    /**
     * {@inheritDoc}
     */
    @Override
    public void startUpdate(ViewGroup container) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment;
        // Check if the adapter already has the fragment.
        if (fragments.size() > position) {
            // A fragment still held here is already added to the manager, so it must not be added
            // to the transaction again.
            fragment = fragments.get(position);
            if (fragment != null) {
                // It already has the fragment so return it and do not do anything with it.
                return fragment;
            }
        }

        // One transaction collects every add and remove until finishUpdate commits it.
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }

        // Get the fragment of the pager.
        fragment = getItem(position);

        // Check if this fragment has any saved state. This is important when the fragments of the pager get dynamically deleted when no percived by the user.
        // Restore any previous saved state if it exists.
        if (this.savedStates.size() > position) {
            // setInitialSavedState only works on a fragment that is not yet added, so it has to
            // come before the add below.
            Fragment.SavedState savedState = this.savedStates.get(position);
            if (savedState != null) {
                // Get back any previous saved state of the fragment.
                fragment.setInitialSavedState(savedState);
            }
        }

        // Add the fragment to the adapters list.
        while (this.fragments.size() <= position) {
            // Pad with nulls so that set(position) cannot go out of range; for example, size 2 and
            // position 4 adds three nulls.
            this.fragments.add(null);
        }

        // Do not let the Fragment get activated.
        fragment.setMenuVisibility(false);
        // The page stays hidden from the menu and user-visible hint until setPrimaryItem makes it
        // the primary page.
        fragment.setUserVisibleHint(false);

        // Add the new fragment to the adapters list.
        this.fragments.set(position, fragment);

        // TutorialPagerAdapter finds fragments by this same tag, so the container id must stay
        // part of it.
        this.currentTransaction.add(container.getId(), fragment, getFragmentTag(position, container.getId()));

        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        // Save the state (data) of the fragment identified by the position so that when it gets back from the finished state can be restored.
        // Save the fragment state.
        while (this.savedStates.size() <= position) {
            this.savedStates.add(null);
        }
        // The state must be saved while the fragment is still attached, so this comes before the
        // remove.
        this.savedStates.set(position, this.fragmentManager.saveFragmentInstanceState(fragment));
        this.fragments.set(position, null);

        this.currentTransaction.remove(fragment);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // The flags only change when the primary page changes, so repeated calls for the same page
        // do nothing.
        if (fragment != this.currentPrimaryFragment) {
            if (this.currentPrimaryFragment != null) {
                this.currentPrimaryFragment.setMenuVisibility(false);
                this.currentPrimaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            this.currentPrimaryFragment = fragment;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.currentTransaction != null) {
            // Committing is allowed after the host's state was saved, where a plain commit would
            // throw, but such a change may be lost.
            this.currentTransaction.commitAllowingStateLoss();
            this.currentTransaction = null;
            // Runs the transaction now, so page views exist before the pager calls
            // isViewFromObject.
            this.fragmentManager.executePendingTransactions();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Parcelable saveState() {
        // Kept with the pager's state, so a recreated activity finds the pages the fragment
        // manager restores instead of adding them again, and keeps the states of removed pages.
        Bundle state = new Bundle();
        state.putParcelableArray("states", this.savedStates.toArray(new Fragment.SavedState[this.savedStates.size()]));
        for (int i = 0; i < this.fragments.size(); i++) {
            Fragment fragment = this.fragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                this.fragmentManager.putFragment(state, "f" + i, fragment);
            }
        }
        return state;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            this.savedStates.clear();
            this.fragments.clear();
            Parcelable[] states = bundle.getParcelableArray("states");
            if (states != null) {
                for (Parcelable savedState : states) {
                    this.savedStates.add((Fragment.SavedState) savedState);
                }
            }
            for (String key : bundle.keySet()) {
                if (key.startsWith("f")) {
                    int position = Integer.parseInt(key.substring(1));
                    Fragment fragment = this.fragmentManager.getFragment(bundle, key);
                    if (fragment != null) {
                        while (this.fragments.size() <= position) {
                            this.fragments.add(null);
                        }
                        fragment.setMenuVisibility(false);
                        this.fragments.set(position, fragment);
                    }
                }
            }
        }
    }

    /**
     * The format is "animated:widgets:id:" + viewId + "position:" + index; for example, id 7 and
     * index 2 give "animated:widgets:id:7position:2".
     */
    protected String getFragmentTag(int index, int viewId) {
        return "animated:widgets:id:" + viewId + "position:" + index;
    }
}
