package com.norroro.android.tv;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.goodsrv.android.norroro.R;

import com.norroro.android.phone.BaseActivity;
import unnamed.StartScreenClickListener;

/**
 * TV非対応端末向け画面
 */
public final class NotSupportActivity extends BaseActivity {
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tv_activity_not_support);
    TextView tvVersion = findViewById(R.id.tv_app_version);
    tvVersion.setText(getString(R.string.app_version_format, getMyApplication().getAppVersionName()));

    Button button = findViewById(R.id.button_dismiss);
    button.setOnClickListener(
        new StartScreenClickListener(this, 1)
    );

    // The session is reset on every creation, including recreation from saved state, before
    // the user dismisses this screen.
    getMyData().destroy();
  }
}
