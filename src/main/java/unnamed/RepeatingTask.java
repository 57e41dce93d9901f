package unnamed;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A refresher on the main thread: its runnable runs the task and posts itself again after
 * RepeatingRunnable.INTERVAL_MS. The screen posts it in onStart and removes it in onStop.
 */
public final class RepeatingTask {
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final RepeatingRunnable runnable;

  public RepeatingTask(Function0<Unit> task) {
    runnable = new RepeatingRunnable(handler, task);
  }
}
