/*
 * Derives a Boolean from a color value and an editable flag; create wraps it in a CompositeValue
 * whose dependencies are both inputs.
 */
package com.meldavex.rx.xmanager.view.color;

import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.Compositor;
import com.meldavex.rx.bind.presentation.value.Value;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

class ReadOnlyColor implements Compositor<Boolean> {
    private final Value<Color> color;
    private final Value<Boolean> editable;

    public static Value<Boolean> create(Value<Color> color, Value<Boolean> editable) {
        return CompositeValue.create(new ReadOnlyColor(color, editable));
    }

    ReadOnlyColor(Value<Color> color, Value<Boolean> editable) {
        this.color = color;
        this.editable = editable;
    }

    /**
     * The color is listed alongside the flag because getValue reads both.
     */
    public List<? extends Value> getDependencies() {
        return Arrays.asList(color, editable);
    }

    public Boolean getValue() {
        Color color = this.color.getValue();
        if (color == null) return null; // no color selected, so no editable state

        // With a color present, the result is the flag's own value, which may itself be null.
        return editable.getValue();
    }
}
