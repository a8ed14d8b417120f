package com.meldavex.rx.replay.oldprotocol.translation;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TranslateRequestFactoryBuilder {

	/**
	 * One slot per TraceProtocolVersion ordinal. A translator stored at a version runs for any
	 * playback that starts at or below it and targets a later version. Null slots are skipped.
	 */
	@NotNull
	protected final IRequestTranslator[] versionMap = new IRequestTranslator[EnumSet.allOf(TraceProtocolVersion.class).size()];

	protected TranslateRequestFactoryBuilder() {}

	/**
	 * Construct a factory that provides translators to convert a request intended for a server at one version to a
	 * newer server version.
	 *
	 * @param version1 The version of the server expected for the trace request
	 * @param version2 The version of the server that will handle the request in playback.
	 *
	 * @return A factory responsible for creating the envelopes responsible for handling the request subject to the
	 * translation.
	 */
	@Nullable
	public final TranslateRequestFactory build(final TraceProtocolVersion version1, final TraceProtocolVersion version2) {

		IRequestTranslator translator = null;
		// The range is inclusive and ordered by ordinal, and the break leaves out version2. Equal
		// versions yield null. A version1 after version2 makes EnumSet.range throw
		// IllegalArgumentException.
		for (final TraceProtocolVersion version : EnumSet.range(version1, version2)) {
			if (version == version2) {
				break;
			}
			final IRequestTranslator translatorForThisVersion = versionMap[version.ordinal()];
			if (translatorForThisVersion == null) {
				continue;
			}
			if (translator == null) {
				translator = translatorForThisVersion;
			} else {
				// In this case we are combining multiple translation steps.
				// Create a composite IRequestTranslator
				final IRequestTranslator previousTranslator = translator;
				// The chained translator keeps the first step's old factory for parsing and the
				// last step's new factory for output, and applies the steps oldest first.
				translator = new IRequestTranslator() {

					@Override
					public IRequestFactory getOldFactory() {
						return previousTranslator.getOldFactory();
					}

					@Override
					public IRequestFactory getNewFactory() {
						return translatorForThisVersion.getNewFactory();
					}

					@Override
					public RawRequest translate(final RawRequest in) {
						return translatorForThisVersion.translate(previousTranslator.translate(in));
					}
				};
			}
		}
		// Null when nothing needs translating, which signals the caller to use its normal factory.
		return translator == null ? null : new TranslateRequestFactory(translator);
	}
}
