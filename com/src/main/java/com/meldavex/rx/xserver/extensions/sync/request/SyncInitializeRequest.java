/*
 * Handles the Sync initialize handshake: it negotiates a version from the client's requested major
 * and minor against the implemented version, records the result on the client under the extension
 * name, and replies with the negotiated pair. The version constants are public for use outside
 * this request.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncInitializeReply;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncInitializeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnusedDeclaration")
public class SyncInitializeRequest extends SyncExtensionRequest<RawSyncInitializeRequest>
{
    public static final int COUNTER_VERSION = 1;

    public static final int ALARM_VERSION = 2;

    public static final int PRIORITY_VERSION = 3;

    public static final int FENCE_MINOR_VERSION = 1;

    /**
     * Built from the constants as major 3, minor 1; this is the version that negotiate is called
     * on.
     */
    @NotNull
    public static final MajorMinor IMPLEMENTED_VERSION =
        new MajorMinor(PRIORITY_VERSION, FENCE_MINOR_VERSION);

    /**
     * Passed to negotiate alongside the client's numbers; it holds three entries, all 0.
     */
    @NotNull
    private static final int[] MAX_MINOR_FOR_PAST_MAJORS = { 0, 0, 0 };

    public SyncInitializeRequest(Client client, @NotNull final RawSyncInitializeRequest rawRequest)
    {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        MajorMinor negotiatedVersion =  IMPLEMENTED_VERSION.negotiate(
            raw.majorVersion, raw.minorVersion,
            MAX_MINOR_FOR_PAST_MAJORS
        );

        // The negotiated version is recorded before sendReply is called.
        client.setRegistered(getExtensionName(), negotiatedVersion);

        RawSyncInitializeReply reply = new RawSyncInitializeReply(client.getClientIndex(), sequenceNumber,
            negotiatedVersion.major, negotiatedVersion.minor
        );
        sendReply(reply);
    }

}
