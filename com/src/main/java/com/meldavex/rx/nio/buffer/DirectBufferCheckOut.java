/*
 * Records one checked-out pooled direct buffer by its integer ID, with a DestructVerifier whose
 * stack the pool logs when the buffer is never returned. Equality and hashing use only the ID, so
 * two records for the same buffer compare equal.
 */
package com.meldavex.rx.nio.buffer;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.util.debug.DestructVerifier;

import org.jetbrains.annotations.NotNull;

public class DirectBufferCheckOut {
    @NotNull
    private final Integer bufferID;

    /**
     * Left out of equality so that equals and hashCode below depend on bufferID alone.
     */
    @OmitFromEqualsAndHashCode
    @NotNull
    private final DestructVerifier destructVerifier;

    public DirectBufferCheckOut(@NotNull Integer bufferID, @NotNull DestructVerifier destructVerifier) {
        this.bufferID = bufferID;
        this.destructVerifier = destructVerifier;
    }

    /**
     * The pool calls this on a normal check-in and also after reporting a buffer that was never
     * checked in.
     */
    public void checkedIn() {
        destructVerifier.destructed();
    }

    @NotNull
    public Integer getBufferID() {
        return bufferID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DirectBufferCheckOut that = (DirectBufferCheckOut) o;

        if (!bufferID.equals(that.bufferID)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return bufferID.hashCode();
    }

    public String getStack() {
        return destructVerifier.getStack();
    }
}
