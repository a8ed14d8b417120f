/*
 * Wraps an IFontProperty and, at construction, interns its name and any string value through the
 * given atom factory. Replies can then send the atoms without another lookup. Every IFontProperty
 * method delegates to the wrapped property; only the two atom getters add anything.
 */
package com.meldavex.rx.xserver.dix.font;

import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.IAtomFactory;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A font property with its name, and a string value, interned as atoms of one session, as
 * QueryFont and ListFontsWithInfo send them.
 */
public class SessionFontProperty implements IFontProperty, Serializable {
    @NotNull
    private final IFontProperty property;
    @NotNull
    private final Atom nameAtom;
    @Nullable
    private final Atom valueAtom;

    public SessionFontProperty(@NotNull final IAtomFactory atomFactory, @NotNull final IFontProperty property) {
        this.property = property;
        // Both atoms are fixed here, once per wrapper, against the factory passed in, so the
        // wrapper's atoms belong to that factory only.
        this.nameAtom = atomFactory.createAtom(property.getName());
        final String value = property.getStringValue();
        // The null check also covers a string property whose value reads null; such a property
        // gets no value atom, just like an integer property.
        this.valueAtom = property.isString() && value != null ? atomFactory.createAtom(value) : null;
    }

    @NotNull
    public Atom getNameAtom() {
        return nameAtom;
    }

    /**
     * @return the atom of a string value, or null for an integer property.
     */
    @Nullable
    public Atom getValueAtom() {
        return valueAtom;
    }

    @NotNull
    public String getName() {
        return property.getName();
    }

    public boolean isString() {
        return property.isString();
    }

    public int getIntValue() {
        return property.getIntValue();
    }

    @Nullable
    public String getStringValue() {
        return property.getStringValue();
    }

    public boolean isSameName(@NotNull final IFontProperty other) {
        return property.isSameName(other);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final SessionFontProperty that = (SessionFontProperty) o;
        return property.equals(that.property) && nameAtom.equals(that.nameAtom)
                && (valueAtom == null ? that.valueAtom == null : valueAtom.equals(that.valueAtom));
    }

    @Override
    public int hashCode() {
        // valueAtom is left out of the hash. Equal objects still hash alike because equals
        // compares valueAtom too; the hash is only coarser.
        return 31 * property.hashCode() + nameAtom.hashCode();
    }
}
