/*
 * Describes one font by a name, an xlfds list of strings and a hash held as a byte array, all
 * exposed as bean properties. Equality and hashing are defined over all three by content. Name and
 * hash fire change events through their setters, while the list is edited in place.
 */
package com.meldavex.rx.xmanager.model.font;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public class FontModel extends AbstractBean {

    public final static Property<FontModel, String> NAME = Property.get(FontModel.class, String.class, "name");
    public final static Property<FontModel, MutableList<String>> XLFDS = Property.get(FontModel.class, MutableList.class, "xlfds");
    public final static Property<FontModel, byte[]> FONT_HASH = Property.get(FontModel.class, byte[].class, "fontHash");

    private String name;
    /**
     * Final, so the list is mutated in place; this class has no setter or change event for it.
     */
    private final MutableList<String> xlfds = new MutableArrayList<>();
    private byte[] fontHash;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        if (!equals(this.name, name)) {
            String temp = this.name;
            this.name = name;
            firePropertyChange(NAME, temp, this.name);
        }
    }

    public final MutableList<String> getXlfds() {
        return xlfds;
    }

    public final byte[] getFontHash() {
        return fontHash;
    }

    public final void setFontHash(byte[] fontHash) {
        // Compares array contents rather than references, so setting a new array with the same
        // bytes fires no FONT_HASH event; the array passed in is stored as given.
        if (!Arrays.equals(this.fontHash, fontHash)) {
            byte[] temp = this.fontHash;
            this.fontHash = fontHash;
            firePropertyChange(FONT_HASH, temp, this.fontHash);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        FontModel fontModel = (FontModel) obj;

        // Byte contents decide the result, and two null hashes count as equal.
        if (!Arrays.equals(fontHash, fontModel.fontHash)) return false;
        if (name != null ? !name.equals(fontModel.name) : fontModel.name != null) return false;
        if (xlfds != null ? !xlfds.equals(fontModel.xlfds) : fontModel.xlfds != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (xlfds != null ? xlfds.hashCode() : 0);
        result = 31 * result + (fontHash != null ? Arrays.hashCode(fontHash) : 0);
        return result;
    }

}
