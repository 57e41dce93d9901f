/*
 * The home screen keeps a fragment container that holds either the server list or the about page.
 * The choice comes from the "fragment_name" intent extra, and the matching button receives focus.
 * Four buttons share HomeButtonClickListener and are told apart by an index. onCreate and onResume
 * both refresh the auth debug panel and the unread-notice badge. onResume first checks that the
 * device is allowed. With network it also starts the VPN home session controller in the lifecycle
 * scope and checks for notices. onPause cancels that controller's job and closes the activity,
 * unless skipFinishOnPause was set for that one pause.
 */
package com.norroro.android.tv;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;

import com.goodsrv.android.norroro.R;
import com.norroro.android.phone.AlertDialogHelper;
import com.norroro.android.phone.BaseActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import unnamed.AboutFragment;
import unnamed.FinishOnBackCallback;
import unnamed.HomeButtonClickListener;
import unnamed.MainActivityCoroutine;
import unnamed.NoFollowUp;
import unnamed.NoticeHelper;
import unnamed.ServerListFragment;
import unnamed.ThreadLauncher;
import unnamed.VpnHomeSessionController;

/**
 * メイン画面
 */
public final class MainActivity extends BaseActivity {
  /** サーバ選択ボタン. */
  public Button btnServer;
  /** サーバ一覧ボタン. */
  public Button btnServers;
  /** 当ソフトについてボタン. */
  public Button btnAbout;
  /** 通知ボタン. */
  public Button btnNotice;
  /** 未読通知マーク. */
  public View noticeUnreadBadge;
  /** 選択中のフラグメントの名前. */
  public String currentFragmentName = "fragment_servers";
  /** サーバ一覧フラグメント. */
  public ServerListFragment serverListFragment;
  /** 当ソフトについてフラグメント. */
  public AboutFragment aboutFragment;
  /** ダイアログ表示用. */
  public AlertDialogHelper alertDialogHelper;
  /** 認証デバッグパネルコンテナ. */
  public View authDebugPanelRoot;
  /** 認証デバッグテキスト. */
  public TextView authDebugPanelText;
  /** 次の onPause で画面を閉じない場合 true. */
  public boolean skipFinishOnPause;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tv_activity_main);

    alertDialogHelper = new AlertDialogHelper(this);
    
    // 各種UI
    btnServer = findViewById(R.id.btn_server);    
    btnServers = findViewById(R.id.btn_servers);
    btnAbout = findViewById(R.id.btn_about);
    btnNotice = findViewById(R.id.btn_notice);
    noticeUnreadBadge = findViewById(R.id.notice_unread_badge);
    TextView tvInfo = findViewById(R.id.tv_app_info);
    tvInfo.setText(getString(R.string.app_version_format, getMyApplication().getAppVersionName()));
    authDebugPanelRoot = findViewById(R.id.auth_debug_panel_root);
    authDebugPanelText = findViewById(R.id.auth_debug_panel_text);
    // This must come after both debug panel views are found, because refreshAuthDebugPanel reads
    // those fields.
    refreshAuthDebugPanel();
    
    // Both fragments are created fresh on every onCreate, and only the chosen one is attached.
    serverListFragment = new ServerListFragment();
    aboutFragment = new AboutFragment();
    
    // フラグメントの切り替え
    String fragmentName = getIntent().getStringExtra("fragment_name");
    // A missing extra falls back to the server list.
    if (fragmentName == null) {
      currentFragmentName = "fragment_servers";
    } else {
      currentFragmentName = fragmentName;
    }
    // Only the exact name "fragment_about" selects the about page. Any other value, such as an
    // unknown name, shows the server list, while currentFragmentName still keeps the raw value.
    if (currentFragmentName.equals("fragment_about")) {
      showFragment(aboutFragment);
      btnAbout.requestFocus();
    } else {
      showFragment(serverListFragment);
      btnServers.requestFocus();
    }
    
    // ボタン操作
    btnServer.setOnClickListener(
        new HomeButtonClickListener(this, 0)
    );
    btnServers.setOnClickListener(
        new HomeButtonClickListener(this, 1)
    );
    btnAbout.setOnClickListener(
        new HomeButtonClickListener(this, 2)
    );
    btnNotice.setOnClickListener(
        new HomeButtonClickListener(this, 3)
    );
    NoticeHelper.updateUnreadBadge(this, noticeUnreadBadge);
    // The coroutine runs in the lifecycle scope, so it is cancelled when the activity is
    // destroyed. CoroutineStart.DEFAULT schedules it right away.
    BuildersKt.launch(
        LifecycleOwnerKt.getLifecycleScope(this),
        EmptyCoroutineContext.INSTANCE,
        CoroutineStart.DEFAULT,
        new MainActivityCoroutine(this, null, 1)
    );
    NoticeHelper.showUnreadNotice(this, alertDialogHelper, noticeUnreadBadge);
    
    getOnBackPressedDispatcher().addCallback(
      this,
      new FinishOnBackCallback(this, 2)
    );
  }

  /**
   * The panel views and the current data object go to ThreadLauncher. The method is called again
   * on each resume, so the panel reflects data that changed while paused.
   */
  public final void refreshAuthDebugPanel() {
    ThreadLauncher.showAuthDebugPanel(
        authDebugPanelRoot,
        authDebugPanelText,
        getMyData()
    );
  }

  /**
   * replace removes whatever fragment is in frame_container. The transaction is not added to the
   * back stack, so Back never returns to the previous fragment. commit runs asynchronously.
   */
  public final void showFragment(Fragment fragment) {
    getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
  }

  @Override
  public final void onPause() {
    // The controller's job is cancelled and cleared on every pause, before super.onPause. onResume
    // may start a new session only when the device is allowed and network is present.
    VpnHomeSessionController vpnHomeSessionController = getMyApplication().getVpnHomeSessionController();
    Job job = vpnHomeSessionController.job;
    if (job != null) {
      job.cancel(null);
    }
    vpnHomeSessionController.job = null;
    super.onPause();
    // The flag lasts for one pause only. It is reset here, so the pause after that finishes the
    // activity again.
    if (skipFinishOnPause) {
      skipFinishOnPause = false;
      return;
    }
    finish();
  }

  @Override
  public final void onResume() {
    super.onResume();
    // When the device is not allowed, onDeviceNotAllowed takes over and the rest of onResume is
    // skipped. In that case the panel is not refreshed, the badge is not updated, no session
    // starts and no notice check runs.
    if (!getMyData().getDeviceAllowed()) {
      onDeviceNotAllowed();
      return;
    }
    refreshAuthDebugPanel();
    NoticeHelper.updateUnreadBadge(this, noticeUnreadBadge);
    NoticeHelper.showUnreadNotice(this, alertDialogHelper, noticeUnreadBadge);
    // Without network, the panel, badge and unread notice still update, but no session starts and
    // no notices are fetched.
    if (getMyApplication().checkForInternet()) {
      getMyApplication().getVpnHomeSessionController().start(LifecycleOwnerKt.getLifecycleScope(this));
      NoticeHelper.checkNotices(
          alertDialogHelper,
          this,
          new NoFollowUp(1),
          noticeUnreadBadge
      );
    }
  }
}
