package unnamed;

import androidx.activity.OnBackPressedCallback;

import com.norroro.android.tv.ServerActivity;

/** Back on the TV server screen: closes the screen, as on the other TV screens. */
public final class ActivityObserver extends OnBackPressedCallback {
  private final ServerActivity activity;

  public ActivityObserver(ServerActivity activity, int which) {
    super(true);
    this.activity = activity;
  }

  @Override
  public void handleOnBackPressed() {
    activity.finish();
  }
}
