/*
 * A named, identifiable model that owns a list of color entries. A fixed UUID is exposed for the
 * default scheme. Equality adds the list's contents to the inherited identity comparison, and the
 * hash code is built from the same two parts.
 */
package com.meldavex.rx.xmanager.model.color;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColorScheme extends AbstractIdentifiableModel {
    public static final UUID DEFAULT_UUID = UUID.fromString("6e25759a-a54e-4fb1-a4aa-2fb38136ecaa");

    /**
     * The list object is final and is created once per scheme, so listeners on it stay attached
     * for the scheme's lifetime.
     */
    public static final Property<ColorScheme, MutableList<ColorEntry>> COLORS = Property.get(ColorScheme.class, MutableList.class, "colors");

    @NotNull
    private final MutableList<ColorEntry> colors = new MutableIdentityArrayList<ColorEntry>("ColorScheme.colors");

    public ColorScheme(UUID id) {
        // The name starts out empty and is set later through the inherited model.
        super(id, "");
    }

    @NotNull
    public final MutableList<ColorEntry> getColors() {
        return colors;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        ColorScheme that = (ColorScheme)obj;

        // The lists are compared by their equals, so the same entries in a different order make
        // two schemes unequal.
        return colors.equals(that.colors);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + colors.hashCode();
        return result;
    }
}
