/*
 * Holds the settings for reaching a host through a SOCKS proxy: host, port, optional user and
 * proxy type, all fixed at construction. Equality and hashing use all four fields, so configs
 * built from the same values work interchangeably as map or set keys.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.identifiable.definition.SocksProxyType;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SocksProxyConfig implements Serializable
{
    @NotNull private final String socksHost;
    private final int socksPort;
    @Nullable private final String socksUser;
    @NotNull private final SocksProxyType socksType;

    public SocksProxyConfig(@NotNull String socksHost, int socksPort, @Nullable String socksUser, @NotNull SocksProxyType socksType)
    {
        this.socksHost = socksHost;
        this.socksPort = socksPort;
        this.socksUser = socksUser;
        this.socksType = socksType;
    }

    @NotNull
    public String getSocksHost()
    {
        return socksHost;
    }

    public int getSocksPort()
    {
        return socksPort;
    }

    @NotNull
    public SocksProxyType getSocksType()
    {
        return socksType;
    }

    @Nullable
    public String getSocksUser()
    {
        return socksUser;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SocksProxyConfig that = (SocksProxyConfig) o;

        // socksUser is the only field allowed to be null, so it is compared null-aware; host and
        // type rely on the @NotNull contract and are used directly.
        return socksType == that.socksType
            && socksPort == that.socksPort
            && socksHost.equals(that.socksHost)
            && (socksUser != null ? socksUser.equals(that.socksUser) : that.socksUser == null);
    }

    @Override
    public int hashCode()
    {
        // Uses the usual 31-multiplier fold, starting from the port, so a config on port 1080
        // starts at 1080 before the type is mixed in. A null user adds 0, which keeps hashCode
        // consistent with equals treating two null users as equal.
        int result = socksPort;
        result = 31 * result + socksType.hashCode();
        result = 31 * result + socksHost.hashCode();
        result = 31 * result + (socksUser != null ? socksUser.hashCode() : 0);
        return result;
    }
}
