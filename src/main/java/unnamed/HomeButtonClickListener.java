package unnamed;

import android.content.Intent;
import android.view.View;

import com.norroro.android.tv.MainActivity;
import com.norroro.android.tv.NoticeListActivity;
import com.norroro.android.tv.ServerActivity;

/**
 * The TV home screen's buttons: 0 the current server, 1 the server list, 2 about, 3 the notices.
 * Only the notice list keeps the home screen open beneath it.
 */
public final class HomeButtonClickListener implements View.OnClickListener {
  private final MainActivity activity;
  private final int which;

  public HomeButtonClickListener(MainActivity activity, int which) {
    this.activity = activity;
    this.which = which;
  }

  @Override
  public void onClick(View view) {
    switch (which) {
      case 0:
        activity.startActivity(new Intent(activity, ServerActivity.class));
        break;
      case 1:
        activity.currentFragmentName = "fragment_servers";
        activity.showFragment(activity.serverListFragment);
        break;
      case 2:
        activity.currentFragmentName = "fragment_about";
        activity.showFragment(activity.aboutFragment);
        break;
      default:
        activity.skipFinishOnPause = true;
        activity.startActivity(new Intent(activity, NoticeListActivity.class));
        break;
    }
  }
}
