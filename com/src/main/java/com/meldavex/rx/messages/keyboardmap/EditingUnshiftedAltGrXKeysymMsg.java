/*
 * Informational message for editing the unshifted AltGr keysym of a key. It keeps the text taken
 * from a TextLabel and returns it as its only parameter. Two instances are equal when RXMsg's
 * equals holds and the stored texts match.
 */
package com.meldavex.rx.messages.keyboardmap;

import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class EditingUnshiftedAltGrXKeysymMsg extends RXMsg {
    private static final @NotNull String KEY = "MSG_KeyboardMapEditingUnshiftedAltGrXKeysym";

    @NotNull private final String textLabel;

    public EditingUnshiftedAltGrXKeysymMsg(final @NotNull TextLabel textLabel) {
        // The label is read only here; a null label throws NullPointerException, and later label
        // changes are not reflected.
        this.textLabel = textLabel.getValue();
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[] {textLabel};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        EditingUnshiftedAltGrXKeysymMsg that = (EditingUnshiftedAltGrXKeysymMsg) o;

        return textLabel.equals(that.textLabel);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For superclass hash 4 and text hash 1 this gives 31*4 + 1 = 125.
        result = 31 * result + textLabel.hashCode();
        return result;
    }
}
