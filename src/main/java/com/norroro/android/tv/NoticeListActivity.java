/*
 * Lists notices from the notice manager. onCreate shows the cached list at once, and if network is
 * present it starts one fetch with the progress bar visible. The results come back through two
 * NoticeFetchCallback objects, told apart by an index. onResume redraws the list from the cache.
 * onStart posts a new RepeatingTask that wraps NoticeListRefresher, and onStop removes it.
 * showNotices builds a new adapter on each call and shows either the list or the empty label.
 */
package com.norroro.android.tv;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.goodsrv.android.norroro.R;
import com.norroro.android.phone.BaseActivity;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import unnamed.FinishOnBackCallback;
import unnamed.NoticeFetchCallback;
import unnamed.NoticeItemClickListener;
import unnamed.NoticeListAdapter;
import unnamed.NoticeListRefresher;
import unnamed.RepeatingRunnable;
import unnamed.RepeatingTask;

/**
 * お知らせ一覧画面
 */
public final class NoticeListActivity extends BaseActivity {
  public ListView noticeListView;
  public ProgressBar progressBar;
  public TextView emptyView;
  /**
   * Set before the fetch begins and never reset, so one instance starts at most one fetch. A
   * recreated activity starts again with false.
   */
  public boolean fetchStarted;
  public RepeatingTask refresher;

  /**
   * A new adapter is built on each call and reads unread state through the manager's isUnread. An
   * empty list shows the label and hides the list. Three notices do the reverse.
   */
  public final void showNotices(List list) {
    ListView listView = noticeListView;
    if (listView != null) {
      listView.setAdapter(
          new NoticeListAdapter(
              this,
              list,
              getMyApplication().getNoticeManager()::isUnread
          )
      );

      TextView emptyLabel = emptyView;
      if (emptyLabel != null) {
        emptyLabel.setVisibility(list.isEmpty() ? 0 : 8);
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("emptyView");
        throw null;
      }

      ListView shownList = noticeListView;
      if (shownList != null) {
        // The expression "^ true" negates isEmpty.
        shownList.setVisibility(list.isEmpty() ^ true ? 0 : 8);
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("noticeListView");
        throw null;
      }
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("noticeListView");
      throw null;
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tv_activity_notice_list);

    // 各種UI
    View listViewFound = findViewById(R.id.notice_list);
    // getClass() serves as a null check. It throws NullPointerException when the view is missing,
    // before the cast.
    listViewFound.getClass();
    noticeListView = (ListView) listViewFound;

    View progressFound = findViewById(R.id.notice_progress);
    progressFound.getClass();
    progressBar = (ProgressBar) progressFound;

    View emptyFound = findViewById(R.id.notice_empty);
    emptyFound.getClass();
    emptyView = (TextView) emptyFound;

    ListView listView = noticeListView;
    if (listView != null) {
      listView.setOnItemClickListener(
          new NoticeItemClickListener(
              0,
              this
          )
      );
      // Cached notices show at once; the fetch result arrives later through NoticeFetchCallback.
      List notices = getMyApplication().getNoticeManager().getNotices();
      showNotices(notices);
      // The fetch happens only with network and only once per instance. Without network, the
      // cached list is all the user sees.
      if (getMyApplication().checkForInternet() && !fetchStarted) {
        fetchStarted = true;
        View progress = progressBar;
        if (progress != null) {
          // The progress bar is made visible before the fetch starts.
          progress.setVisibility(0);
          NoticeFetchCallback onSuccess = new NoticeFetchCallback(
              this,
              0
          );
          NoticeFetchCallback onFailure = new NoticeFetchCallback(
              this,
              1
          );
          getMyApplication().getNoticeManager().fetch(onSuccess, onFailure);
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("progressBar");
          throw null;
        }
      }
      getOnBackPressedDispatcher().addCallback(
          this,
          new FinishOnBackCallback(this, 4)
      );
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("noticeListView");
      throw null;
    }
  }

  @Override
  public final void onDestroy() {
    // The progress bar is checked for null, because it stays unset if onCreate stopped early.
    View progress = progressBar;
    if (progress != null) {
      progress.setVisibility(8);
    }
    super.onDestroy();
  }

  @Override
  public final void onResume() {
    super.onResume();
    // This also runs right after onCreate, so the list is drawn twice on the first start.
    List notices = getMyApplication().getNoticeManager().getNotices();
    showNotices(notices);
  }

  @Override
  public final void onStart() {
    super.onStart();
    // A new task is built on each start and posted at once. It is kept in refresher so onStop can
    // remove its runnable.
    RepeatingTask refresh = new RepeatingTask(
        new NoticeListRefresher(
            this,
            0
        )
    );
    Handler handler = (Handler) refresh.handler;
    RepeatingRunnable task = (RepeatingRunnable) refresh.runnable;
    handler.removeCallbacks(task);
    handler.post(task);
    refresher = refresh;
  }

  @Override
  public final void onStop() {
    // Removing the runnable stops refreshes while stopped. The field is cleared, so the next
    // onStart builds a new task.
    RepeatingTask refresh = refresher;
    if (refresh != null) {
      ((Handler) refresh.handler).removeCallbacks((RepeatingRunnable) refresh.runnable);
    }
    refresher = null;
    super.onStop();
  }
}
