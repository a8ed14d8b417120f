/*
 * Returns the canonical host name of the remote end of the client from
 * InvocationEndPointFactory.getClient. It falls back to this machine's canonical name when there
 * is no remote address or the address is loopback.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.localhost.LocalHost;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;

public class InvocationHost
{
    public static String get()
    {
        InvocationClient    client   = InvocationEndPointFactory.getClient();
        NioChannelAddress   endPoint = client.getRemoteAddress();

        // InetAddress.getCanonicalHostName may do a reverse lookup, and it returns the address
        // text when no name resolves.
        return (endPoint != null && !endPoint.isLoopbackAddress()) ? endPoint.getInetAddress().getCanonicalHostName() : LocalHost.getInstance().getCanonicalName();
    }

    //==================================================================================================================
    // Lifecycle

    private InvocationHost()
    {
    }
}
