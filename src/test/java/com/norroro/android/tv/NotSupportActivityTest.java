/*
 * Checks, on a television configuration, that opening the not-supported screen clears a stored
 * sign-in and shows the app version, and that its dismiss button sends the user to the home
 * screen.
 */
package com.norroro.android.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.goodsrv.android.norroro.R;
import com.norroro.android.MyApplication;
import com.norroro.android.MyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The TV not-supported screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class NotSupportActivityTest {

    @Test
    public void resetsSessionAndDismissesToHome() {
        MyData data = ((MyApplication) RuntimeEnvironment.getApplication()).getMyData();
        // A peer uid and API token are stored before the screen starts, the same two values the
        // splash tests set for a signed-in user, so the isLoggedIn check after setup shows that
        // the screen itself cleared them.
        data.setPeerUid("peer-1");
        data.setApiToken("token-1");
        NotSupportActivity screen = Robolectric.setupActivity(NotSupportActivity.class);
        assertFalse(data.isLoggedIn());
        assertEquals("Version 1.3.0", ((TextView) screen.findViewById(R.id.tv_app_version)).getText().toString());

        screen.findViewById(R.id.button_dismiss).performClick();
        // The dismiss click should start an ACTION_MAIN intent with CATEGORY_HOME, which is read
        // back from Robolectric's record of started activities.
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
