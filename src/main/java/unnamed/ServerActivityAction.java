package unnamed;

import com.norroro.android.tv.ServerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** After the TV server screen's notice check: the debug panel is refreshed. */
public final class ServerActivityAction implements Function0<Unit> {
  private final ServerActivity activity;

  public ServerActivityAction(ServerActivity activity, int which) {
    this.activity = activity;
  }

  @Override
  public Unit invoke() {
    activity.refreshAuthDebugPanel();
    return Unit.INSTANCE;
  }
}
