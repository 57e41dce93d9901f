package unnamed;

import com.norroro.android.shared.model.MessageResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The notice detail's fetch failure: the cached notice, or the failure text, stays on screen. */
public final class NoticeFetchFailure implements Function1<MessageResult, Unit> {
  public NoticeFetchFailure(int which) {
  }

  @Override
  public Unit invoke(MessageResult error) {
    return Unit.INSTANCE;
  }
}
