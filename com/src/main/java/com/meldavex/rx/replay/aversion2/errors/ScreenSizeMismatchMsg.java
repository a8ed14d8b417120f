/*
 * Builds a message listing how each screen in a trace maps onto a screen during playback, together
 * with both sizes. The constructor renders the whole list to text once, using an entry template
 * from the replay resource bundle, and keeps only that text. The message parameter, equals and
 * hashCode all use that single string. ScreenMap holds one pairing and can report whether its two
 * sizes differ.
 */
package com.meldavex.rx.replay.aversion2.errors;

import com.meldavex.rx.launcher.ResourceUtils;

import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

public class ScreenSizeMismatchMsg extends ReplayMsg {
	private static final String MSG_KEY = "MSG_ScreenSizeMismatch";
	private static final String ENTRY_KEY = "MSG_ScreenSizeEntry";
	@NotNull
	private final String screenMapText;



	public ScreenSizeMismatchMsg(List<ScreenMap> screenMap) {
		screenMapText = convertToText(screenMap);
	}

	private static String convertToText(List<ScreenMap> screenMap) {
		// Loaded on every call, from the same bundle ReplayError names, written here with dots
		// instead of slashes.
		ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.replay.aversion2.view.ReplayV2");

		String entryTemplate = resources.getString(ENTRY_KEY);

		StringBuilder builder = new StringBuilder();

		// Entries are appended with no separator, so any line break has to come from the template
		// itself. An empty list yields an empty string.
		for (ScreenMap map : screenMap) {

			// Each number is turned into a string first so MessageFormat does not apply locale
			// grouping. For example, width 1920 is inserted as 1920 rather than 1,920.
			builder.append(
					MessageFormat.format(ResourceUtils.forMessageFormat(entryTemplate),
							Integer.toString(map.traceScreenNbr),
							Integer.toString(map.traceScreenSize.width),
							Integer.toString(map.traceScreenSize.height),
							Integer.toString(map.playbackScreenNbr),
							Integer.toString(map.playbackScreenSize.width),
							Integer.toString(map.playbackScreenSize.height)
					)
			);

		}
		return builder.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		ScreenSizeMismatchMsg that = (ScreenSizeMismatchMsg) obj;

		if (!screenMapText.equals(that.screenMapText)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + screenMapText.hashCode();
		return result;
	}

	@Override
	protected Object[] getParameters() {
		return new Object[]{screenMapText};
	}

	@Override
	protected String getResourceKey() {
		return MSG_KEY;
	}


	/**
	 * One trace-to-playback screen pairing; the numbers and sizes are stored as given.
	 */
	public static class ScreenMap {

		public final int traceScreenNbr;
		public final Dimension traceScreenSize;
		public final int playbackScreenNbr;
		public final Dimension playbackScreenSize;

		public ScreenMap(int traceScreenNbr,
		                 Dimension traceScreenSize,
		                 int playbackScreenNbr,
		                 Dimension playbackScreenSize) {
			this.traceScreenNbr = traceScreenNbr;
			this.traceScreenSize = traceScreenSize;
			this.playbackScreenNbr = playbackScreenNbr;
			this.playbackScreenSize = playbackScreenSize;
		}

		/**
		 * Compares only sizes, not screen numbers, so 1920x1080 against 1920x1080 counts as the
		 * same even on different screens.
		 */
		public boolean isSizeDifferent() {
			return !traceScreenSize.equals(playbackScreenSize);
		}
	}
}
