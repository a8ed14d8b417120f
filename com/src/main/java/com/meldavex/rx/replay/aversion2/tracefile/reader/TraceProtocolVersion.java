package com.meldavex.rx.replay.aversion2.tracefile.reader;

import com.meldavex.rx.xserver.protocol.Enumerations;

/**
 * The protocol version of a trace cannot always be read directly from the tracefile.  We use trace version info,
 * environment values and file dates to determine the protocol version.  This version is not necessarily
 * the real protocol version, just best guess.
 * <p/>
 * Each constant is named V_major_minor[_build]; the components are parsed from the name.
 */
public enum TraceProtocolVersion {
	/**
	 * Keep constants in ascending version order. getLatestVersion takes the last one, and callers
	 * compare ordinals.
	 */
	V_1_0,
	V_1_1,
	V_1_2,
	V_1_2_A,
	V_2_0_0,
	V_2_1_210,
	V_2_1_241,
	V_2_1_247,
	V_3_0_4,
	V_3_0_131,
	V_3_0_169,
	V_4_0_189,
	V_5_0_204,
	V_5_0_208,
	V_5_0_503,
	V_5_1_188,
	V_5_1_537,
	V_5_1_538,
	V_17_0_4161,
	;

	private final int major;
	private final int minor;
	private final int build;


	/**
	 * Parsed from the constant name, e.g. V_5_1_538 gives 5, 1, 538. Below major 2 the name has no
	 * build part and build is 0. From major 2 onward a build part is required.
	 */
	TraceProtocolVersion() {
		String[] components = this.toString().split("_");
		major = Integer.parseInt(components[1]);
		minor = Integer.parseInt(components[2]);
		build = major >= 2 ? Integer.parseInt(components[3]) : 0;
	}


	public int getMajor() {
		return major;
	}


	public int getMinor() {
		return minor;
	}


	public int getBuild() {
		return build;
	}


	public static TraceProtocolVersion getLatestVersion() {
		TraceProtocolVersion[] values = TraceProtocolVersion.values();
		return values[values.length - 1];
	}


	/**
	 * Gives the protocol version that precedes the given one.
	 *
	 * @param newVersion new (extended) protocol version.
	 * @return ordinal value of the protocol version just before newVersion.
	 */
	public static int forTranslationTo(TraceProtocolVersion newVersion) {

		TraceProtocolVersion result = Enumerations.verifyEnum(TraceProtocolVersion.class, newVersion.ordinal() - 1);

		// A null result means newVersion is the first constant, which has no predecessor.
		if (result == null) {
			throw new IllegalArgumentException("You cannot translate *to* the first protocol version: " + newVersion);
		}

		return result.ordinal();
	}

}
