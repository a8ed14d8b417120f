/*
 * Supplies event factories for replaying a trace recorded at fromVersion against a server at
 * toVersion. The constructor fills a 128-slot table, indexed by EventCode ordinal, with one
 * translating factory per registered event, each built by chaining every translation step between
 * the two versions. getFactory first corrects event codes from traces older than V_17_0_4161, then
 * returns the table entry or, for a null slot, the factory from the default XEventVector.
 */
package com.meldavex.rx.replay.oldprotocol.translation;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.pseudo.AwakenClientEventTranslatorBuilder;
import com.meldavex.rx.replay.oldprotocol.translation.pseudo.CloseClientEventTranslatorBuilder;
import com.meldavex.rx.replay.oldprotocol.translation.pseudo.CreateAtomEventTranslatorBuilder;
import com.meldavex.rx.replay.oldprotocol.translation.pseudo.FlushClientOutputEventTranslatorBuilder;
import com.meldavex.rx.replay.oldprotocol.translation.pseudo.RawMotionNotifyEventTranslatorBuilder;
import com.meldavex.rx.replay.oldprotocol.translation.pseudo.ResetClientConnectorEventTranslatorBuilder;
import com.meldavex.rx.replay.oldprotocol.translation.pseudo.SequenceNumRolloverEventTranslatorBuilder;
import com.meldavex.rx.replay.oldprotocol.translation.pseudo.SetXClipboardDataEventTranslatorBuilder;
import com.meldavex.rx.replay.oldprotocol.translation.pseudo.SleepClientEventTranslatorBuilder;
import com.meldavex.rx.replay.oldprotocol.translation.pseudo.StartClientConnectorEventTranslatorBuilder;
import com.meldavex.rx.replay.oldprotocol.translation.rwm.ActivateNotifyEventTranslatorBuilder;
import com.meldavex.rx.replay.oldprotocol.translation.rwm.CloseNotifyEventTranslatorBuilder;
import com.meldavex.rx.replay.oldprotocol.translation.rwm.ConfigureNotifyEventTranslatorBuilder;
import com.meldavex.rx.replay.oldprotocol.translation.rwm.DeactivateNotifyEventTranslatorBuilder;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xprotocol.factory.event.IEventVector;
import com.meldavex.rx.xprotocol.factory.event.XEventVector;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An event vector to vend and translate "old format" events from the trace into "new format"
 *
 */
public final class TranslateEventVector implements IEventVector {
	/**
	 * Kept only for the event-code shift in getFactory; toVersion is not stored because it is
	 * already built into each table entry.
	 */
	private final TraceProtocolVersion fromVersion;

	// After construction, this should be treated like an unchanging array.
	// All translators have new factories embedded in them
	@NotNull
	private final TranslateEventFactory[] vector;

	public TranslateEventVector(final TraceProtocolVersion fromVersion, final TraceProtocolVersion toVersion) {
		this.fromVersion = fromVersion;
		// Every EventCode used for a lookup, after any shift, needs an ordinal below 128, or the
		// table access throws ArrayIndexOutOfBoundsException.
		vector = new TranslateEventFactory[128];

		// Any event that can be translated between server versions must be registered here.

		vector[EventCode.AwakenClient.ordinal()] = new AwakenClientEventTranslatorBuilder().build(fromVersion, toVersion);
		// build returns null when no translator is registered for any version from fromVersion up
		// to but not including toVersion, which includes the case where both versions are equal;
		// such slots stay null and getFactory falls back to the default vector.
		vector[EventCode.CloseClient.ordinal()] = new CloseClientEventTranslatorBuilder().build(fromVersion, toVersion);
		vector[EventCode.CreateAtom.ordinal()] = new CreateAtomEventTranslatorBuilder().build(fromVersion, toVersion);
		vector[EventCode.FlushClientOutput.ordinal()] = new FlushClientOutputEventTranslatorBuilder().build(fromVersion, toVersion);
		vector[EventCode.RawMotionNotify.ordinal()] = new RawMotionNotifyEventTranslatorBuilder().build(fromVersion, toVersion);
		vector[EventCode.RawSetXClipboardData.ordinal()] = new SetXClipboardDataEventTranslatorBuilder().build(fromVersion, toVersion);
		vector[EventCode.SequenceNumRollover.ordinal()] = new SequenceNumRolloverEventTranslatorBuilder().build(fromVersion, toVersion);
		vector[EventCode.SleepClient.ordinal()] = new SleepClientEventTranslatorBuilder().build(fromVersion, toVersion);
		vector[EventCode.RWMActivateNotify.ordinal()] = new ActivateNotifyEventTranslatorBuilder().build(fromVersion, toVersion);
		vector[EventCode.RWMCloseNotify.ordinal()] = new CloseNotifyEventTranslatorBuilder().build(fromVersion, toVersion);
		vector[EventCode.RWMConfigureNotify.ordinal()] = new ConfigureNotifyEventTranslatorBuilder().build(fromVersion, toVersion);
		vector[EventCode.RWMDeactivateNotify.ordinal()] = new DeactivateNotifyEventTranslatorBuilder().build(fromVersion, toVersion);
		vector[EventCode.StartClientConnector.ordinal()] = new StartClientConnectorEventTranslatorBuilder().build(fromVersion, toVersion);
		vector[EventCode.ResetClientConnector.ordinal()] = new ResetClientConnectorEventTranslatorBuilder().build(fromVersion, toVersion);
	}

	@Override
	@Nullable
	public IEventFactory getFactory(@NotNull EventCode eventCode, @Nullable final OpCode majorOpCode, @Nullable final Enum minorOpCode) {
		EventCode trueEvent = eventCode;
		// Comparing ordinals relies on TraceProtocolVersion being declared from oldest to newest,
		// the same order EnumSet.range depends on in the builders.
		if (fromVersion.ordinal() < TraceProtocolVersion.V_17_0_4161.ordinal()) {
			// Example: a code at RWMStateChangeNotify's ordinal is looked up as the next
			// EventCode, and the code just below RESERVED103 becomes RESERVED103; codes below
			// RWMStateChangeNotify, and RESERVED103 and above, keep their own ordinal.
			if (eventCode.ordinal() >= EventCode.RWMStateChangeNotify.ordinal() && eventCode.ordinal() < EventCode.RESERVED103.ordinal()) {
				// Traces older than V_17_0_4161 predate RWMStateChangeNotify, so their event codes
				// from that point up to RESERVED103 are one lower than the current ones.
				trueEvent = Enumerations.verifyEnum(EventCode.class, eventCode.ordinal() + 1); // Shift
			}
		}

		// The lookup uses the shifted code, so the fallback below also receives the corrected
		// event, together with the unchanged op codes.
		IEventFactory factory = vector[trueEvent.ordinal()];
		if (factory == null) {
			factory = XEventVector.getDefault().getFactory(trueEvent, majorOpCode, minorOpCode);
		}
		return factory;
	}
}
