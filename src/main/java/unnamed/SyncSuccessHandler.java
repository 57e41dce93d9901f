/*
 * Turns a successful account sync into a true result for the coroutine suspended on it; it is the
 * counterpart of the failure handler.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CancellableContinuation;

/** BlattVpnService.syncAccount's success callback (selector 2): resumes the waiting sync with true. */
public final class SyncSuccessHandler implements Function0<Unit> {
    private final CancellableContinuation<? super Boolean> continuation;

    public SyncSuccessHandler(int selector, CancellableContinuation<? super Boolean> continuation) {
        this.continuation = continuation;
    }

    @Override
    public Unit invoke() {
        // Only a still-active continuation is resumed, so a cancelled wait is left alone.
        if (continuation.isActive()) {
            continuation.resumeWith(Boolean.TRUE);
        }
        return Unit.INSTANCE;
    }
}
