/*
 * Each click reads the Notice at the clicked row from the adapter and starts the detail screen.
 * Only its uid is passed, under the notice_uid extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.norroro.android.shared.model.Notice;
import com.norroro.android.tv.NoticeDetailActivity;
import com.norroro.android.tv.NoticeListActivity;

/** A notice list row opens that notice's detail screen. */
public final class NoticeItemClickListener implements AdapterView.OnItemClickListener {
  private final NoticeListActivity activity;

  /**
   * which is accepted but not used.
   */
  public NoticeItemClickListener(int which, NoticeListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Notice notice = (Notice) parent.getItemAtPosition(position);
    // The detail screen gets the uid, not the Notice object.
    activity.startActivity(new Intent(activity, NoticeDetailActivity.class).putExtra("notice_uid", notice.getUid()));
  }
}
