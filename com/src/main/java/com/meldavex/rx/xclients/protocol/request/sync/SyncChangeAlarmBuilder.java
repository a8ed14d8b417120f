/*
 * Sends a sync change-alarm request for one alarm id, with attributes taken from an
 * AlarmAttributesBuilder. By default that is an empty builder whose mask is 0.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncChangeAlarmRequest;

public class SyncChangeAlarmBuilder extends BuilderBase
{
	private final static int[] NO_PAD =  new int[0];
	private final RawALARM alarm;
	private AlarmAttributesBuilder attributes;

	public SyncChangeAlarmBuilder(final XServerClient client, final int alarmId)
	{
		super(client);
		this.alarm = new RawALARM(alarmId);
		this.attributes = new AlarmAttributesBuilder();
	}

	/**
	 * The builder is stored, not built here. build runs in send, so later changes to it are still
	 * sent, and a null builder makes send throw NullPointerException.
	 */
	public SyncChangeAlarmBuilder setAttributes(final AlarmAttributesBuilder pAttributes) {
		this.attributes = pAttributes;
		return this;
	}

	public void send() {

		final RawSyncChangeAlarmRequest request = new RawSyncChangeAlarmRequest(client.getClientIndex(), client.getNextSequenceNumber(),
				alarm, attributes.build(), NO_PAD);

		client.sendRequest(request);
	}
}
