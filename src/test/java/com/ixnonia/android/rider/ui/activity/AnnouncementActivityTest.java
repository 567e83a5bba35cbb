package com.ixnonia.android.rider.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.model.AnnouncementAdapterItem;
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
    private int unreadCount(RiderServiceBinding rider) {
        Cursor cursor = rider.app.getContentResolver().query(
                TransDataContract.Announcement.buildUnreadAnnouncementCountUri(), null, null, null, null);
        cursor.moveToFirst();
        int count = cursor.getInt(cursor.getColumnIndex("count"));
        cursor.close();
        return count;
    }

    @Test
    public void openingAnAnnouncementShowsItAndClearsItsUnreadMark() throws Exception {
        RiderServiceBinding rider = new RiderServiceBinding();
        rider.prefer("metro");
        ActivityController<AnnouncementActivity> screen =
                Robolectric.buildActivity(AnnouncementActivity.class, ANNOUNCEMENTS).setup();
        AnnouncementActivity activity = screen.get();
        ListView list = activity.findViewById(android.R.id.list);
        // metro's two announcements, newest (the urgent detour) first
        rider.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals(2, unreadCount(rider));
        View first = list.getChildAt(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.unread_indicator).getVisibility());
        AnnouncementAdapterItem item = (AnnouncementAdapterItem) list.getItemAtPosition(0);
        assertEquals(3001, item.getAnnouncementId());

        list.performItemClick(first, 0, 0);
        assertEquals(1, unreadCount(rider));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        // the system resolves the content uri's type to pick the activity
        opened.setDataAndType(opened.getData(), activity.getContentResolver().getType(opened.getData()));
        assertEquals(AnnouncementDetailActivity.class.getName(),
                opened.resolveActivity(activity.getPackageManager()).getClassName());
        AnnouncementDetailActivity detail = Robolectric.buildActivity(AnnouncementDetailActivity.class, opened).setup().get();
        WebView content = detail.findViewById(R.id.content);
        rider.waitFor(() -> shadowOf(content).getLastLoadData() != null);
        assertTrue(shadowOf(content).getLastLoadData().data.contains("Route 1 detour"));
        assertEquals(View.VISIBLE, content.getVisibility());

        // back on the list, the row shows as read
        screen.pause().stop().restart().start().resume();
        rider.waitFor(() -> list.getChildCount() == 2
                && list.getChildAt(0).findViewById(R.id.unread_indicator).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.unread_indicator).getVisibility());
    }
}
