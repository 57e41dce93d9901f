/*
 * The login screen shows the app version, keeps the username and password fields and the login
 * button, and builds a LoginController. The controller is given this activity, MyApi.Companion,
 * the app event bus, the lifecycle scope and several index-tagged callback objects. Typing in
 * either field and pressing the button reach the activity only through the listener objects
 * attached in onCreate. canLogin reports whether both stored strings hold non-blank text. On a
 * fresh start, and only when a flag in shared preferences is set, it shows a cancelable notice
 * dialog about logging in again after an upgrade.
 */
package com.norroro.android.tv;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.goodsrv.android.norroro.R;

import com.norroro.android.api.MyApi;
import com.norroro.android.phone.AlertDialogHelper;
import com.norroro.android.phone.BaseActivity;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.text.StringsKt;
import unnamed.DismissDialogListener;
import unnamed.FinishOnBackCallback;
import unnamed.LoginController;
import unnamed.LoginScreenQuery;
import unnamed.LoginScreenUpdate;
import unnamed.LoginSuccessRoute;
import unnamed.StartScreenClickListener;
import unnamed.TextWatcherAdapter;

/**
 * ログイン画面.
 */
public final class LoginActivity extends BaseActivity {
  /**
   * The view fields stay null until onCreate assigns them from the layout.
   */
  public EditText usernameView;
  public EditText passwordView;
  public Button buttonView;
  public ProgressBar progressBar;
  /**
   * Built once in onCreate. It lives as long as this activity instance.
   */
  public LoginController loginController;
  public AlertDialogHelper alertDialogHelper;
  /** ユーザ名. */
  public String username = "";
  /** パスワード. */
  public String password = "";

  /**
   * ユーザ名とパスワードが共に入力されているか.
   * @return どちらも空白でなければ true
   */
  public final boolean canLogin() {
    // Login is allowed only when neither field is blank. Both fields start as empty
    // strings.
    if (StringsKt.isBlank(username) || StringsKt.isBlank(password)) {
      return false;
    }
    return true;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tv_activity_login);
    TextView tvVersion = findViewById(R.id.tv_app_version);
    tvVersion.setText(getString(R.string.app_version_format, getMyApplication().getAppVersionName()));
    alertDialogHelper = new AlertDialogHelper(this);
    
    // 各種UI
    EditText editUser = findViewById(R.id.input_username);
    usernameView = editUser;
    EditText editPass = findViewById(R.id.input_password);
    passwordView = editPass;
    Button button = findViewById(R.id.btn_login);
    buttonView = button;
    ProgressBar progress = findViewById(R.id.progress_bar);
    progressBar = progress;
    
    // The constructor is positional. Each LoginScreenQuery and LoginScreenUpdate differs only by
    // its index, so swapping two arguments still compiles but changes which callback the
    // controller gets.
    loginController = new LoginController(
        this,
        MyApi.Companion,
        getMyApplication().getAppEventBus(),
        new LoginScreenQuery(this, 0),
        LifecycleOwnerKt.getLifecycleScope(this),
        new LoginScreenQuery(this, 1),
        new LoginScreenQuery(this, 2),
        new LoginScreenUpdate(this, 0),
        new LoginScreenQuery(this, 3),
        new LoginScreenUpdate(this, 1),
        new LoginSuccessRoute(this, null, 2)
    );
    
    // ユーザ名入力の監視
    usernameView.addTextChangedListener(
      new TextWatcherAdapter(
        new LoginScreenUpdate(this, 2)
      )
    );
    
    // パスワード入力の監視
    passwordView.addTextChangedListener(
      new TextWatcherAdapter(
        new LoginScreenUpdate(this, 3)
      )
    );
    
    // ボタン操作
    buttonView.setOnClickListener(
      new StartScreenClickListener(this, 0)
    );
    
    // Registering with this activity as the lifecycle owner ties the callback to its lifecycle, so
    // the dispatcher drops it when the activity is destroyed.
    getOnBackPressedDispatcher().addCallback(
      this,
      new FinishOnBackCallback(this, 1)
    );
    // A non-null bundle means the activity is being recreated, for example after a configuration
    // change. Skipping this block then keeps the dialog from appearing a second time.
    if (savedInstanceState == null) {
      // Mode 0 is Context.MODE_PRIVATE.
      SharedPreferences sp = getApplicationContext().getSharedPreferences("app_storage_meta", 0);
      // A missing key reads as false, so no dialog is shown.
      boolean pending = sp.getBoolean("upgradeReloginPending", false);
      if (!pending) {
        return;
      }
      // アップグレード後の再ログイン案内
      new AlertDialog.Builder(this)
        .setTitle(R.string.upgrade_relogin_notice_title)
        .setMessage(R.string.upgrade_relogin_notice_message)
        .setPositiveButton(R.string.action_yes, new DismissDialogListener(3))
        .setCancelable(true)
        .show();
    }
  }
}
