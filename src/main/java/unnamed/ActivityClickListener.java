package unnamed;

import android.app.Activity;
import android.view.View;

/** Click listener of the shared screens; selector 2 is the storage-unavailable screen's exit button. */
public final class ActivityClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int selector;

    public ActivityClickListener(Activity activity, int selector) {
        this.activity = activity;
        this.selector = selector;
    }

    @Override
    public void onClick(View view) {
        if (selector == 2) {
            // Exit: closes every screen of the app, as Back does there.
            activity.finishAffinity();
        }
    }
}
