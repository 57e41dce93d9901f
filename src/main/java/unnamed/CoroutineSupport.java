package unnamed;

import com.norroro.android.shared.vpn.BlattVpnService;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * The VPN service whose tun interface exists (BlattVpnService sets it once the interface is
 * established and clears it on release), and the coroutine launch the service makes, forwarded to
 * kotlinx.coroutines.
 */
public final class CoroutineSupport {
    public static volatile BlattVpnService activeService;

    private CoroutineSupport() {
    }

    /** launch(scope, context, DEFAULT, block); the mask marks the defaulted context and start. */
    public static Job launchTask(CoroutineScope scope, CoroutineContext context,
            Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block, int mask) {
        return BuildersKt.launch(scope, context != null ? context : EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, block);
    }
}
