/*
 * Message describing a shortcut for a named XDMCP definition; that name is its only message
 * parameter and, together with the inherited state, decides equality and hashing.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Describes an XDMCP shortcut.
 */
public class XDMCPShortcutDescriptionMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_XDMCPShortcutDescription";

    /**
     * Must not be null, as equals and hashCode dereference it.
     */
    @NotNull private final String xdmcpDefinitionName;

    public XDMCPShortcutDescriptionMsg(@NotNull final String xdmcpDefinitionName) {
        this.xdmcpDefinitionName = xdmcpDefinitionName;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{xdmcpDefinitionName};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Inherited equality must hold before the name is compared.
        if (!super.equals(o)) return false;

        final XDMCPShortcutDescriptionMsg that = (XDMCPShortcutDescriptionMsg) o;

        return xdmcpDefinitionName.equals(that.xdmcpDefinitionName);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + xdmcpDefinitionName.hashCode();
        // Example: an inherited hash of 1 and name "a" (hash 97) give 31 + 97 = 128; larger values
        // wrap on int overflow.
        return result;
    }
}
