/*
 * Exercises the announcement list together with the content provider behind it, using
 * RiderServiceBinding for the app, the preferred agencies and polling. rows turns every adapter
 * position into text and joins them with bars. An announcement shows as its id, with a trailing
 * star while its unread indicator is visible, and a header shows as its text1 label. One string
 * comparison therefore checks order, grouping and read state together. unreadCount reads the
 * stored unread total, so tests can check that taps and menu actions change the store and not only
 * the views.
 */
package com.ixnonia.android.rider.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.model.AnnouncementAdapterItem;
import com.ixnonia.android.rider.util.RiderServiceHelper;
import com.ixnonia.android.transdata.provider.TransDataContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** The drawer's entry for announcements. */
    private static final Intent ANNOUNCEMENTS = new Intent(Intent.ACTION_VIEW,
            Uri.parse("ixnonia://com.ixnonia.android.rider/announcement"));

    /** What the drawer's badge shows, read as MapActivity reads it. */
    private static int unreadCount(RiderServiceBinding rider) {
        Cursor cursor = rider.app.getContentResolver().query(
                TransDataContract.Announcement.buildUnreadAnnouncementCountUri(), null, null, null, null);
        // The query yields one row with a count column; moveToFirst places the cursor on it before
        // getInt.
        cursor.moveToFirst();
        int count = cursor.getInt(cursor.getColumnIndex("count"));
        cursor.close();
        return count;
    }

    /** The rows as the list draws them: announcement ids, * when marked unread, and headers. */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        // Returns an empty string while no adapter is set, so waitForRows keeps polling instead of
        // throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, so the indicator
            // reflects current state and not a recycled view.
            View row = adapter.getView(i, null, list);
            AnnouncementAdapterItem item = (AnnouncementAdapterItem) adapter.getItem(i);
            // A null item is taken to be a section header, whose label sits in text1.
            rows.append(item == null ? ((TextView) row.findViewById(android.R.id.text1)).getText()
                    : item.getAnnouncementId() + (row.findViewById(R.id.unread_indicator).getVisibility() == View.VISIBLE ? "*" : ""));
            rows.append('|');
        }
        return rows.toString();
    }

    /** Waits until the list reads as expected; else fails showing what it reads. */
    private static void waitForRows(RiderServiceBinding rider, ListView list, String expected) throws Exception {
        // When rider.waitFor times out with an AssertionError, repeating the check as assertEquals
        // makes the failure show the expected and actual rows.
        try {
            rider.waitFor(() -> rows(list).equals(expected));
        } catch (AssertionError timedOut) {
            assertEquals(expected, rows(list));
        }
    }

    @Test
    public void openingAnAnnouncementShowsItAndClearsItsUnreadMark() throws Exception {
        RiderServiceBinding rider = new RiderServiceBinding();
        rider.prefer("metro");
        ActivityController<AnnouncementActivity> screen = Robolectric.buildActivity(AnnouncementActivity.class, ANNOUNCEMENTS).setup();
        AnnouncementActivity activity = screen.get();
        ListView list = activity.findViewById(android.R.id.list);
        // metro's two announcements, the newest (the urgent detour) first
        waitForRows(rider, list, "3001*|3002*|");
        assertEquals(2, unreadCount(rider));

        // Clicking the first row marks 3001 read, so the count drops from 2 to 1 and only its star
        // goes.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(1, unreadCount(rider));
        assertEquals("3001|3002*|", rows(list));

        // The click starts an intent whose data is the announcement's content uri, which is
        // resolved to an activity below.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // the system resolves the content uri's type to pick the activity
        opened.setDataAndType(opened.getData(), activity.getContentResolver().getType(opened.getData()));
        assertEquals(AnnouncementDetailActivity.class.getName(),
                opened.resolveActivity(activity.getPackageManager()).getClassName());
        AnnouncementDetailActivity detail = Robolectric.buildActivity(AnnouncementDetailActivity.class, opened).setup().get();
        WebView content = detail.findViewById(R.id.content);
        // The detail screen fills its WebView through loadDataWithBaseURL, so the test waits until
        // that call has been recorded.
        rider.waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Route 1 detour"));
        assertEquals(View.VISIBLE, content.getVisibility());

        // back from the detail, the list still shows it read
        screen.pause().stop().restart().start().resume();
        // The full lifecycle round trip lets the screen reload, and the read state must come back
        // from the store.
        waitForRows(rider, list, "3001|3002*|");
    }

    @Test
    public void theMenuSortsByTransitSystemAndMarksAllAsRead() throws Exception {
        RiderServiceBinding rider = new RiderServiceBinding();
        // With two agencies the list holds metro's 3001 and 3002 and lakeside's 3003.
        rider.prefer("metro", "lakeside");
        AnnouncementActivity activity = Robolectric.buildActivity(AnnouncementActivity.class, ANNOUNCEMENTS).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        waitForRows(rider, list, "3001*|3002*|3003*|");

        shadowOf(activity).clickMenuItem(R.id.sort_by_transit_system);
        // Sorting by transit system adds a header row before each system's announcements.
        waitForRows(rider, list, "Cascade Metro Transit|3001*|3002*|Lakeside Streetcar|3003*|");

        assertEquals(3, unreadCount(rider));
        // Mark as read sets the stored count to zero and removes every star, while the grouping
        // stays.
        shadowOf(activity).clickMenuItem(R.id.mark_as_read);
        assertEquals(0, unreadCount(rider));
        waitForRows(rider, list, "Cascade Metro Transit|3001|3002|Lakeside Streetcar|3003|");
    }

    @Test
    public void anAnnouncementPostedWhileTheListShowsIsAdded() throws Exception {
        RiderServiceBinding rider = new RiderServiceBinding();
        rider.prefer("metro");
        // what was stored before the detour notice was posted
        rider.app.getContentResolver().delete(
                TransDataContract.Announcement.buildAnnouncementUri("3001"), null, null);
        AnnouncementActivity activity = Robolectric.buildActivity(AnnouncementActivity.class, ANNOUNCEMENTS).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Only 3002 shows, because 3001 was deleted from the provider before the screen opened.
        waitForRows(rider, list, "3002*|");

        // The refresh fetches from the fake server and stores 3001 again; the open list must pick
        // it up without being reopened.
        rider.app.startService(RiderServiceHelper.getRefreshAnnouncementIntent(rider.app));
        waitForRows(rider, list, "3001*|3002*|");
    }
}
