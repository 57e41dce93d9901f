package unnamed;

import android.view.View;

import com.norroro.android.shared.model.MessageResult;
import com.norroro.android.tv.NoticeListActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The notice list's fetch callbacks: 0 on success shows the fetched notices, 1 on failure keeps
 * the cached ones. Both hide the progress bar.
 */
public final class NoticeFetchCallback implements Function0<Unit>, Function1<MessageResult, Unit> {
  private final NoticeListActivity activity;
  private final int which;

  public NoticeFetchCallback(NoticeListActivity activity, int which) {
    this.activity = activity;
    this.which = which;
  }

  @Override
  public Unit invoke() {
    activity.progressBar.setVisibility(View.GONE);
    if (which == 0) {
      activity.showNotices(activity.getMyApplication().getNoticeManager().getNotices());
    }
    return Unit.INSTANCE;
  }

  @Override
  public Unit invoke(MessageResult error) {
    return invoke();
  }
}
