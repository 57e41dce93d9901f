package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** A callback with nothing left to do: the home screen's notice check needs no follow-up. */
public final class NoFollowUp implements Function0<Unit> {
  public NoFollowUp(int which) {
  }

  @Override
  public Unit invoke() {
    return Unit.INSTANCE;
  }
}
