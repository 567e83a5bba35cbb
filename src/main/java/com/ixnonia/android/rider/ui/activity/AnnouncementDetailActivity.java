/*
 * Hosts an AnnouncementDetailFragment in the single-pane layout with an up button in the action
 * bar. Pressing up is treated as back. When a support action mode starts, its share, web search
 * and find items are hidden before the mode is passed on.
 */
package com.ixnonia.android.rider.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ui.fragment.AnnouncementDetailFragment;

/**
 *         Display Announcement Detail.
 */
public class AnnouncementDetailActivity extends SinglePaneActivity {

    /**
     * Titles matched case-insensitively against each action mode item's condensed title in
     * onSupportActionModeStarted.
     */
    protected String shareTitle = "share";
    protected String webSearchTitle = "web search";
    protected String findTitle = "find";

    // ---------Abstract Method Override
    // ---------------------------------------------------------------------

    @Override
    protected Fragment onCreatePane() {
        return new AnnouncementDetailFragment();
    }

    // ---------Activity Lifecycle
    // ---------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the action bar nav mode
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Transparent margins are applied only on API level 19 exactly, not on later versions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            setTransparentUiMargins(R.id.saran_wrap);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true when the home item is handled here, telling the framework the selection is
        // consumed.
        boolean rVal = true;

        // based on selected menu item, handle it.
        switch (item.getItemId()) {

            // we've clicked home
            case android.R.id.home:
                // handle home or app icon
                onBackPressed();
                break;
            default:
                // return the result of passing the item to our parent activity
                rVal = super.onOptionsItemSelected(item);
                break;
        }

        return rVal;
    }

    @Override
    protected int getInflatableLayoutIdentifier() {
        return R.layout.single_pane_activity;
    }

    @Override
    protected boolean isUiColored() {
        return true;
    }

    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        return super.startSupportActionMode(callback);
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        Menu menu = mode.getMenu();
        // The size is read once; the loop only changes visibility, so the indices stay valid.
        int count = menu.size();
        // hide the share, web search and find items of the action mode menu
        for (int i = 0; i < count; i++) {
            // Matching ignores case, so an item titled Share or SHARE is caught by the share
            // field.
            if (shareTitle.compareToIgnoreCase((String) menu
                    .getItem(i).getTitleCondensed()) == 0) {
                // Hidden and disabled together, so the item neither shows nor can be triggered.
                menu.getItem(i).setVisible(false);
                menu.getItem(i).setEnabled(false);
            } else if (webSearchTitle.compareToIgnoreCase((String) menu
                    .getItem(i).getTitleCondensed()) == 0) {
                menu.getItem(i).setVisible(false);
                menu.getItem(i).setEnabled(false);
            } else if (findTitle.compareToIgnoreCase((String) menu
                    .getItem(i).getTitleCondensed()) == 0) {
                menu.getItem(i).setVisible(false);
                menu.getItem(i).setEnabled(false);
            }
        }
        // Parent handling runs only after the three items are hidden.
        super.onSupportActionModeStarted(mode);

    }

}
