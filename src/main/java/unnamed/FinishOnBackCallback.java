package unnamed;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

/**
 * Back on the TV screens (selector 1 sign-in, 2 main, 3 notice detail, 4 notice list, 5 server):
 * closes the screen.
 */
public class FinishOnBackCallback extends OnBackPressedCallback {
    private final Activity activity;

    public FinishOnBackCallback(Activity activity, int selector) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        activity.finish();
    }
}
