/*
 * Shows one notice, chosen by the "notice_uid" intent extra. onCreate draws the notice from the
 * notice manager's cache and starts a fetch only when needed. onResume redraws it from the cache.
 * showNotice chooses between a WebView for HTML and a plain TextView, and it shows or hides the
 * date, description and link button. noticeShown carries state across calls and decides whether a
 * later miss closes the screen. onStart posts a new RepeatingTask on its handler, and onStop
 * removes it, so refreshing happens only while the screen is started.
 */
package com.norroro.android.tv;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.goodsrv.android.norroro.R;
import com.norroro.android.phone.BaseActivity;
import com.norroro.android.shared.model.Notice;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import unnamed.FinishOnBackCallback;
import unnamed.NoticeFetchFailure;
import unnamed.NoticeFetchSuccess;
import unnamed.OpenLinkClickListener;
import unnamed.RepeatingRunnable;
import unnamed.RepeatingTask;
import unnamed.ShutdownTask;
import unnamed.WebViewHelper;

/**
 * お知らせ詳細画面
 */
public final class NoticeDetailActivity extends BaseActivity {
  /**
   * These views are assigned in onCreate. showNotice throws if any one of them is still null when
   * it needs it.
   */
  public TextView titleView;
  public TextView releaseDateView;
  public TextView descView;
  public WebView webView;
  public TextView plainView;
  public Button openLinkButton;
  /**
   * Holds the task only between onStart and onStop, so onStop can remove its runnable.
   */
  public RepeatingTask refresher;
  public String noticeUid = "";
  /**
   * Set once a valid notice has been drawn and never cleared. After that, a later miss closes the
   * screen.
   */
  private boolean noticeShown;

  /**
   * Draws the notice or its failure state. firstLoad separates the call from onCreate from later
   * refreshes. Only the first load shows the failure text and marks the notice read. Later calls
   * close the screen when a notice shown before is now null or invalid; until one is shown (a
   * fetch may still bring it), the failure text stays.
   */
  public final void showNotice(Notice notice, boolean firstLoad) {
    if (notice == null || !notice.isValid()) {
      if (firstLoad) {
        View dateView = releaseDateView;
        if (dateView == null) {
          // Each view field is checked before use. throw null is reached only if that call returns.
          Intrinsics.throwUninitializedPropertyAccessException("releaseDateView");
          throw null;
        }
        // The number 8 is View.GONE and 0 is View.VISIBLE, here and below. On a failed first load
        // only the plain view stays visible, and it holds the failure text.
        dateView.setVisibility(8);
        View plainContent = plainView;
        if (plainContent == null) {
          Intrinsics.throwUninitializedPropertyAccessException("plainView");
          throw null;
        }
        plainContent.setVisibility(0);
        View webContent = webView;
        if (webContent == null) {
          Intrinsics.throwUninitializedPropertyAccessException("webView");
          throw null;
        }
        webContent.setVisibility(8);
        TextView messageView = plainView;
        if (messageView != null) {
          messageView.setText(getString(R.string.notice_load_failed));
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("plainView");
          throw null;
        }
      } else if (noticeShown) {
        finish();
      }
    } else {
      // This is set before any view is touched, so a later refresh treats the notice as shown even
      // if drawing it throws.
      noticeShown = true;
      if (firstLoad) {
        // Marking the notice read only on the first load keeps the periodic refreshes and onResume
        // from marking it again.
        getMyApplication().getNoticeManager().markRead(notice);
      }
      TextView title = titleView;
      if (title == null) {
        Intrinsics.throwUninitializedPropertyAccessException("titleView");
        throw null;
      }
      title.setText(notice.getTitle());
      String displayReleaseDate = notice.getReleaseDate();
      // A blank date hides the row. Otherwise the date is formatted through notice_release_date
      // and the row is made visible again, since an earlier draw may have hidden it.
      if (StringsKt.isBlank(displayReleaseDate)) {
        View hiddenDate = releaseDateView;
        if (hiddenDate == null) {
          Intrinsics.throwUninitializedPropertyAccessException("releaseDateView");
          throw null;
        }
        hiddenDate.setVisibility(8);
      } else {
        TextView dateText = releaseDateView;
        if (dateText != null) {
          dateText.setText(getString(R.string.notice_release_date, displayReleaseDate));
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("releaseDateView");
          throw null;
        }
        View shownDate = releaseDateView;
        if (shownDate == null) {
          Intrinsics.throwUninitializedPropertyAccessException("releaseDateView");
          throw null;
        }
        shownDate.setVisibility(0);
      }
      View desc = descView;
      if (desc != null) {
        ((TextView) desc).setText(notice.getDesc());
        View descRow = descView;
        if (descRow != null) {
          // The text is set even when blank, and the row is then hidden. For example, a
          // description of "  " leaves the row gone.
          descRow.setVisibility(StringsKt.isBlank(notice.getDesc()) ? 8 : 0);
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("descView");
          throw null;
        }
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("descView");
        throw null;
      }
      String displayContent = notice.getDisplayHtml();
      // "<" を含む場合は HTML として WebView で表示
      if (StringsKt.contains(displayContent, "<", false)) {
        WebView web = webView;
        if (web == null) {
          Intrinsics.throwUninitializedPropertyAccessException("webView");
          throw null;
        }
        WebViewHelper.loadHtml(web, displayContent);
        View shownWeb = webView;
        if (shownWeb == null) {
          Intrinsics.throwUninitializedPropertyAccessException("webView");
          throw null;
        }
        shownWeb.setVisibility(0);
        View hiddenPlain = plainView;
        if (hiddenPlain != null) {
          hiddenPlain.setVisibility(8);
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("plainView");
          throw null;
        }
      } else {
        TextView plainText = plainView;
        if (plainText == null) {
          Intrinsics.throwUninitializedPropertyAccessException("plainView");
          throw null;
        }
        // Text without "<" still passes through Html.fromHtml in legacy mode (flag 0), so entities
        // decode. For example, "Tom &amp; Jerry" displays as "Tom & Jerry".
        plainText.setText(Html.fromHtml(displayContent, 0));
        View shownPlain = plainView;
        if (shownPlain == null) {
          Intrinsics.throwUninitializedPropertyAccessException("plainView");
          throw null;
        }
        shownPlain.setVisibility(0);
        View hiddenWeb = webView;
        if (hiddenWeb != null) {
          hiddenWeb.setVisibility(8);
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("webView");
          throw null;
        }
      }
      // The listener is rebuilt on every draw, so it always holds the notice from the latest call.
      // The return skips the hiding step below.
      if (!StringsKt.isBlank(notice.getLink())) {
        View linkButton = openLinkButton;
        if (linkButton == null) {
          Intrinsics.throwUninitializedPropertyAccessException("openLinkButton");
          throw null;
        }
        linkButton.setVisibility(0);
        View clickableLink = openLinkButton;
        if (clickableLink != null) {
          clickableLink.setOnClickListener(new OpenLinkClickListener(2, this, notice));
          return;
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("openLinkButton");
          throw null;
        }
      }
      // A blank link hides the button, which also covers a link that was removed after an earlier
      // draw.
      View hiddenLink = openLinkButton;
      if (hiddenLink != null) {
        hiddenLink.setVisibility(8);
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("openLinkButton");
        throw null;
      }
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tv_activity_notice_detail);
    
    // 各種UI
    titleView = findViewById(R.id.notice_detail_title);
    releaseDateView = findViewById(R.id.notice_detail_release_date);
    descView = findViewById(R.id.notice_detail_desc);
    webView = findViewById(R.id.notice_detail_web);
    plainView = findViewById(R.id.notice_detail_plain);
    openLinkButton = findViewById(R.id.notice_detail_open_link);
    
    // A missing extra becomes an empty string, so noticeUid is never null. An id that fails the
    // isBlank check closes the screen.
    String extraUid = getIntent().getStringExtra("notice_uid");
    if (extraUid == null) {
      extraUid = "";
    }
    noticeUid = extraUid;
    if (StringsKt.isBlank(extraUid)) {
      finish();
    } else {
      // This is the first-load call, so it may mark the notice read or show the failure text.
      showNotice(
          getMyApplication().getNoticeManager().getNotice(noticeUid),
          true
      );
      // The notice is drawn from the cache first. A fetch runs only with network, and only when
      // there is no cached notice or its display HTML fails the isBlank check.
      if (getMyApplication().checkForInternet()) {
        // The cache is read again after drawing, so the fetch decision uses what the manager holds
        // right now.
        Notice cached = getMyApplication().getNoticeManager().getNotice(noticeUid);
        if (cached == null || StringsKt.isBlank(cached.getDisplayHtml())) {
          NoticeFetchSuccess onSuccess = new NoticeFetchSuccess(5, this);
          NoticeFetchFailure onFailure = new NoticeFetchFailure(6);
              
          getMyApplication().getNoticeManager().fetch(onSuccess, onFailure);
        }
      }
      // The back callback is registered only when the id is non-blank. Otherwise the activity is
      // already finishing.
      getOnBackPressedDispatcher().addCallback(
          this,
          new FinishOnBackCallback(this, 3)
      );
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    // onResume also runs right after onCreate, so the first display is drawn twice. If the cached
    // notice is missing, this second call does nothing while noticeShown is false, and the failure
    // text stays.
    showNotice(
        getMyApplication().getNoticeManager().getNotice(noticeUid),
        false
    );
  }

  @Override
  public final void onStart() {
    super.onStart();
    // A new task is built on every start and posted to run as soon as its handler's thread gets to
    // it.
    RepeatingTask refresh = new RepeatingTask(new ShutdownTask(
        6,
        this
    ));
    Handler handler = (Handler) refresh.handler;
    RepeatingRunnable task = (RepeatingRunnable) refresh.runnable;
    handler.removeCallbacks(task);
    handler.post(task);
    refresher = refresh;
  }

  @Override
  public final void onStop() {
    // Removing the pending runnable stops any refresh after the screen is stopped. onStart builds
    // a new task next time.
    RepeatingTask refresh = refresher;
    if (refresh != null) {
      ((Handler) refresh.handler).removeCallbacks((RepeatingRunnable) refresh.runnable);
    }
    refresher = null;
    super.onStop();
  }
}
