/*
 * Tests the phone home screen of a signed-in user. The first test seeds stale data: a plan of old,
 * no servers and one timeout error log. It then waits until the screen's start refreshes the plan
 * and servers, uploads and clears the error log, and loads a hot article, after which a later
 * resume shows the article exactly once. The second test walks a server change through
 * ServerListActivity, handing its result back by hand, then shows the change is refused while the
 * VPN is connected.
 */
package com.norroro.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norroro.android.MyData;
import com.norroro.android.R;
import com.norroro.android.api.ErrorLog;
import com.norroro.android.model.Server;
import com.norroro.android.vpn.VpnState;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends SignedInTest {

    /**
     * Reads the resource id the image view's drawable was created from, so icons are compared by
     * id.
     */
    private static int imageOf(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void resumeChecksTheUserReportsErrorsAndShowsTheHotArticleOnce() throws Exception {
        signIn();
        MyData data = app().getMyData();
        data.setPlan("old");
        data.setServers(new ArrayList<>());
        data.addErrorLog(new ErrorLog("timeout"));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        TextView name = main.findViewById(R.id.serverName);
        // A non-empty server name means the selected server has been bound to the screen.
        await(() -> "Premium".equals(data.getPlan()) && name.length() > 0 && data.getErrorLogs().isEmpty()
                && app().getHotArticle() != null);
        assertTrue(server.errorReports().get(0).contains("timeout"));
        Server selected = data.getSelectedServer();
        assertEquals(selected.getName(), name.getText().toString());
        assertEquals(main.getDrawableId(selected.getFlagName()), imageOf(main.findViewById(R.id.serverFlag)));

        // Dialogs are counted after the article has loaded, so the next resume must add exactly
        // one, the article, and the one after must add none.
        int shown = ShadowDialog.getShownDialogs().size();
        c.pause().resume();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        TextView article = ShadowDialog.getLatestDialog().findViewById(R.id.text_content);
        assertTrue(article.getText().toString().contains("Ishikari"));
        c.pause().resume();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void changesTheServerOnlyWhileDisconnected() throws Exception {
        signIn();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.myServer).performClick();
        Intent asked = shadowOf(main).getNextStartedActivity();
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class, asked).setup().get();
        ListView lv = list.findViewById(R.id.list_view);
        ArrayList<Server> servers = app().getMyData().getServers();
        int selected = servers.indexOf(app().getMyData().getSelectedServer());
        // The next index, wrapping at the end: with 7 servers and index 6 selected, pick is 0, so
        // it differs from the selection whenever there are at least two servers.
        int pick = (selected + 1) % servers.size();
        assertEquals(R.drawable.ic_baseline_check_24, imageOf(lv.getAdapter().getView(selected, null, lv).findViewById(R.id.checkedView)));
        View row = lv.getAdapter().getView(pick, null, lv);
        assertNull(((ImageView) row.findViewById(R.id.checkedView)).getDrawable());
        assertEquals(servers.get(pick).getDesc(), ((TextView) row.findViewById(R.id.serverDesc)).getText().toString());
        lv.performItemClick(row, pick, 0);
        // Robolectric does not pass results between activities, so the list's result code and
        // intent are fed to the home screen as the answer to the intent it started.
        shadowOf(main).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(servers.get(pick).getName(), ((TextView) main.findViewById(R.id.serverName)).getText().toString());

        app().getSsVpnManager().getVpnStateStore().setState(VpnState.CONNECTED);
        main.findViewById(R.id.myServer).performClick();
        assertEquals(main.getString(R.string.msg_can_not_change_server_when_vpn_is_on), dialogMessage());
        // The refused click starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
