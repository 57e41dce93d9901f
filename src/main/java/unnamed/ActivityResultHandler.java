package unnamed;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.norroro.android.tv.ServerActivity;

/** The VPN consent's answer on the TV server screen: granted, the connection goes on. */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
  private final ServerActivity activity;

  public ActivityResultHandler(int which, ServerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onActivityResult(ActivityResult result) {
    if (result.getResultCode() == Activity.RESULT_OK) {
      activity.getViewModel().connect();
    }
  }
}
