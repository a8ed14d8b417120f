/*
 * Holds two region writers, exposed and borderExposed, both made through the shared RegionFactory
 * instance when the object is built. The fields are final, so callers fill or read the same
 * writers through the getters rather than replacing them. Two instances are equal when both pairs
 * of regions are equal, and hashCode combines the same two fields.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AfterValidate implements Serializable {
    @NotNull
    protected final RegionWriter borderExposed;
    @NotNull
    protected final RegionWriter exposed;

    public AfterValidate() {
        exposed = RegionFactory.getInstance().createRegionWriter();
        borderExposed = RegionFactory.getInstance().createRegionWriter();
    }

    @NotNull
    public RegionWriter getExposed() {
        return exposed;
    }

    @NotNull
    public RegionWriter getBorderExposed() {
        return borderExposed;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AfterValidate that = (AfterValidate) o;

        return borderExposed.equals(that.borderExposed) && exposed.equals(that.exposed);

    }

    @Override
    public int hashCode() {
        int result;
        result = borderExposed.hashCode();
        result = 31 * result + exposed.hashCode();
        return result;
    }
}
