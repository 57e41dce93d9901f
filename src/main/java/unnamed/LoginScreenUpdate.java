package unnamed;

import android.view.View;

import com.norroro.android.shared.model.MessageResult;
import com.norroro.android.tv.LoginActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The TV sign-in screen's updates: 0 shows or hides the progress, 1 shows an API error's message,
 * 2 and 3 take the typed user name and password. The button is enabled only with both filled and
 * no call running.
 */
public final class LoginScreenUpdate implements Function1<Object, Unit> {
    private final LoginActivity activity;
    private final int selector;

    public LoginScreenUpdate(LoginActivity activity, int selector) {
        this.activity = activity;
        this.selector = selector;
    }

    @Override
    public Unit invoke(Object value) {
        switch (selector) {
            case 0:
                boolean busy = (Boolean) value;
                activity.progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
                activity.buttonView.setEnabled(!busy && activity.canLogin());
                break;
            case 1:
                MessageResult result = (MessageResult) value;
                activity.alertDialogHelper.showMessageDialogWithStringId(activity.getStringId(result.getStringName()));
                break;
            case 2:
                activity.username = ((String) value).trim();
                activity.buttonView.setEnabled(activity.canLogin());
                break;
            default:
                activity.password = ((String) value).trim();
                activity.buttonView.setEnabled(activity.canLogin());
                break;
        }
        return Unit.INSTANCE;
    }
}
