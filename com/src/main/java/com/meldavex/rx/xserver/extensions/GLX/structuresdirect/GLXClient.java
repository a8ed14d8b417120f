/*
 * Holds one nullable extensions string for a client, with value equality over that string, so two
 * instances match when both strings are equal or both are null.
 */
package com.meldavex.rx.xserver.extensions.GLX.structuresdirect;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class GLXClient implements Serializable {

    @Nullable
    private String glxExtensions;

    @Nullable
    public String getGlxExtensions() {
        return this.glxExtensions;
    }

    public void setGlxExtensions(@Nullable String data) {
        this.glxExtensions = data;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) return true;
        if(obj == null || this.getClass() != obj.getClass()) return false;

        GLXClient other = (GLXClient) obj;

        return Objects.equals(this.glxExtensions, other.glxExtensions);
    }

    @Override
    public int hashCode() {
        // A null string hashes to 0, which agrees with equals treating two nulls as equal.
        return this.glxExtensions == null ? 0 : this.glxExtensions.hashCode();
    }
}
