/*
 * Creates ForwarderClient instances for forwarder channels.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.session.nio.XByteBuffer;

public interface ForwarderClientFactory<Type extends ForwarderClient> {
	/**
	 * Receives the channel, its buffers, the server and client indexes and a compression setting.
	 */
	Type create (int serverIndex,
			NioChannel channel,
			InputBuffer<XByteBuffer> inputBuffer,
			OutputBuffer<XByteBuffer> outputBuffer,
			boolean compressionEnabled,
			int clientIndex);
}
