/*
 * Tests the TV home screen of a signed-in user in three parts. The first checks the server list,
 * the about panel and navigation: opening the notice list keeps the home screen, and picking a
 * server opens ServerActivity with that server and stores its uid. The second checks the session
 * start: a stored error log is uploaded and cleared, two notices load, the unread badge follows
 * their read state and the hot notice shows once. The third shows that a device the account does
 * not allow is sent to NotSupportActivity.
 */
package com.norroro.android.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.goodsrv.android.norroro.R;
import com.norroro.android.phone.SignedInTest;
import com.norroro.android.MyApplication;
import com.norroro.android.api.ErrorLog;
import com.norroro.android.model.Server;
import com.norroro.android.shared.model.Notice;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The TV home screen and its session against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class MainActivityTest extends SignedInTest {
  /**
   * Text of the TextView with the given id under root; the cast fails if the view is of another
   * type.
   */
  static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  @Test
  public void listsServersShowsAboutAndOpensThePickedServer() throws Exception {
    MyApplication app = signIn();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = controller.get();
    // The auth debug panel stays hidden for a normal signed-in user.
    assertEquals(View.GONE, main.authDebugPanelRoot.getVisibility());

    ListView list = main.findViewById(R.id.server_list);
    // Seven rows from the server list the API server returned; row 1 is checked by its name and
    // description and clicked later.
    assertEquals(7, list.getAdapter().getCount());
    View row = list.getAdapter().getView(1, null, list);
    assertEquals("Japan Tokyo", text(row, R.id.server_item_name));
    assertEquals("Tokyo 1", text(row, R.id.server_item_desc));

    main.btnAbout.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("NorroRo Version 1.3.0", text(main.getWindow().getDecorView(), R.id.about_app_version));
    assertEquals("Username: alice", text(main.getWindow().getDecorView(), R.id.about_username));
    assertEquals("Plan: Premium", text(main.getWindow().getDecorView(), R.id.about_plan));
    assertTrue(text(main.getWindow().getDecorView(), R.id.about_expiration).startsWith("Expiration: 2099-12-31T23:59:59"));

    // The notice list keeps the home screen beneath it; any other way out finishes it.
    main.btnNotice.performClick();
    assertEquals(NoticeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    controller.pause().resume();
    assertFalse(main.isFinishing());

    main.btnServers.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The list view is looked up again after switching back to servers, and the row built earlier
    // is clicked at position 1 with id 1.
    list = main.findViewById(R.id.server_list);
    list.performItemClick(row, 1, 1);
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(ServerActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("jp-tokyo-1", ((Server) next.getSerializableExtra("my_server")).getUid());
    assertEquals("jp-tokyo-1", app.getMyData().getSelectedServerUid());
    // Unlike the notice case, pausing after a server pick finishes the screen.
    controller.pause();
    assertTrue(main.isFinishing());
  }

  @Test
  public void sessionSyncsReportsErrorLogsAndTheBadgeFollows() throws Exception {
    MyApplication app = signIn();
    app.getMyData().addErrorLog(new ErrorLog("timeout"));
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = controller.get();
    await(() -> server.errorReports().size() == 1 && app.getMyData().getErrorLogs().isEmpty());
    // Two notices are expected from the API server; the hot one is the latest dialog.
    await(() -> app.getNoticeManager().getNotices().size() == 2);
    assertEquals(View.VISIBLE, main.noticeUnreadBadge.getVisibility());
    // The hot notice shows once, as a dialog.
    Dialog hot = ShadowDialog.getLatestDialog();
    assertTrue(text(hot.getWindow().getDecorView(), R.id.text_content).contains("Tokyo servers restart"));
    // Dismissed here so that the check after the resume shows the same dialog was not shown again.
    hot.dismiss();

    for (Notice notice : app.getNoticeManager().getNotices()) {
      app.getNoticeManager().markRead(notice);
    }
    // With every notice marked read, the resume hides the badge.
    controller.pause().resume();
    assertEquals(View.GONE, main.noticeUnreadBadge.getVisibility());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void aDeviceTheAccountDoesNotAllowGoesToNotSupported() throws Exception {
    MyApplication app = signIn();
    // Another device than the one signed in: the sync answers that it is not allowed.
    app.getSharedPreferences(".appdata", 0).edit().putString("appUid", "another-device").commit();
    Robolectric.buildActivity(MainActivity.class).setup();
    await(() -> !app.getMyData().getDeviceAllowed());
    // The redirect is started from the application, with FLAG_ACTIVITY_CLEAR_TASK so the existing
    // task is cleared.
    Intent next = shadowOf(app).getNextStartedActivity();
    assertEquals(NotSupportActivity.class.getName(), next.getComponent().getClassName());
    assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

    // A new home screen redirects at once and finishes without any wait, so the stored not-allowed
    // state alone decides.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(NotSupportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    assertTrue(main.isFinishing());
  }
}
