package unnamed;

import com.norroro.android.tv.NoticeDetailActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The notice detail's fetch success: draws the fetched notice as the first load. */
public final class NoticeFetchSuccess implements Function0<Unit> {
  private final NoticeDetailActivity activity;

  public NoticeFetchSuccess(int which, NoticeDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public Unit invoke() {
    activity.showNotice(activity.getMyApplication().getNoticeManager().getNotice(activity.noticeUid), true);
    return Unit.INSTANCE;
  }
}
