/*
 * Reads the start of a trace file to work out how the rest must be parsed. The constructor reads
 * the timestamp packet, checks the first packet's bytes for the 64-bit layout and applies that
 * flag, then scans the leading header packets. Program name, program version, and build or
 * pseudo-version records decide the TraceProtocolVersion and whether the trace is RXA. Timing
 * resolution and the trace's wall-clock start come from the header and the chosen version.
 */
package com.meldavex.rx.replay.aversion2.tracefile.reader;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.tracefile.TraceFileOpener;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.EnvironmentValuePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.RegistryNameValuePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.TimestampPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.PacketHeader;
import com.meldavex.rx.replay.oldprotocol.PseudoRequestTraceVersion;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.trace.EnvironmentValueType;
import com.meldavex.rx.xserver.trace.TraceBuildProperties;
import com.meldavex.rx.xserver.trace.TracePacketType;
import com.meldavex.rx.xserver.trace.TraceVersion;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TraceVersionReader extends BaseFileReader {

	/**
	 * Passed to the header and packet reads during detection, where no request map is kept.
	 */
	private static final SequenceToRequestMap NO_REQUEST_MAP = null;

	/**
	 * Mutable result holder; its defaults, V_1_0 and RXA, remain when no packet changes them.
	 */
	private static class DetectResults {
		protected TraceProtocolVersion protoVersion = TraceProtocolVersion.V_1_0;
		protected boolean isRXA = true;

		protected DetectResults() {
		}
	}


	public final TraceVersion traceVersion;
	public final TraceProtocolVersion protocolVersion;
	public final boolean isRXATrace;
	public final boolean isMicrosecondTiming;
	public final long systemTimeMillisUTC;


	public TraceVersionReader(TraceFileOpener fileOpener) throws RXException {
		super(fileOpener);
		TimestampPacket packet = readTimestampPacket();
		traceVersion = packet.traceVersion;

		// The 64-bit flag is applied before detectProtocolVersion reads any further packets.
		fileOpener.setRX64BitTrace(detectX64Trace());
		reader.updateRX64BitTrace();

		DetectResults results = detectProtocolVersion();
		protocolVersion = results.protoVersion;
		isRXATrace = results.isRXA;

		// The ordinal comparison works because the enum constants are declared from oldest to
		// newest.
		isMicrosecondTiming = packet.getHeader().isOldRXAHeader() || protocolVersion.ordinal() >= TraceProtocolVersion.V_2_1_210.ordinal();
		// Old RXA headers use the file's last-modified time; other headers convert their timestamp
		// from seconds to milliseconds.
		systemTimeMillisUTC = packet.getHeader().isOldRXAHeader() ? new File(fileName).lastModified() : TimestampPacket.secondsToMillis(packet.header.getTimestamp());
	}


	private boolean detectX64Trace() {
		// The first tracefile entry should be an environment value packet.  In a 64 bit trace, the bytes at
		// offsets 21 to 23 of that packet read "n X".  We'll have to get more sophisticated if we find issues,
		// but lets just try to conserve code at this point.

		XByteBuffer buffer = input.need(24);

		// A null buffer, meaning fewer than 24 bytes were available, counts as not 64-bit. All
		// offsets are taken from buffer.position().
		return buffer != null && buffer.getCARD8(buffer.position()) == 0 && buffer.getCARD8(buffer.position() + 1) == TracePacketType.EnvValuePacket.ordinal() && buffer.getCARD8(buffer.position() + 21) == 'n' && buffer.getCARD8(buffer.position() + 22) == ' ' && buffer.getCARD8(buffer.position() + 23) == 'X';
	}


	private DetectResults detectProtocolVersion() {
		long fileDate = new File(fileOpener.getFileName()).lastModified();

		DetectResults results = new DetectResults();
		boolean isMeldavexServer = false;

		try {
			while (true) {

				BasePacket packet;
				PacketHeader header = readNextHeader(NO_REQUEST_MAP);

				// Detection stops at the first non-header packet or at a null header. An
				// RXException also ends the loop and keeps whatever has been found so far.
				if (header == null || !header.isHeaderPacket()) {
					break;
				}

				if (header.getType() == TracePacketType.EnvValuePacket) {
					packet = readNextPacket(NO_REQUEST_MAP);
					EnvironmentValuePacket envValuePacket = (EnvironmentValuePacket)packet;

					assert envValuePacket != null;

					// ProgramVersion is judged against the flag set by an earlier ProgramName
					// packet. A version seen before the matching name, or a version of two
					// characters or fewer, marks the trace as not RXA.
					if (envValuePacket.environmentValueType == EnvironmentValueType.ProgramName) {
						if (envValuePacket.value.equals("Meldavex Corporation")) {
							isMeldavexServer = true;
						}
					} else if (envValuePacket.environmentValueType == EnvironmentValueType.ProgramVersion) {
						if (envValuePacket.value.length() <= 2 || !isMeldavexServer) {
							results.isRXA = false;
						}
					}
				} else if (header.getType() == TracePacketType.RegistryNameValue) {
					packet = readNextPacket(NO_REQUEST_MAP);
					RegistryNameValuePacket registryPacket = (RegistryNameValuePacket)packet;

					assert registryPacket != null;

					// Every matching registry packet overwrites protoVersion, so the last one read
					// decides.
					if (registryPacket.pair instanceof TraceBuildProperties) {
						TraceBuildProperties buildProp = (TraceBuildProperties)registryPacket.pair;
						int major = buildProp.getMajorValue();
						int minor = buildProp.getMinorValue();
						int build = buildProp.getBuildValue();

						// Known 4.1, 4.2 and 5.0 build ranges are remapped to builds that line up
						// with the version table; other values pass through unchanged.
						if (major == 4 && minor == 1) {
							if (build <= 61) {
								major = 5;
								minor = 0;
								build = 252;
							} else {
								major = 5;
								minor = 1;
								build = 188;
							}
						} else if (major == 4 && minor == 2) {
							if (build <= 183) {
								major = 5;
								minor = 0;
								build = 384;
							} else {
								major = 5;
								minor = 1;
								build = 188;
							}
						} else if (major == 5 && minor == 0) {
							if (build <= 920) {
								major = 5;
								minor = 0;
								build = 861;
							} else if (build <= 986) {
								major = 5;
								minor = 1;
								build = 188;
							} else {
								major = 5;
								minor = 1;
								build = 537;
							}
						}

						// Assume v2.0.0 as the protocol.  We'll see below if we change that.
						results.protoVersion = TraceProtocolVersion.V_2_0_0;

						TraceProtocolVersion[] values = TraceProtocolVersion.values();
						// Scans from newest to oldest among versions with major 2 and up, and
						// takes the first one not newer than (major, minor, build). Example: 5.0
						// build 950 becomes 5.1.188, so V_17_0_4161, V_5_1_538 and V_5_1_537 are
						// skipped and V_5_1_188 is chosen. If no version qualifies, V_2_0_0 stays.
						for (int i = values.length - 1; i >= 0 && values[i].getMajor() >= 2; --i) {
							TraceProtocolVersion value = values[i];
							if (major > value.getMajor()) {
								results.protoVersion = value;
								break;
							} else if (major >= value.getMajor()) {
								if (minor > value.getMinor()) {
									results.protoVersion = value;
									break;
								} else if (minor >= value.getMinor() && build >= value.getBuild()) {
									results.protoVersion = value;
									break;
								}
							}
						}
					} else if (registryPacket.pair instanceof PseudoRequestTraceVersion) {
						PseudoRequestTraceVersion pseudoVersion = (PseudoRequestTraceVersion)registryPacket.pair;
						int version = pseudoVersion.getVersion();

						// Older traces carry a pseudo-request version instead. A value of 102 or
						// more is split between V_1_2 and V_1_2_A by the file's last-modified
						// time, 101 gives V_1_1, and lower values leave the result unchanged.
						if (version >= 102) {
							if (fileDate >= DATE_OF_V102A)
								results.protoVersion = TraceProtocolVersion.V_1_2_A;
							else
								results.protoVersion = TraceProtocolVersion.V_1_2;
						} else if (version >= 101) {
							results.protoVersion = TraceProtocolVersion.V_1_1;
						}
					}
				}
			}
		} catch (RXException ignored) {
		}
		return results;
	}


	/**
	 * Cutoff compared with the file's last-modified time. It is built from a cleared GMT calendar,
	 * so it is an exact midnight whatever the default time zone.
	 */
	private static final long DATE_OF_V102A;

	static {
		GregorianCalendar temp = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		temp.clear();
		temp.set(2008, 8, 8, 0, 0, 0);
		DATE_OF_V102A = temp.getTimeInMillis();
	}

}
