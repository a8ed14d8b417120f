/*
 * Holds a proxy host, an optional port and a token array exactly as given. The array is not copied
 * on the way in or out, so clear zeroes the same bytes the creator and every getToken caller see.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * The RWeb proxy an SSH connection goes through, and the token that admits it there. The token is wiped by
 * {@link #clear()}.
 */
public class RWebProxyConfig implements Serializable
{
    private final String proxyHost;
    @Nullable private final Integer proxyPort;
    private final byte[] token;

    public RWebProxyConfig(String proxyHost, @Nullable Integer proxyPort, byte[] token)
    {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.token = token;
    }

    public String getProxyHost()
    {
        return proxyHost;
    }

    /**
     * An unset port is reported as 0, which no connection can use.
     */
    public int getProxyPort()
    {
        return proxyPort != null ? proxyPort : 0;
    }

    public byte[] getToken()
    {
        return token;
    }

    public void clear()
    {
        // Zeroes the token in place; the host and port stay as they were.
        Arrays.fill(token, (byte) 0);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RWebProxyConfig that = (RWebProxyConfig) o;
        // Tokens compare by content, so once cleared, configs that differed only in their tokens
        // become equal.
        return Objects.equals(proxyHost, that.proxyHost) && Objects.equals(proxyPort, that.proxyPort)
            && Arrays.equals(token, that.token);
    }

    @Override
    public int hashCode()
    {
        // Mixes a hash of host and port with the token's content hash; this value changes when
        // clear zeroes the token, so a config kept in a hash set across a clear is no longer found
        // there.
        return 31 * Objects.hash(proxyHost, proxyPort) + Arrays.hashCode(token);
    }
}
