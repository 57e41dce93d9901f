/*
 * Turns a failed account sync into a false result for the coroutine suspended on it, and does not
 * pass the error itself on.
 */
package unnamed;

import com.norroro.android.shared.model.MessageResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CancellableContinuation;

/** BlattVpnService.syncAccount's failure callback (selector 3): resumes the waiting sync with false. */
public final class SyncFailureHandler implements Function1<MessageResult, Unit> {
    private final CancellableContinuation<? super Boolean> continuation;

    public SyncFailureHandler(int selector, CancellableContinuation<? super Boolean> continuation) {
        this.continuation = continuation;
    }

    @Override
    public Unit invoke(MessageResult error) {
        // The isActive check skips a continuation that was cancelled or already resumed.
        if (continuation.isActive()) {
            continuation.resumeWith(Boolean.FALSE);
        }
        return Unit.INSTANCE;
    }
}
