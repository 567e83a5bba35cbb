package com.ixnonia.android.rider.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ui.adapter.OpenSourceLicenseAdapter;
import com.ixnonia.android.rider.util.FontUtil;

import javax.inject.Inject;

/**
 * Displays the open source attributions.
 */
public class OpenSourceFragment extends BaseFragment implements AbsListView.OnScrollListener {

    /**
     * Set by the members injector before the fragment is used, and read only on the API level 15
     * or lower branch of onCreateView.
     */
    @Inject FontUtil fontUtil;

    /**
     * The adapter index of the top visible row, where -1 means there is no position to restore.
     * For example, a saved 3 makes onCreateView select row 3 and then reset this field to -1.
     */
    protected int mLastSeenScrollPos = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the bundle is null and the field keeps -1. The containsKey check also
        // keeps -1 when the key is absent, rather than taking getInt's default of 0.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BundleKeys.OpenSourceFragment.LAST_SEEN_SCROLL_POS)) {
                mLastSeenScrollPos = savedInstanceState.getInt(BundleKeys.OpenSourceFragment.LAST_SEEN_SCROLL_POS);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The value is written even when it is -1. onCreate then reads back -1, which onCreateView
        // treats as nothing to restore.
        super.onSaveInstanceState(outState);
        // Save our tracked scroll position.
        outState.putInt(BundleKeys.OpenSourceFragment.LAST_SEEN_SCROLL_POS, mLastSeenScrollPos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.open_source_list, container, false);

        // Instantiate the list adapter.
        OpenSourceLicenseAdapter mAdapter = new OpenSourceLicenseAdapter(getActivity(), R.layout.list_item_attribution, R.layout.list_item_filename);
        // Only devices at API level 15 or lower get typefaces set on the adapter. On newer levels
        // the adapter keeps the typefaces of its row layouts.
        if (Build.VERSION.SDK_INT <= 15) {
            mAdapter.setAttributionTypeFace(fontUtil.getRegularFontFace());
            mAdapter.setFileTypeFace(fontUtil.getCondensedBoldFontFace());
        }

        ListView list = (ListView) root.findViewById(android.R.id.list);
        // If the layout has no android.R.id.list view, no entries are added and the bare root is
        // returned.
        if (list != null) {
            list.setOnScrollListener(null);

            // ----- Roboto Font Family ----- //

            mAdapter.addFileName("Roboto Font Family");
            // Each component is added as a name through addFileName, followed by its license text
            // through addAttribution.
            mAdapter.addAttribution("\nCopyright (c) 2011-2014, The Android Open Source Project<br />\n<br />\nLicensed under the Apache License, Version 2.0 (the \"License\");<br />\nyou may not use this file except in compliance with the License.<br />\nYou may obtain a copy of the License at<br />\n<br />\nhttp://www.apache.org/licenses/LICENSE-2.0<br />\n<br />\nUnless required by applicable law or agreed to in writing, software<br />\ndistributed under the License is distributed on an \"AS IS\" BASIS,<br />\nWITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.<br />\nSee the License for the specific language governing permissions and<br />\nlimitations under the License.<br />");

            // ----- Typicons - Message icon ----- //

            mAdapter.addFileName("Typicons - Message icon");
            mAdapter.addAttribution("\nCopyright (c) Alex Rivera<br />\n<br />\nTHE WORK IS PROVIDED UNDER THE TERMS OF THIS CREATIVE COMMONS PUBLIC LICENSE(\"CCPL\" OR \"LICENSE\"). THE WORK IS PROTECTED BY COPYRIGHT AND/OR OTHER APPLICABLE LAW. ANY USE OF THE WORK OTHER THAN AS AUTHORIZED UNDER THIS LICENSE OR COPYRIGHT LAW IS PROHIBITED.\n\nBY EXERCISING ANY RIGHTS TO THE WORK PROVIDED HERE, YOU ACCEPT AND AGREE TO BE BOUND BY THE TERMS OF THIS LICENSE. TO THE EXTENT THIS LICENSE MAY BE CONSIDERED TO BE A CONTRACT, THE LICENSOR GRANTS YOU THE RIGHTS CONTAINED HERE IN CONSIDERATION OF YOUR ACCEPTANCE OF SUCH TERMS AND CONDITIONS.");

            // ----- Volly project ----- //

            mAdapter.addFileName("Volly project");
            mAdapter.addAttribution("\nCopyright (c) 2011-2012, The Android Open Source Project<br />\n<br />\nLicensed under the Apache License, Version 2.0 (the \"License\");<br />\nyou may not use this file except in compliance with the License.<br />\nYou may obtain a copy of the License at<br />\n<br />\nhttp://www.apache.org/licenses/LICENSE-2.0<br />\n<br />\nUnless required by applicable law or agreed to in writing, software<br />\ndistributed under the License is distributed on an \"AS IS\" BASIS,<br />\nWITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.<br />\nSee the License for the specific language governing permissions and<br />\nlimitations under the License.<br />");

            // ----- Android System Bar Tint ----- //

            mAdapter.addFileName("Android System Bar Tint");
            mAdapter.addAttribution("\nCopyright 2013 readyState Software Limited<br />\n<br />\nLicensed under the Apache License, Version 2.0 (the \"License\");<br />\nyou may not use this file except in compliance with the License.<br />\nYou may obtain a copy of the License at<br />\n<br />\nhttp://www.apache.org/licenses/LICENSE-2.0<br />\n<br />\nUnless required by applicable law or agreed to in writing, software<br />\ndistributed under the License is distributed on an \"AS IS\" BASIS,<br />\nWITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.<br />\nSee the License for the specific language governing permissions and<br />\nlimitations under the License.<br />");

            // ----- android-maps-utils ----- //

            mAdapter.addFileName("android-maps-utils");
            mAdapter.addAttribution("\nCopyright 2013 Google Inc.<br />\nLicensed under the Apache License, Version 2.0 (the \"License\");<br />\nyou may not use this file except in compliance with the License.<br />\nYou may obtain a copy of the License at<br />\n<br />\nhttp://www.apache.org/licenses/LICENSE-2.0<br />\n<br />\nUnless required by applicable law or agreed to in writing, software<br />\ndistributed under the License is distributed on an \"AS IS\" BASIS,<br />\nWITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.<br />\nSee the License for the specific language governing permissions and<br />\nlimitations under the License.<br />");

            // The listener is attached only after all entries have been added, and just before the
            // adapter is set.
            list.setOnScrollListener(this);
            list.setAdapter(mAdapter);

            // The restore happens once per saved value. Resetting to -1 means a later onCreateView
            // without a new save or scroll does not jump again.
            if (mLastSeenScrollPos >= 0) {
                list.setSelection(mLastSeenScrollPos);
                mLastSeenScrollPos = -1;
            }
        }

        // Replaces the inflated layout parameters so the list fills its parent in both directions.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return root;
    }

    /**
     * Unlike the privacy policy screen, this screen restores its position in onCreateView rather
     * than here.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The scroll state is ignored, because only the position reported by onScroll is tracked.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem is the adapter index of the top row. For example, scrolling until row 7
        // is at the top stores 7, and a later save writes 7.
        mLastSeenScrollPos = firstVisibleItem;
    }

}
