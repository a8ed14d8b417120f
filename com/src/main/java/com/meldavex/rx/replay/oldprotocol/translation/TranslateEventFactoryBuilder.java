package com.meldavex.rx.replay.oldprotocol.translation;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common constructor of vectors of event translation factories.
 *
 */
public abstract class TranslateEventFactoryBuilder {

	/**
	 * One slot per TraceProtocolVersion, indexed by ordinal. A translator stored at a version is
	 * applied whenever playback starts at or below that version and targets a later one. A null
	 * slot means no change at that step.
	 */
	@NotNull
	protected final IEventTranslator[] versionMap = new IEventTranslator[EnumSet.allOf(TraceProtocolVersion.class).size()];

	protected TranslateEventFactoryBuilder() {}

	/**
	 * Construct a factory that provides translators to convert an event intended for a server at one version to a
	 * newer server version.
	 *
	 * @param version1 The version of the server expected for the trace event
	 * @param version2 The version of the server that will handle the event in playback.
	 *
	 * @return A factory responsible for creating the envelopes responsible for handling the event subject to the
	 * translation.
	 */
	@Nullable
	public final TranslateEventFactory build(final TraceProtocolVersion version1, final TraceProtocolVersion version2) {

		IEventTranslator translator = null;
		// EnumSet.range includes both ends in ordinal order, so the break excludes version2
		// itself. Equal versions apply no step and return null. If version1 comes after version2,
		// range throws IllegalArgumentException.
		for (final TraceProtocolVersion version : EnumSet.range(version1, version2)) {
			if (version == version2) {
				break;
			}
			final IEventTranslator translatorForThisVersion = versionMap[version.ordinal()];
			if (translatorForThisVersion == null) {
				continue;
			}
			if (translator == null) {
				translator = translatorForThisVersion;
			} else {
				// In this case we are combining multiple translation steps.
				// Create a composite IEventTranslator
				final IEventTranslator previousTranslator = translator;
				// The composite parses with the oldest step's old factory, builds with the newest
				// step's new factory, and translates in ascending version order.
				translator = new IEventTranslator() {

					@Override
					public IEventFactory getOldFactory() {
						return previousTranslator.getOldFactory();
					}

					@Override
					public IEventFactory getNewFactory() {
						return translatorForThisVersion.getNewFactory();
					}

					@Override
					public RawEvent translate(final RawEvent in) {
						return translatorForThisVersion.translate(previousTranslator.translate(in));
					}
				};
			}
		}
		// Null when no step lies between the versions, so the caller falls back to its default
		// factory.
		return translator == null ? null : new TranslateEventFactory(translator);
	}
}
