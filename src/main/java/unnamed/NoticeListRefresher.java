package unnamed;

import com.norroro.android.tv.NoticeListActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The notice list's refresher: shows the stored notices again, so expired ones drop out. */
public final class NoticeListRefresher implements Function0<Unit> {
  private final NoticeListActivity activity;

  public NoticeListRefresher(NoticeListActivity activity, int which) {
    this.activity = activity;
  }

  @Override
  public Unit invoke() {
    activity.showNotices(activity.getMyApplication().getNoticeManager().getNotices());
    return Unit.INSTANCE;
  }
}
