/*
 * Mirrors the server grab state seen in replayed trace requests into a ServerGrabManager so
 * playback can tell which trace clients may proceed. handleRequest feeds it GrabServer,
 * UngrabServer and XTest GrabControl requests, isClientUnblocked queries it, and clientClosed
 * drops a client from it. Every method synchronizes on this instance, so an update and a query
 * never overlap.
 */
package com.meldavex.rx.replay.aversion2.playback;

import com.meldavex.rx.replay.aversion2.tracefile.packet.RequestPacket;
import com.meldavex.rx.session.ServerGrabManager;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.clientconnector.request.xtest.RawXtestGrabControlRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;

public class ReplayGrabManager {
    // tracks server grabs by trace client index

    private final ServerGrabManager delegate;

    public ReplayGrabManager() {
        delegate = new ServerGrabManager();
    }

    public synchronized boolean isClientUnblocked(int traceClientIndex) {
        // with no grab active every client is unblocked; otherwise only the listed grab clients are
        if (delegate.getGrabClient() != -1) {
            // Found by linear scan, so duplicate entries in the list change nothing.
            for (int unblockedClient : delegate.getGrabClients()) {
                if (unblockedClient == traceClientIndex) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public synchronized void handleRequest(RequestPacket requestPacket) {
        // This is the trace client index carried by the request, the same key isClientUnblocked is
        // asked about.
        int clientIndex = requestPacket.request.clientIndex;
        // Opcodes other than the three cases fall through the switch and leave grab state
        // unchanged.
        switch (requestPacket.request.getOpcode()) {
            case GRAB_SERVER:
                delegate.grab(clientIndex);
                break;

            case UNGRAB_SERVER:
                delegate.ungrab(clientIndex);
                break;

            case XTEST:
                // The casts rely on XTEST-opcode requests being parsed as RawExtensionRequest and,
                // for GrabControl, as RawXtestGrabControlRequest.
                RawExtensionRequest<XTestOpCode> extensionRequest = (RawExtensionRequest<XTestOpCode>) requestPacket.request;
                if (extensionRequest.getMinorOpcode() == XTestOpCode.XTESTGrabControl) {
                    RawXtestGrabControlRequest grabControlRequest = (RawXtestGrabControlRequest) extensionRequest;
                    // Only the value equal to XBoolean.True's ordinal adds the client; any other
                    // value removes it.
                    if (grabControlRequest.becomeImpervious == XBoolean.True.ordinal()) {
                        delegate.addImperviousClient(clientIndex);
                    } else {
                        delegate.removeImperviousClient(clientIndex);
                    }
                }
                break;
        }
    }

    /**
     * Lets the delegate forget this client's grab and impervious state.
     */
    public synchronized void clientClosed(int traceClientIndex) {
        delegate.closeClient(traceClientIndex);
    }
}
