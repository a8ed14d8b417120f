/*
 * Sends a sync create-alarm request for a caller-chosen alarm id, with attributes from an
 * AlarmAttributesBuilder. If none is set, an empty builder supplies a mask of 0 and no values.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncCreateAlarmRequest;

public class SyncCreateAlarmBuilder extends BuilderBase
{
	private final static int[] NO_PAD =  new int[0];
	private final RawALARM alarm;
	private AlarmAttributesBuilder attributes;

	public SyncCreateAlarmBuilder(final XServerClient client, final int alarmId)
	{
		super(client);
		this.alarm = new RawALARM(alarmId);
		this.attributes = new AlarmAttributesBuilder();
	}

	public SyncCreateAlarmBuilder setAttributes(final AlarmAttributesBuilder pAttributes) {
		this.attributes = pAttributes;
		return this;
	}

	public void send() {

		// attributes.build() runs here, so the request reflects the builder's state at send time
		// rather than when setAttributes was called; NO_PAD adds an empty int array after it.
		final RawSyncCreateAlarmRequest request = new RawSyncCreateAlarmRequest(client.getClientIndex(), client.getNextSequenceNumber(),
				alarm, attributes.build(), NO_PAD);

		client.sendRequest(request);
	}
}
