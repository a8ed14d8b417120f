/*
 * Carries a positive reply to a query: the chosen authentication method, a hostname and a status
 * text, all marked non-null. The three fields are written and read in the same order. equals and
 * hashCode treat two replies with equal fields as the same, so they can serve as keys in a set or
 * map.
 */
package com.meldavex.rx.xdmcp.messages;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Willing extends XDMCPMessage {
    /**
     * equals and hashCode call methods on all three fields, so they rely on these never being
     * null.
     */
    @NotNull
    private final String authenticationMethod;
    @NotNull
    private final String hostname;
    @NotNull
    private final String status;

    public Willing(@NotNull String authenticationMethod, @NotNull String hostname, @NotNull String status) {
        this.authenticationMethod = authenticationMethod;
        this.hostname = hostname;
        this.status = status;
    }

    @Override
    public String toString() {
        // The authentication method is left out of the log text.
        return "Willing (hostname=" + hostname + "; status='" + status + "')";
    }

    @Override
    public XDMCPOpCode getOpCode() {
        return XDMCPOpCode.WILLING;
    }

    @NotNull
    public String getAuthenticationMethod() {
        return authenticationMethod;
    }
    
    @NotNull
    public String getHostname() {
        return hostname;
    }

    @NotNull
    public String getStatus() {
        return status;
    }

    @Override
    protected void write(XDMCPMessageWriter writer) throws BufferOverflowException {
        writer.putString(authenticationMethod);
        writer.putString(hostname);
        writer.putString(status);
    }

    protected static Willing read(XDMCPMessageReader reader) throws BufferUnderflowException {
        String authentication = reader.getString();
        String hostname = reader.getString();
        String status = reader.getString();
        return new Willing(authentication, hostname, status);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Willing willing = (Willing) o;

        // Compares all three fields by value; hashCode below combines the same fields, so equal
        // objects hash alike.
        return authenticationMethod.equals(willing.authenticationMethod) &&
                hostname.equals(willing.hostname) &&
                status.equals(willing.status);

    }

    @Override
    public int hashCode() {
        int result = authenticationMethod.hashCode();
        result = 31 * result + hostname.hashCode();
        result = 31 * result + status.hashCode();
        return result;
    }
}
