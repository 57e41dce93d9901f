package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import com.norroro.android.UiModeType;

/** The device's form factor, as the TV start checks it. */
public final class FormFactor {

    /**
     * True when the device is not a TV. UiModeType's ordinals follow Configuration's UI_MODE_TYPE
     * values less one; an undefined type is not a TV either.
     */
    public static boolean isNotTv(Context context, Context application) {
        int type = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return type == Configuration.UI_MODE_TYPE_UNDEFINED || UiModeType.values()[type - 1] != UiModeType.TV;
    }
}
