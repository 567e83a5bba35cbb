/*
 * Shows one announcement, chosen by the id in the host activity's intent data, as HTML in a
 * WebView. onCreate either restores the announcement, scroll offset and UI state from saved state,
 * or starts a cursor loader on the activity's loader manager. onLoadFinished builds the
 * Announcement from the cursor and posts updateLayout through a Handler created in onResume.
 * updateLayout renders the announcement, or, while there is none, shows the empty view with a
 * loading or not-found message chosen by mCurrentUIState. onDestroy destroys the loader because it
 * lives on the activity's manager.
 */
package com.ixnonia.android.rider.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.transdata.model.Announcement;
import com.ixnonia.android.transdata.provider.TransDataContract;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AnnouncementDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * UI states are 1 loading, 2 not found and 3 loaded. updateLayout chooses the empty-view text
     * from them and sets 3 once the content is shown.
     */
    protected static final int STATE_LOADING = 1;
    protected int mCurrentUIState = STATE_LOADING;

    protected static final int STATE_ANNOUNCEMENT_NOT_FOUND = 2;

    protected Announcement mAnnouncement;

    /**
     * -1 means no id was read from the intent, and then no loader is started.
     */
    protected int mAnnouncementID = -1;
    /**
     * Vertical WebView scroll offset to restore; -1 skips restoring.
     */
    protected int mScrollHeight = -1;

    protected static final int STATE_LOADED = 3;
    /**
     * Loader id on the activity's loader manager, used by onDestroy and by the switches in the
     * loader callbacks.
     */
    protected static final int ANNOUNCEMENT_LOADER = 100;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    	
        // On restore with a saved announcement, it comes from saved state and no loader is started.
        if( savedInstanceState != null && savedInstanceState.containsKey(BundleKeys.AnnouncementDetailFragment.LAST_SEEN_ANNOUNCEMENT) ) {
            
            if(savedInstanceState.containsKey(BundleKeys.AnnouncementDetailFragment.LAST_SEEN_ANNOUNCEMENT)){
                mAnnouncement = savedInstanceState.getParcelable(BundleKeys.AnnouncementDetailFragment.LAST_SEEN_ANNOUNCEMENT);
            }
            if(savedInstanceState.containsKey(BundleKeys.AnnouncementDetailFragment.LAST_SEEN_SCROLL_POS)){
                mScrollHeight = savedInstanceState.getInt(BundleKeys.AnnouncementDetailFragment.LAST_SEEN_SCROLL_POS);
            }

            if(savedInstanceState.containsKey(BundleKeys.AnnouncementDetailFragment.LAST_SEEN_UI_STATE)){
                mCurrentUIState = savedInstanceState.getInt(BundleKeys.AnnouncementDetailFragment.LAST_SEEN_UI_STATE);
            }
        } else{
            // This branch also runs when the state was saved before the announcement loaded, so
            // the id is read again from the intent data and the loader restarted.
            if(getActivity().getIntent()!=null) {
                String id = TransDataContract.Announcement.getAnnouncementId(getActivity().getIntent().getData());
                if(id!=null)
                    mAnnouncementID = Integer.parseInt(id);
                
            }
            else{
                // With no intent at all, the not-found message is shown.
                mCurrentUIState = STATE_ANNOUNCEMENT_NOT_FOUND;
            }

            if(mAnnouncementID>-1) {
                // initLoader reuses an existing loader with this id if the activity's manager
                // still holds one, and delivers its last result to these callbacks.
                getActivity().getSupportLoaderManager().initLoader(ANNOUNCEMENT_LOADER,null,this);
            }

        } 
    }
    
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedState ) {
        ViewGroup root = ( ViewGroup ) inflater.inflate( R.layout.fragment_announcement_detail, container, false );
        WebView myWebView = (WebView) root.findViewById(R.id.content);
        // Scripts in the announcement HTML do not run, and zooming is turned off.
        myWebView.getSettings().setJavaScriptEnabled(false);
        myWebView.getSettings().setBuiltInZoomControls(false);
        myWebView.getSettings().setSupportZoom(false);
        myWebView.getSettings().setUseWideViewPort(false);
        myWebView.getSettings().setLoadWithOverviewMode(true);

        // Open links from the announcement in an external viewer
        myWebView.setWebViewClient( new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url ) {

                // Returning true stops the WebView from loading the link itself. Every clicked URL
                // is handed to an ACTION_VIEW intent in a new task instead.
                final Uri uri = Uri.parse(url);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivity(intent);


                return true;
            }


        });
        root.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        
        return root;
    }

    
    /**
     * Created in onResume on the main thread, so the runnables posted by onLoadFinished and
     * updateLayout run there. Both methods rely on onResume having run first.
     */
    Handler mUiThreadHandle;
    
    @Override
    public void onResume() {
        super.onResume();


        mUiThreadHandle = new Handler(){
            @Override
            public void handleMessage( Message msg ) {
                super.handleMessage( msg );
                int msgWhat = msg.what;
                switch( msgWhat ) {
                    case STATE_LOADING:
                        break;

                }
            }
        };

        updateLayout();
    }

    protected void updateLayout(){
        if(mAnnouncement!=null) {

            String dateString="";
            Date announcementDate = null;
            try{
                // The stored date string is parsed with the contract's format, re-formatted as the
                // device's long date, and prefixed with the weekday name, so a Tuesday gives
                // "Tuesday, " followed by the long date. A parse failure leaves dateString empty
                // and the badge blank.
                announcementDate = TransDataContract.Announcement.DATE_FORMAT.parse(mAnnouncement.getDate());
                DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(getActivity());
                dateString = dateFormat.format(announcementDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(announcementDate);

                dateString = cal.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.LONG, Locale.getDefault())+", "+dateString;
            } catch(ParseException ex){
                ex.printStackTrace();
            }
            // The title, a date badge and the announcement's own HTML are joined into one page,
            // which is loaded with a null base URL.
            String htmlData = "<html><body width=\"320\" style=\"padding:5px; font-family:'Avenir',sans-serif;\"><h3 style=\"color: #333;\">" + mAnnouncement.getTitle() + "</h3>"
                    + "<p><span style=\"color: #fff;font-size:12px; background-color: #777; border-radius: 0.25rem; padding: 0.125rem 0.1875rem 0.125rem 0.1875rem;\">"+ dateString +"</span></p>"
                    + mAnnouncement.getHtmlContent() + "</body></html>";

            ((WebView)getActivity().findViewById(R.id.content)).loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);


            // A saved offset of 0 also takes this path. The scroll waits 250 ms so the new content
            // has height to scroll into, and it checks getActivity because the fragment may be
            // detached by then.
            if(mScrollHeight!=-1) {

                mUiThreadHandle.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        if( getActivity()!=null) {
                            getActivity().findViewById( R.id.content ).scrollTo( 0, mScrollHeight );
                        }
                    }
                }, 250 );
            }


            getActivity().findViewById(R.id.content).setVisibility(View.VISIBLE);
            getActivity().findViewById(android.R.id.empty).setVisibility(View.GONE);
            // mCurrentUIState is set to loaded only here, after the content view is made visible,
            // whether the announcement came from saved state or from the loader.
            mCurrentUIState=STATE_LOADED;
        }
        else{
            String message = null;
            boolean showSpinner = false;
            // Without an announcement, LOADING shows the spinner and loading text, and NOT_FOUND
            // shows the not-found text without the spinner. Any other state leaves message null,
            // so the views stay as they are.
            switch( mCurrentUIState ) {

                case STATE_LOADING:
                    showSpinner=true;
                    message = getString( R.string.announcement_detail_loading );
                    break;
                case STATE_ANNOUNCEMENT_NOT_FOUND:
                    showSpinner=false;
                    message = getString( R.string.announcement_detail_not_found );

                    break;
                default:
                    break;
            }
            if( message != null ) {
                ( (TextView) getActivity().findViewById( R.id.empty_text )).setText( message );
                if(showSpinner){
                    getActivity().findViewById( R.id.progressBar ).setVisibility( View.VISIBLE );
                }
                else{
                    getActivity().findViewById( R.id.progressBar ).setVisibility( View.GONE );
                }

                getActivity().findViewById( R.id.content ).setVisibility(View.GONE);
                getActivity().findViewById( android.R.id.empty ).setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public void onPause() {
        super.onPause();


    }
    
    @Override
    public void onDestroy() {
        super.onDestroy(); 
        // The loader was started on the activity's manager rather than the fragment's, so it has
        // to be destroyed explicitly here, or it would stay registered with this fragment as its
        // callbacks.
        getActivity().getSupportLoaderManager().destroyLoader(ANNOUNCEMENT_LOADER);
    }


    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );

        // Save current Announcement
        if( mAnnouncement != null ) {
            // Only a loaded announcement is saved. Without it, onCreate treats the restore as a
            // fresh start and reloads from the intent.
            outState.putParcelable( BundleKeys.AnnouncementDetailFragment.LAST_SEEN_ANNOUNCEMENT, mAnnouncement );

        }

        // The scroll offset and UI state are always saved. The offset is read from the activity's
        // WebView, so the view must still be attached.
        mScrollHeight = getActivity().findViewById( R.id.content ).getScrollY();
        outState.putInt( BundleKeys.AnnouncementDetailFragment.LAST_SEEN_SCROLL_POS, mScrollHeight );
        outState.putInt(BundleKeys.AnnouncementDetailFragment.LAST_SEEN_UI_STATE, mCurrentUIState);

    }

    @Override
    public Loader<Cursor> onCreateLoader( int id, Bundle bundle ) {

        Uri baseUri = null;
        String selection = null;
        String[] projection = null;
        String sortOrder = null;
        String[] selectionArgs = null;

        CursorLoader cl = null;
        // Only ANNOUNCEMENT_LOADER sets a query. It selects rows whose announcement_id equals
        // mAnnouncementID, so id 42 gives the selection args ["42"]. Any other id leaves the URI
        // and query null.
        switch( id ) {

            case ANNOUNCEMENT_LOADER:
                baseUri = TransDataContract.Announcement.CONTENT_URI;
                sortOrder = "announcement.date COLLATE LOCALIZED ASC";
                projection = TransDataContract.Announcement.AnnouncementProjections.PROJECTION_LIST;

                selection = "announcement_id = ?";
                selectionArgs = new String[]{String.valueOf(mAnnouncementID) };
                
                break;
        } 
        // Returns null when no activity is attached. The loader is given the application context,
        // not the activity.
        if( getActivity() != null ) {

            cl = new CursorLoader(
                    getActivity().getApplicationContext(),
                    baseUri,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder );
        }

        return cl;
    }


    @Override
    public void onLoadFinished( Loader<Cursor> cursorLoader, Cursor cursor ) {

        int mLoaderId = cursorLoader.getId();
        if( cursor != null && !cursor.isClosed() ) {
            switch( mLoaderId ) {
                case ANNOUNCEMENT_LOADER:

                    // Each row overwrites mAnnouncement, so with several matching rows the last
                    // one in ascending date order is kept. An empty result switches the state to
                    // not found instead.
                    if(cursor.getCount()>0) {
                        cursor.moveToFirst();
                        do {
                            mAnnouncement = new Announcement(cursor);
                        } while (cursor.moveToNext());
                    }
                    else{
                        mCurrentUIState = STATE_ANNOUNCEMENT_NOT_FOUND;
                    }
                    if(getActivity()!=null) {

                        // updateLayout is posted to the handler from onResume, so it runs after
                        // this callback returns. A null or closed cursor skips the update
                        // entirely.
                        mUiThreadHandle.post( new Runnable() {
                            @Override
                            public void run() {
                                updateLayout();
                            }
                        } );
                    }
                    break;
            }
        }

    }

    @Override
    public void onLoaderReset( Loader<Cursor> cursorLoader ) {
        // Nothing is released on reset, and mAnnouncement keeps the last loaded value.
        switch( cursorLoader.getId() ) {
            case ANNOUNCEMENT_LOADER:
                break;

        }
    }
}
