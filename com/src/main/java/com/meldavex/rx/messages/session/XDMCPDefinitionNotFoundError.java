/*
 * Carries the name and owner of a missing XDMCP definition as an RXError. The constructor fixes
 * both strings; getParameters returns them name first, and equals and hashCode combine the
 * superclass result with both fields.
 */
package com.meldavex.rx.messages.session;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * This error indicates that the selected session references a nonexistent XDMCP definition.
 *
 */
@SuppressWarnings({"ClassNameSameAsAncestorName"})
public class XDMCPDefinitionNotFoundError extends RXError {

    @NotNull
    private final String xdmcpName;
    @NotNull
    private final String xdmcpOwner;

    private static final String KEY = "ERROR_XDMCPDefinitionNotFound";

    public XDMCPDefinitionNotFoundError(@NotNull String xdmcpName, @NotNull String xdmcpOwner) {
        this.xdmcpName = xdmcpName;
        this.xdmcpOwner = xdmcpOwner;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[] {xdmcpName, xdmcpOwner};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals
        // this one, even with matching fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        XDMCPDefinitionNotFoundError that = (XDMCPDefinitionNotFoundError) o;

        return xdmcpName.equals(that.xdmcpName) && xdmcpOwner.equals(that.xdmcpOwner);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With a superclass hash of 1 and field hashes 2 and 3, this gives 31*1+2 = 33, then
        // 31*33+3 = 1026; int overflow wraps silently.
        result = 31 * result + xdmcpName.hashCode();
        result = 31 * result + xdmcpOwner.hashCode();
        return result;
    }

}
