/*
 * Opens the notice's link when the detail screen's button is clicked, by handing its parsed URI to
 * whichever app handles ACTION_VIEW for it.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norroro.android.shared.model.Notice;
import com.norroro.android.tv.NoticeDetailActivity;

/** The notice detail's open-link button: opens the notice's link with ACTION_VIEW. */
public final class OpenLinkClickListener implements View.OnClickListener {
  private final NoticeDetailActivity activity;
  private final Notice notice;

  public OpenLinkClickListener(int which, NoticeDetailActivity activity, Notice notice) {
    this.activity = activity;
    this.notice = notice;
  }

  @Override
  public void onClick(View view) {
    // The link is read and parsed at click time, not when the listener is built.
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getLink())));
  }
}
