package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import com.norroro.android.UiModeType;

import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards to the Kotlin runtime and the device configuration under the names the TV code calls.
 */
public final class kr {

    /** Throws as Kotlin does when a lateinit property is read before it is set. */
    public static void F(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    /**
     * True when the device is not a TV. UiModeType's ordinals follow Configuration's UI_MODE_TYPE
     * values less one; an undefined type is not a TV either.
     */
    public static boolean w(Context context, Context application) {
        int type = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return type == Configuration.UI_MODE_TYPE_UNDEFINED || UiModeType.values()[type - 1] != UiModeType.TV;
    }
}
