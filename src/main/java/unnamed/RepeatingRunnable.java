package unnamed;

import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs its task, then posts itself again on its handler after INTERVAL_MS. */
public final class RepeatingRunnable implements Runnable {
  public static final long INTERVAL_MS = 60_000L;

  private final Handler handler;
  private final Function0<Unit> task;

  public RepeatingRunnable(Handler handler, Function0<Unit> task) {
    this.handler = handler;
    this.task = task;
  }

  @Override
  public void run() {
    task.invoke();
    handler.postDelayed(this, INTERVAL_MS);
  }
}
