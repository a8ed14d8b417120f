/*
 * Builds one ClientSideForwarder per call, each with its own new ForwarderClientStateManager
 * holding its compression flag, image quality and statistics manager. The side flag and error
 * factory stay fixed for the factory's lifetime.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.session.nio.XByteBuffer;

public class ClientSideForwarderFactory implements ForwarderClientFactory<ClientSideForwarder> {

    /**
     * Used only to choose which statistics manager buildStatisticsManager gives each forwarder.
     */
    private final boolean isSessionSide;
    private final CommunicationErrorFactory communicationErrorFactory;

    public ClientSideForwarderFactory(boolean isSessionSide, CommunicationErrorFactory communicationErrorFactory) {
        this.isSessionSide = isSessionSide;
        this.communicationErrorFactory = communicationErrorFactory;
    }

    @Override
    public ClientSideForwarder create(int serverIndex,
                                      NioChannel channel,
                                      InputBuffer<XByteBuffer> inputBuffer,
                                      OutputBuffer<XByteBuffer> outputBuffer,
                                      boolean compressionEnabled,
                                      int compressionImageQuality) {
        // compressionEnabled seeds the new state manager, so the forwarder built below starts with
        // the compressing codec pair when it is true and the plain pair when it is false.
        ForwarderClientStateManager clientStateManager = new ForwarderClientStateManager(
                ForwarderClientStateManager.buildStatisticsManager(isSessionSide),
                ClientSideForwarder.logger,
                compressionEnabled,
                compressionImageQuality);

        return new ClientSideForwarder(
                clientStateManager, serverIndex,
                channel,
                inputBuffer,
                outputBuffer,
                communicationErrorFactory);
    }
}
