package unnamed;

import android.app.Activity;
import android.view.View;

import com.norroro.android.MyApplication;
import com.norroro.android.phone.AlertDialogHelper;
import com.norroro.android.shared.model.Notice;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The unread-notice badge of the TV home and server screens, and the hot notice shown once as a
 * dialog.
 */
public final class NoticeHelper {

  private static NoticeManager noticeManager(Activity activity) {
    return ((MyApplication) activity.getApplication()).getNoticeManager();
  }

  /** Shows the badge while any notice is unread. */
  public static void updateUnreadBadge(Activity activity, View badge) {
    badge.setVisibility(noticeManager(activity).hasUnread() ? View.VISIBLE : View.GONE);
  }

  /** Shows the hot notice as a dialog if it is unread and was not shown before. */
  public static void showUnreadNotice(Activity activity, AlertDialogHelper alertDialogHelper, View badge) {
    if (activity.isFinishing()) {
      return;
    }
    Notice hot = noticeManager(activity).takeHotNoticeToShow();
    if (hot != null) {
      alertDialogHelper.showArticleHtmlContentDialog(hot.getDisplayHtml());
    }
    updateUnreadBadge(activity, badge);
  }

  /** Fetches the notices, then updates the badge, shows the hot notice and runs onDone. */
  public static void checkNotices(AlertDialogHelper alertDialogHelper, Activity activity, Function0<Unit> onDone, View badge) {
    noticeManager(activity).fetch(() -> {
      updateUnreadBadge(activity, badge);
      showUnreadNotice(activity, alertDialogHelper, badge);
      return onDone.invoke();
    }, error -> Unit.INSTANCE);
  }
}
