/*
 * Shows the about screen: custom typefaces on its labels, a row that opens the web address from a
 * string resource in an external viewer, and a scroll position kept across recreation.
 * onSaveInstanceState records the scroll view's offset, onCreate reads it back, and onResume
 * either restores it or jumps to the top.
 */
package com.ixnonia.android.rider.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.util.FontUtil;

import javax.inject.Inject;

public class AboutFragment extends BaseFragment {
    @Inject FontUtil fontUtil;

    /**
     * -1 means no position was saved. Any value of 0 or more is a pixel offset to restore, so a
     * saved 0 still takes the restore path.
     */
    protected int mLastSeenScrollPos = -1;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        if( savedInstanceState != null && savedInstanceState.containsKey( BundleKeys.AboutFragment.LAST_SEEN_SCROLL_POS ) ) {
            mLastSeenScrollPos = savedInstanceState.getInt( BundleKeys.AboutFragment.LAST_SEEN_SCROLL_POS );
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {

        super.onSaveInstanceState( outState );

        // The offset is read from the activity's view tree, so the fragment's view must still be
        // attached when state is saved.
        mLastSeenScrollPos = getActivity().findViewById( R.id.about_scroll ).getScrollY();
        outState.putInt( BundleKeys.AboutFragment.LAST_SEEN_SCROLL_POS, mLastSeenScrollPos );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        ViewGroup root = ( ViewGroup ) inflater.inflate( R.layout.fragment_about, container, false );

        ((TextView) root.findViewById(R.id.ixnonia_label)).setTypeface( fontUtil.getIxnoNiaFontFace() );
        ((TextView) root.findViewById(R.id.rider_label)).setTypeface( fontUtil.getIxnoNiaFontFace() );

        // On API 15 and below, the body text and the link also get the regular and light faces.
        // From API 16 they keep the fonts set in the layout.
        if (android.os.Build.VERSION.SDK_INT <= 15){
            ((TextView) root.findViewById(R.id.about_text)).setTypeface( fontUtil.getRegularFontFace() );
            ((TextView) root.findViewById(R.id.web_link)).setTypeface( fontUtil.getLightFontFace() );
        }

        root.findViewById( R.id.web_link_row ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {



                v.setHapticFeedbackEnabled( true );
                v.performHapticFeedback( HapticFeedbackConstants.VIRTUAL_KEY );
                Uri webpage = Uri.parse( getString( R.string.fragment_about_ixnonia_url ) );
                Intent intent = new Intent( Intent.ACTION_VIEW, webpage );

                // The viewer is launched in a new task, without a transition animation.
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION );

                v.clearFocus();
                startActivity( intent );
            }
        } );
        root.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        if( mLastSeenScrollPos > -1 ) {
            // Delayed 100 ms instead of scrolling at once, because ScrollView clamps scrollTo to
            // its laid-out content. A saved 800 applied before layout would end at 0.
            getActivity().findViewById( R.id.about_scroll ).postDelayed( new Runnable() {
                @Override
                public void run() {
                    getActivity().findViewById( R.id.about_scroll ).scrollTo( 0, mLastSeenScrollPos );
                }
            }, 100 );
        }
        else {
            ScrollView scrollView = ( ScrollView ) getActivity().findViewById( R.id.about_scroll );
            // With nothing saved, the view is sent to the top.
            scrollView.fullScroll( ScrollView.FOCUS_UP );
        }
    }
}
