/*
 * Replies to a host-list request with the client's access control mode and its allowed hosts, cut
 * off once their encoded size reaches a limit.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xprotocol.envelope.reply.ListHostsReplyEnvelope;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.clientconnector.request.RawListHostsRequest;
import com.meldavex.rx.xserver.dix.AccessControlMode;
import com.meldavex.rx.xserver.dix.structures.hostaccess.IHost;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ListHostsSessionRequest extends SessionRequest<RawListHostsRequest>  {

    public ListHostsSessionRequest(final SessionClient client, @NotNull final RawListHostsRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {
        ListHostsReplyEnvelope reply = construct();
        sendReply(reply);
    }

    public ListHostsReplyEnvelope construct() {
        // Setup the access mode
        AccessControlMode hostsListEnabled = client.getAccessControlMode();

        // Process over allowed hosts
        List<IHost> hosts = client.getAllowedHosts();

        // Clamp to the max size that can be sent in one packet
        RawHOST[] rawHosts = new RawHOST[hosts.size()];
        int index = 0, totalSize = 0;
        for(IHost host : hosts) {
            RawHOST rawHOST = host.getHOST();
            // Each host counts as a 4-byte header plus its address length.
            totalSize += 4 + rawHOST.addrLen;
            // For example, if the running total goes from 1,048,560 to 1,048,580 on the second
            // host, the array is trimmed to index 1, so the host that crossed the limit and all
            // later ones are left out.
            if (totalSize >= 1048576) {
                rawHosts = Arrays.copyOf(rawHosts, index);
                break;
            }
            rawHosts[index++] = rawHOST;
        }

        // The mode's ordinal is sent as the enabled flag, and the count comes from the possibly
        // trimmed array, so it matches the hosts sent.
        return ListHostsReplyEnvelope.create(-1, raw.clientIndex, raw.sequenceNumber, hostsListEnabled.ordinal(), rawHosts.length, rawHosts);
    }
}
