/*
 * Opens the storage-unavailable screen and checks two things: its message view holds the
 * session-store error string, and the exit button finishes the activity.
 */
package com.norroro.android.shared.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.goodsrv.android.norroro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The storage-unavailable screen. */
@RunWith(RobolectricTestRunner.class)
public class StorageUnavailableActivityTest {

    @Test
    public void showsMessageAndExits() {
        StorageUnavailableActivity screen = Robolectric.setupActivity(StorageUnavailableActivity.class);
        TextView message = screen.findViewById(R.id.storage_unavailable_message);
        assertEquals(screen.getString(R.string.error_session_store_unavailable), message.getText().toString());

        // After the click only isFinishing is checked.
        screen.findViewById(R.id.btn_exit_app).performClick();
        assertTrue(screen.isFinishing());
    }
}
