package com.meldavex.rx.replay.oldprotocol;

import com.meldavex.rx.xserver.trace.TraceNameValuePair;

import org.jetbrains.annotations.NotNull;

/**
 * Trace name-value pair for storing the version of the pseudo-request extension in the contents of a trace file.
 */
public class PseudoRequestTraceVersion extends TraceNameValuePair {

	@NotNull
	public static final String NAME = "PseudoRequestsExtensionVersion";

    public static final TraceNameValuePair instance = new PseudoRequestTraceVersion();

	// Versions of the pseudo-request protocol extension,
	// represented as integers computed as (major * 100 + minor).
	public static final int MAJOR1_MINOR1 = 101;
	public static final int MAJOR1_MINOR2 = 102;

	private static final int MAJOR_SHIFT = 100;

	private PseudoRequestTraceVersion() {
		// The default value "1.2" gives getVersion() 1 * 100 + 2 = 102, which equals
		// MAJOR1_MINOR2.
		this("" + 1 + '.' + 2); // This is the default pseudo-request version to use
	}

	public PseudoRequestTraceVersion(String value) {
		super(NAME, value);
	}

	/**
	 * @return The version as an integer equal to major * 100 + minor
	 */
	public int getVersion() {

		// The value must be "major.minor" in decimal. The dot is escaped because split takes a
		// regex. A value with no dot throws ArrayIndexOutOfBoundsException, and non-numeric parts
		// throw NumberFormatException. A minor of 100 or more would overlap the next major.
		final String[] values = getValue().split("\\.");
		int major = Integer.parseInt(values[0]);
		int minor = Integer.parseInt(values[1]);
		return major * MAJOR_SHIFT + minor;
	}
}
