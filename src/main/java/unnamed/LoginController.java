/*
 * Each login() call checks the busy flag and the network, then marks itself busy, shows the
 * progress and calls api.callApiLogin with a success and a failure lambda. Both lambdas go through
 * done() first, which clears busy and hides the progress before the outcome is handled. The
 * screen's parts arrive as untyped Kotlin function objects, so their results are cast at the call.
 */
package unnamed;

import android.content.Context;

import com.norroro.android.api.MyApi;
import com.norroro.android.shared.model.MessageResult;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * The TV sign-in: one call at a time through the phone's login call, with the progress shown while
 * it runs; then the signed-in step on the screen's scope, or the error's message. The event bus is
 * handed in with the screen's other parts; signing in posts nothing to it.
 */
public final class LoginController {
    private final MyApi.Companion api;
    /**
     * Returns a Boolean, which login casts.
     */
    private final Function0<?> isNetworkAvailable;
    private final CoroutineScope scope;
    /**
     * Read once, when login starts.
     */
    private final Function0<?> username;
    private final Function0<?> password;
    private final Function1<Object, Unit> showProgress;
    private final Function0<?> onNoNetwork;
    private final Function1<Object, Unit> onError;
    private final Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> onSignedIn;
    /**
     * Stays true from the start of the request until either callback, so presses in between are
     * dropped.
     */
    private boolean busy;

    /**
     * context and eventBus are accepted but not kept.
     */
    public LoginController(Context context, MyApi.Companion api, AppEventBus eventBus,
                           Function0<?> isNetworkAvailable, CoroutineScope scope, Function0<?> username,
                           Function0<?> password, Function1<Object, Unit> showProgress, Function0<?> onNoNetwork,
                           Function1<Object, Unit> onError,
                           Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> onSignedIn) {
        this.api = api;
        this.isNetworkAvailable = isNetworkAvailable;
        this.scope = scope;
        this.username = username;
        this.password = password;
        this.showProgress = showProgress;
        this.onNoNetwork = onNoNetwork;
        this.onError = onError;
        this.onSignedIn = onSignedIn;
    }

    public void login() {
        if (busy) {
            return;
        }
        if (!(Boolean) isNetworkAvailable.invoke()) {
            onNoNetwork.invoke();
            return;
        }
        // Set before the request so that a second press during it returns early.
        busy = true;
        showProgress.invoke(true);
        // The user name and password are taken now, so edits made during the request don't change
        // it.
        api.callApiLogin((String) username.invoke(), (String) password.invoke(), () -> {
            // The progress is hidden and busy cleared before the routing starts.
            done();
            // onSignedIn runs as a new coroutine on the given scope, with the default start.
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, onSignedIn);
            return Unit.INSTANCE;
        }, result -> {
            done();
            // The failure result is handed on unchanged.
            onError.invoke(result);
            return Unit.INSTANCE;
        });
    }

    /**
     * Shared by both outcomes, so the button state and progress end the same either way.
     */
    private void done() {
        busy = false;
        showProgress.invoke(false);
    }
}
