/*
 * A bean holding a display name and an AWT color, with a Property key for each so that listeners
 * can tell which value changed. Each setter stores the new value and fires a change event with the
 * old and new values, but only when the value actually differs. Equality and hash code are both
 * built from the name and the color.
 */
package com.meldavex.rx.xmanager.model.color;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

import java.awt.Color;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColorEntry extends AbstractBean {
    public static final Property<ColorEntry,String> NAME = Property.get(ColorEntry.class, String.class,"name");
    public static final Property<ColorEntry,Color> COLOR = Property.get(ColorEntry.class, Color.class, "color");

    @NotNull private String name;
    @NotNull private Color color;

    public ColorEntry() {
        // A new entry gets its name from the XManager resource bundle and the color white, since
        // all three RGB channels are 0xFF.
        this(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager").getString("ColorSchemesDLG_ColorsInSchemeTABLE_NameCOLUMN_VALUE_NewColorEntryTitle"), new Color(0xFF, 0xFF, 0xFF));
    }

    public ColorEntry(@NotNull String name, @NotNull Color color) {
        super();
        this.name = name;
        this.color = color;
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    public final String getName() {
        return name;
    }

    public final void setName(@NotNull String name) {
        // The inherited two-argument equals decides whether anything changed, so setting the same
        // name again fires no event.
        if( !equals(this.name, name) ) {
            String temp = this.name;
            this.name = name;
            firePropertyChange(NAME, temp, this.name);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    public final Color getColor() {
        return color;
    }

    public final void setColor(@NotNull Color color) {
        if( !equals(this.color, color) ) {
            Color temp = this.color;
            this.color = color;
            // The old value is kept in temp before the assignment so that the event can report
            // both values.
            firePropertyChange(COLOR, temp, this.color);
        }
    }

    @Override
    public final String toString() {
        return getName();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ColorEntry that = (ColorEntry)obj;

        // The classes must match exactly, so a subclass instance never equals a ColorEntry even
        // when its name and color match.
        return color.equals(that.color) && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int prime = 31;
        // The hash is name.hashCode() * 31 + color.hashCode(), which matches equals because it
        // uses the same two fields.
        int result = name.hashCode();
        result = prime * result + color.hashCode();
        return result;
    }
}
