package unnamed;

import android.content.Intent;
import android.net.VpnService;
import android.view.View;

import com.norroro.android.tv.MainActivity;
import com.norroro.android.tv.NoticeListActivity;
import com.norroro.android.tv.ServerActivity;
import com.norroro.android.vpn.VpnState;

/**
 * The TV server screen's buttons: 0 the server list and 1 about (the home screen with that page,
 * in place of this screen), 2 the notices, 3 connect or disconnect.
 */
public final class ServerClickListener implements View.OnClickListener {
  private final ServerActivity activity;
  private final int which;

  public ServerClickListener(ServerActivity activity, int which) {
    this.activity = activity;
    this.which = which;
  }

  @Override
  public void onClick(View view) {
    switch (which) {
      case 0:
      case 1:
        activity.startActivity(new Intent(activity, MainActivity.class)
            .putExtra("fragment_name", which == 0 ? "fragment_servers" : "fragment_about"));
        activity.finish();
        break;
      case 2:
        activity.startActivity(new Intent(activity, NoticeListActivity.class));
        break;
      default:
        VpnState state = activity.getViewModel().connectionState.getValue();
        if (state == VpnState.DISCONNECTED) {
          // Consent first when the user has not granted it yet, as the phone does.
          Intent consent = VpnService.prepare(activity);
          if (consent != null) {
            activity.activityResultLauncher.launch(consent);
          } else {
            activity.getViewModel().connect();
          }
        } else if (state == VpnState.CONNECTED) {
          activity.getViewModel().disconnect();
        }
        break;
    }
  }
}
