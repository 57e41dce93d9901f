package unnamed;

import android.content.Intent;

import com.norroro.android.tv.LoginActivity;
import com.norroro.android.tv.SplashActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Run on the TV sign-in screen's lifecycle scope once signed in (selector 2): the TV start routes
 * on to the screen for the new session, and the sign-in screen closes.
 */
public final class LoginSuccessRoute implements Function2<Object, Object, Object> {
    private final LoginActivity activity;

    public LoginSuccessRoute(LoginActivity activity, Object continuation, int selector) {
        this.activity = activity;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        activity.startActivity(new Intent(activity, SplashActivity.class));
        activity.finish();
        return Unit.INSTANCE;
    }
}
