package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norroro.android.tv.LoginActivity;

/** Button clicks of the TV start screens: 0 the sign-in button, 1 the not-supported screen's dismiss. */
public final class StartScreenClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int selector;

    public StartScreenClickListener(Activity activity, int selector) {
        this.activity = activity;
        this.selector = selector;
    }

    @Override
    public void onClick(View view) {
        if (selector == 0) {
            // The button works only with both fields filled.
            LoginActivity login = (LoginActivity) activity;
            if (login.canLogin()) {
                login.loginController.login();
            }
        } else {
            // To the home screen, as the phone's not-supported screen does.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(home);
        }
    }
}
