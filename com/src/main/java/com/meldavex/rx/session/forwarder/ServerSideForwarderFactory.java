/*
 * Builds a ServerSideForwarder for a channel. Each call creates a fresh client state manager,
 * configured with the statistics manager for this factory's side and the requested compression
 * flag and image quality. The forwarder also receives this factory's communication error factory.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.session.nio.XByteBuffer;

public class ServerSideForwarderFactory implements ForwarderClientFactory<ServerSideForwarder> {
    private final boolean isSessionSide;
    private final CommunicationErrorFactory communicationErrorFactory;

    public ServerSideForwarderFactory(
        boolean isSessionSide,
        CommunicationErrorFactory communicationErrorFactory
    ) {
        this.isSessionSide = isSessionSide;
        this.communicationErrorFactory = communicationErrorFactory;
    }

    @Override
    public ServerSideForwarder create(
            int serverIndex,
            NioChannel channel,
            InputBuffer<XByteBuffer> inputBuffer,
            OutputBuffer<XByteBuffer> outputBuffer,
            boolean compress,
            int compressionImageQuality
    ) {

        // A new manager per call means client state is never shared between forwarders made by the
        // same factory.
        ForwarderClientStateManager clientManager = new ForwarderClientStateManager(
            ForwarderClientStateManager.buildStatisticsManager(isSessionSide),
            ServerSideForwarder.logger, compress, compressionImageQuality
        );
        return new ServerSideForwarder(
            clientManager,
            serverIndex,
            channel,
            inputBuffer,
            outputBuffer,
            communicationErrorFactory
        );
    }
}
