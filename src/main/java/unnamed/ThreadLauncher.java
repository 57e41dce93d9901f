package unnamed;

import android.view.View;
import android.widget.TextView;

import com.norroro.android.BuildConfig;
import com.norroro.android.MyData;

import java.io.Closeable;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Kotlin runtime calls that the VPN service and its tunnel make under this name, forwarded to the
 * Kotlin library.
 */
public final class ThreadLauncher {
    private ThreadLauncher() {
    }

    public static CoroutineScope createScope(CoroutineContext context) {
        return CoroutineScopeKt.CoroutineScope(context);
    }

    public static void cancelScope(CoroutineScope scope) {
        CoroutineScopeKt.cancel(scope, null);
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    /**
     * kotlin.concurrent.thread, started at once. The mask marks the defaulted arguments; without
     * bit 1 the caller gave isDaemon, which it does only to make the thread a daemon.
     */
    public static Thread startThread(Function0<Unit> block, int mask) {
        return ThreadsKt.thread(true, (mask & 2) == 0, null, null, -1, block);
    }

    /**
     * The auth debug panel of the TV home and server screens: in a debug build it shows the
     * session's user, plan and expiry; otherwise it stays hidden.
     */
    public static void showAuthDebugPanel(View root, TextView text, MyData myData) {
        if (!BuildConfig.DEBUG) {
            root.setVisibility(View.GONE);
            return;
        }
        text.setText("user: " + myData.getUsername() + "\nplan: " + myData.getPlan() + "\nexpires: " + myData.getExpiredAtString());
        root.setVisibility(View.VISIBLE);
    }
}
