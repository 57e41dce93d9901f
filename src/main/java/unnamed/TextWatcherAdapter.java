/*
 * Adapts a one-argument function to TextWatcher, so the listener sees only the field's finished
 * text.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Hands a field's new text to a function after each change. */
public final class TextWatcherAdapter implements TextWatcher {
    private final Function1<? super String, Unit> onChanged;

    public TextWatcherAdapter(Function1<? super String, Unit> onChanged) {
        this.onChanged = onChanged;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs once per edit, after the change is applied; the Editable is turned into a String,
        // so the function gets a snapshot rather than the live buffer.
        onChanged.invoke(s.toString());
    }
}
