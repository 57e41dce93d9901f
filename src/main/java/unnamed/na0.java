package unnamed;

import kotlin.text.StringsKt;

/**
 * Forwards to Kotlin's string functions under the names the TV code calls.
 */
public final class na0 {

    /** isBlank */
    public static boolean Z(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** contains, case-sensitive */
    public static boolean U(CharSequence text, CharSequence other) {
        return StringsKt.contains(text, other, false);
    }
}
