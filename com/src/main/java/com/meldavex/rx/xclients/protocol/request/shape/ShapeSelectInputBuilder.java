/*
 * Sends a request that turns shape input selection on or off for one window. enable starts at 1,
 * and setEnable may change it before send.
 */
package com.meldavex.rx.xclients.protocol.request.shape;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeSelectInputRequest;

public class ShapeSelectInputBuilder extends BuilderBase
{
	private final RawWINDOW windowId;
	private byte enable;

	public ShapeSelectInputBuilder(final XServerClient client, final int windowId)
	{
		super(client);
		this.windowId = new RawWINDOW(windowId);
		enable = 1;
	}

	public ShapeSelectInputBuilder setEnable(final int value) {
		// The cast keeps only the low 8 bits, so 256 is sent as 0 and 257 as 1.
		this.enable = (byte)value;
		return this;
	}

	public void send() {

		final RawShapeSelectInputRequest request = new RawShapeSelectInputRequest(client.getClientIndex(), client.getNextSequenceNumber(),
				windowId, enable);

		client.sendRequest(request);
	}
}
