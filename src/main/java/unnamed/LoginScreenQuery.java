package unnamed;

import com.goodsrv.android.norroro.R;
import com.norroro.android.tv.LoginActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * What the TV sign-in's LoginController asks of its screen: 0 is the network up, 1 the user name,
 * 2 the password, 3 the no-network message.
 */
public final class LoginScreenQuery implements Function0<Object> {
    private final LoginActivity activity;
    private final int selector;

    public LoginScreenQuery(LoginActivity activity, int selector) {
        this.activity = activity;
        this.selector = selector;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            case 0:
                return activity.getMyApplication().checkForInternet();
            case 1:
                return activity.username;
            case 2:
                return activity.password;
            default:
                activity.alertDialogHelper.showMessageDialogWithStringId(R.string.error_no_internet);
                return Unit.INSTANCE;
        }
    }
}
