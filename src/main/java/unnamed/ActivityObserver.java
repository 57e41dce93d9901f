package unnamed;

import com.norroro.android.tv.ServerActivity;

/**
 * Back on the TV server screen: closes the screen, as FinishOnBackCallback does on the other TV
 * screens.
 */
public final class ActivityObserver extends FinishOnBackCallback {
  public ActivityObserver(ServerActivity activity, int which) {
    super(activity, which);
  }
}
