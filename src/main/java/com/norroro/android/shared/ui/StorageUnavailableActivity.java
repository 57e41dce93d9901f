/*
 * Shows a fixed message that the session store is unavailable, plus an exit button. Pressing back
 * closes the app's task instead of returning to an earlier screen.
 */
package com.norroro.android.shared.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.goodsrv.android.norroro.R;

import unnamed.ActivityClickListener;

public final class StorageUnavailableActivity extends Activity {
    public static final int exitCode;

    static {
        exitCode = 0;
    }

    @Override
    public final void onBackPressed() {
        // finishAffinity also finishes the activities below this one in the task that share its
        // affinity.
        finishAffinity();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_unavailable);
        TextView textView = (TextView) findViewById(R.id.storage_unavailable_message);
        // Null checks keep onCreate from crashing if the layout lacks either view.
        if (textView != null)
            textView.setText(R.string.error_session_store_unavailable);
        Button button = (Button) findViewById(R.id.btn_exit_app);
        if (button != null) {
            button.setOnClickListener(new ActivityClickListener(this, 2));
        }
    }
}
