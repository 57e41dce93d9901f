/*
 * Backs a list view with a list of Notice that is held as given. Each row is inflated once and
 * then reused through convertView, and it is refilled on every draw. The unread mark comes from
 * asking isUnread each time a row is drawn, so it reflects the answer at that moment.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.goodsrv.android.norroro.R;
import com.norroro.android.shared.model.Notice;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Rows of the notice list: title, release date and the unread mark. */
public final class NoticeListAdapter extends BaseAdapter {
  private final Context context;
  /**
   * Held by reference, not copied.
   */
  private final List<Notice> notices;
  private final Function1<Notice, Boolean> isUnread;

  public NoticeListAdapter(Context context, List<Notice> notices, Function1<Notice, Boolean> isUnread) {
    this.context = context;
    this.notices = notices;
    this.isUnread = isUnread;
  }

  @Override
  public int getCount() {
    return notices.size();
  }

  @Override
  public Notice getItem(int position) {
    return notices.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so an id names a row and not a notice.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row is refilled in full below, so none of the old notice's text or mark remains.
    View row = convertView != null ? convertView
        : LayoutInflater.from(context).inflate(R.layout.tv_notice_item, parent, false);
    Notice notice = getItem(position);
    ((TextView) row.findViewById(R.id.notice_item_title)).setText(notice.getTitle());
    ((TextView) row.findViewById(R.id.notice_item_date)).setText(notice.getReleaseDate());
    // True makes the mark VISIBLE. False makes it GONE, which also removes its space from the row.
    row.findViewById(R.id.notice_item_unread).setVisibility(isUnread.invoke(notice) ? View.VISIBLE : View.GONE);
    return row;
  }
}
