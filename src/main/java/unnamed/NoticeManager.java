package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norroro.android.MyApplication;
import com.norroro.android.shared.model.MessageResult;
import com.norroro.android.shared.model.Notice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The TV app's notices. They are kept in the app's store (the ".appdata" preferences that MyData
 * clears on sign-out), come from the account sync and from notice/{product_name}, and carry read
 * marks by uid. Only acceptable notices (uid and expiry set) whose expiry lies ahead are kept and
 * shown.
 */
public final class NoticeManager {
  private static final String KEY_NOTICES = "notices";
  private static final String KEY_HOT_NOTICE = "hotNotice";
  private static final String KEY_READ_UIDS = "noticeReadUids";
  private static final String KEY_HOT_SHOWN_UID = "hotNoticeShownUid";

  private final SharedPreferences preferences;
  private final Gson gson = new Gson();
  /** Counts the stores of notices, so the screens shown can follow a sync or fetch. */
  public final MutableStateFlow<Integer> changes = StateFlowKt.MutableStateFlow(0);

  public NoticeManager(Context context) {
    preferences = context.getSharedPreferences(".appdata", Context.MODE_PRIVATE);
  }

  /** A notice is accepted when it is acceptable and its expiry ("yyyy-MM-dd'T'HH:mm:ss") is in the future. */
  public boolean accepts(Notice notice) {
    if (notice == null || !notice.isAcceptable()) {
      return false;
    }
    try {
      Date expiry = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(notice.getExpiredAt());
      return expiry != null && expiry.after(new Date());
    } catch (ParseException e) {
      return false;
    }
  }

  /** Stores the accepted notices of a sync or fetch in place of the old ones, and the hot notice. */
  public void accept(List<Notice> notices, Notice hotNotice) {
    ArrayList<Notice> kept = new ArrayList<>();
    for (Notice notice : notices) {
      Notice normalized = notice == null ? null : notice.normalized();
      if (accepts(normalized)) {
        kept.add(normalized);
      }
    }
    Notice hot = hotNotice == null ? null : hotNotice.normalized();
    preferences.edit()
        .putString(KEY_NOTICES, gson.toJson(kept))
        .putString(KEY_HOT_NOTICE, accepts(hot) ? gson.toJson(hot) : null)
        .apply();
    changes.setValue(changes.getValue() + 1);
  }

  /** The stored notices still accepted now, newest first as the server sent them. */
  public List<Notice> getNotices() {
    List<Notice> stored = gson.fromJson(preferences.getString(KEY_NOTICES, "[]"),
        new TypeToken<ArrayList<Notice>>() {}.getType());
    List<Notice> list = new ArrayList<>();
    for (Notice notice : stored) {
      if (accepts(notice)) {
        list.add(notice);
      }
    }
    return list;
  }

  public Notice getNotice(String uid) {
    for (Notice notice : getNotices()) {
      if (notice.getUid().equals(uid)) {
        return notice;
      }
    }
    return null;
  }

  public boolean isUnread(Notice notice) {
    return !preferences.getStringSet(KEY_READ_UIDS, new HashSet<>()).contains(notice.getUid());
  }

  public void markRead(Notice notice) {
    Set<String> read = new HashSet<>(preferences.getStringSet(KEY_READ_UIDS, new HashSet<>()));
    read.add(notice.getUid());
    preferences.edit().putStringSet(KEY_READ_UIDS, read).apply();
  }

  public boolean hasUnread() {
    for (Notice notice : getNotices()) {
      if (isUnread(notice)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The hot notice when it is accepted, unread and not shown before; it then counts as shown, so
   * each hot notice is shown once.
   */
  public Notice takeHotNoticeToShow() {
    String json = preferences.getString(KEY_HOT_NOTICE, null);
    Notice hot = json == null ? null : gson.fromJson(json, Notice.class);
    if (!accepts(hot) || !isUnread(hot) || hot.getUid().equals(preferences.getString(KEY_HOT_SHOWN_UID, ""))) {
      return null;
    }
    preferences.edit().putString(KEY_HOT_SHOWN_UID, hot.getUid()).apply();
    return hot;
  }

  /**
   * Fetches notice/{product_name} with the app version; the answer replaces the stored notices
   * (the hot notice stays) before onSuccess runs. Failures pass a MessageResult as MyApi does.
   */
  public void fetch(Function0<Unit> onSuccess, Function1<? super MessageResult, Unit> onFailure) {
    MyApplication app = MyApplication.Companion.getInstance();
    app.getRyoService().fetchNotices(app.getMyData().getApiTokenHeader(), app.getProductName(), app.getAppVersionName())
        .enqueue(new Callback<ArrayList<Notice>>() {
          @Override
          public void onResponse(Call<ArrayList<Notice>> call, Response<ArrayList<Notice>> response) {
            if (response.isSuccessful() && response.body() != null) {
              String hot = preferences.getString(KEY_HOT_NOTICE, null);
              accept(response.body(), hot == null ? null : gson.fromJson(hot, Notice.class));
              onSuccess.invoke();
              return;
            }
            MessageResult error;
            try (ResponseBody body = response.errorBody()) {
              error = gson.fromJson(body == null ? null : body.string(), MessageResult.class);
            } catch (Exception e) {
              error = null;
            }
            onFailure.invoke(error != null ? error : new MessageResult(4101, "" + response.code(), null, null, null));
          }

          @Override
          public void onFailure(Call<ArrayList<Notice>> call, Throwable t) {
            onFailure.invoke(new MessageResult(4101, t.toString(), null, null, null));
          }
        });
  }
}
