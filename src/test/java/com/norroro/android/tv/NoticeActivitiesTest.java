/*
 * Exercises the TV notice screens and the notice manager behind them against a signed-in session.
 * The first test has the list fetch unread notices and open one in the detail screen, which shows
 * HTML in a web view with a link button or else plain text. It then checks that the list loses its
 * unread mark once the notices were seen, and empties the manager's cache to check fetching by uid
 * and the failure text. The second test feeds the manager hand-built notices directly to check
 * which it keeps, how read marks work and that the hot notice is handed out once.
 */
package com.norroro.android.tv;

import static com.norroro.android.tv.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.goodsrv.android.norroro.R;
import com.google.gson.Gson;
import com.norroro.android.phone.SignedInTest;
import com.norroro.android.MyApplication;
import com.norroro.android.shared.model.Notice;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.NoticeManager;

/** The notice list and detail, and NoticeManager's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class NoticeActivitiesTest extends SignedInTest {

  /**
   * Builds a detail screen and runs it through setup for the given intent, which carries the
   * notice uid in the notice_uid extra.
   */
  private static NoticeDetailActivity detail(Intent open) {
    return Robolectric.buildActivity(NoticeDetailActivity.class, open).setup().get();
  }

  @Test
  public void listFetchesUnreadNoticesAndTheDetailMarksThemRead() throws Exception {
    MyApplication app = signIn();
    ActivityController<NoticeListActivity> controller = Robolectric.buildActivity(NoticeListActivity.class).setup();
    NoticeListActivity list = controller.get();
    // The list loads asynchronously, so the test waits until the adapter holds the two notices the
    // signed-in account sees before it checks the spinner and empty view.
    await(() -> list.noticeListView.getAdapter().getCount() == 2);
    assertEquals(View.GONE, list.progressBar.getVisibility());
    assertEquals(View.GONE, list.emptyView.getVisibility());
    View row = list.noticeListView.getAdapter().getView(0, null, list.noticeListView);
    assertEquals("Maintenance on Sunday", text(row, R.id.notice_item_title));
    assertEquals(View.VISIBLE, row.findViewById(R.id.notice_item_unread).getVisibility());

    // Clicking row 0 should start the detail screen for that row's notice, notice-3.
    list.noticeListView.performItemClick(row, 0, 0);
    Intent open = shadowOf(list).getNextStartedActivity();
    assertEquals("notice-3", open.getStringExtra("notice_uid"));
    NoticeDetailActivity html = detail(open);
    assertEquals(View.VISIBLE, html.webView.getVisibility());
    assertEquals(View.GONE, html.plainView.getVisibility());
    // Notice-3 has HTML content, so it is loaded into the web view as data, and the open-link
    // button starts an ACTION_VIEW intent for the notice's link.
    assertEquals("<h2>Maintenance</h2><p>Tokyo servers restart on <b>Sunday</b>.</p>",
        shadowOf(html.webView).getLastLoadDataWithBaseURL().data);
    html.openLinkButton.performClick();
    Intent link = shadowOf(html).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, link.getAction());
    assertEquals("https://vpn-service.example/notice/3", link.getDataString());

    // Notice-2 has no HTML, so its text goes to the plain view and the link button is hidden.
    NoticeDetailActivity plain = detail(new Intent().putExtra("notice_uid", "notice-2"));
    assertEquals(View.VISIBLE, plain.plainView.getVisibility());
    assertEquals(View.GONE, plain.webView.getVisibility());
    assertEquals("This notice has no HTML.", plain.plainView.getText().toString());
    assertEquals(View.GONE, plain.openLinkButton.getVisibility());

    // Pausing and resuming the list makes it redraw; after both notices were opened in detail
    // screens the row has no unread mark and the manager reports nothing unread.
    controller.pause().resume();
    row = list.noticeListView.getAdapter().getView(0, null, list.noticeListView);
    assertEquals(View.GONE, row.findViewById(R.id.notice_item_unread).getVisibility());
    assertFalse(app.getNoticeManager().hasUnread());

    // A notice not cached yet is fetched and shown; an unknown (here: expired) one keeps the
    // failure text.
    app.getNoticeManager().accept(Collections.emptyList(), null);
    // With the cache emptied, the detail screen must fetch notice-2 itself, so the test waits for
    // its text instead of reading it at once, and the screen stays open rather than finishing.
    NoticeDetailActivity fetched = detail(new Intent().putExtra("notice_uid", "notice-2"));
    await(() -> "This notice has no HTML.".equals(fetched.plainView.getText().toString()));
    assertFalse(fetched.isFinishing());
    NoticeDetailActivity missing = detail(new Intent().putExtra("notice_uid", "notice-1"));
    assertEquals(app.getString(R.string.notice_load_failed), missing.plainView.getText().toString());
    assertFalse(missing.isFinishing());
  }

  /**
   * Builds a Notice through Gson from a JSON object with only uid, title and expired_at, so
   * expired_at goes through the model's own JSON mapping.
   */
  private static Notice notice(String uid, String expiredAt) {
    return new Gson().fromJson("{\"uid\":\"" + uid + "\",\"title\":\"t\",\"expired_at\":\"" + expiredAt + "\"}", Notice.class);
  }

  @Test
  public void managerKeepsLiveNoticesAndReadMarksAndShowsTheHotOneOnce() throws Exception {
    NoticeManager manager = signIn().getNoticeManager();
    Notice live = notice("n1", "2099-01-01T00:00:00");
    // Only n1 is expected to survive, so each other notice stands for one rule that drops it: n2
    // has an empty expiry, n3 expired in 2020, the fourth has an empty uid and n4's expiry is not
    // a date; live is also passed as the hot notice.
    manager.accept(Arrays.asList(live, notice("n2", ""), notice("n3", "2020-01-01T00:00:00"),
        notice("", "2099-01-01T00:00:00"), notice("n4", "soon")), live);
    assertEquals(Arrays.asList(live), manager.getNotices());
    assertNull(manager.getNotice("n3"));

    assertTrue(manager.isUnread(live));
    // The first take returns the unread hot notice and the second returns null, so a hot notice is
    // handed out at most once.
    assertEquals(live, manager.takeHotNoticeToShow());
    assertNull(manager.takeHotNoticeToShow());
    manager.markRead(live);
    assertFalse(manager.isUnread(live));
    assertFalse(manager.hasUnread());

    // A new hot notice that was already read is not shown; an expired one is dropped.
    Notice read = notice("n5", "2099-01-01T00:00:00");
    // n5 is marked read before it ever arrives, so read marks are kept by notice and not only for
    // cached ones, and this read hot notice is not handed out.
    manager.markRead(read);
    manager.accept(Arrays.asList(read), read);
    assertNull(manager.takeHotNoticeToShow());
    manager.accept(Arrays.asList(read), notice("n6", "2020-01-01T00:00:00"));
    assertNull(manager.takeHotNoticeToShow());
  }
}
