package com.meldavex.rx.replay.aversion2.tracefile.reader;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion3.tracefile.TraceFileMetadata;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * The purpose of this class is to provide a mechanism to peek at a specific packet surrounded by related packets.
 */
public class SingleRecordReader extends BaseFileReader {

	/**
	 * Array-backed store, giving binary-search lookups instead of linear scans.
	 */
	private final SequenceToRequestMap requestMap = new SequenceToRequestMap(SequenceToRequestMapDataFactoryArrayImpl.INSTANCE);


	public SingleRecordReader(TraceFileMetadata metadata) throws RXException {
		super(metadata);
		readTimestampPacket();
		requestMap.registerConnectionSetupReply(metadata.connectionSetupReply);
	}


	/**
	 * This method reads data from byteOffset and optionally from related data from a position before and after the offset.
	 *
	 * @param byteOffset Read the packet at this file offset.
	 * @param relatedOffset1 Optional relation, which is the byte offset of a packet from which the sequence number can be determined.
	 * @param relatedOffset2 Optional relation, which is the byte offset of a packet from which the sequence number can be determined.
	 * @return The packet at the given offset, or null if none is found.
	 * @throws RXException when something bad happens to the tracefile.
	 */
	@Nullable
	public BasePacket getPacket(long byteOffset, long relatedOffset1, long relatedOffset2) throws RXException {
		BasePacket result;
		// Each call starts empty, so requests gathered for an earlier packet cannot be matched to
		// this one.
		requestMap.clear();

		// A related offset of zero means no relation.
		if (relatedOffset1 != 0) {
			position(relatedOffset1);
			readNextPacket(requestMap);
		}

		// If there is a related offset, pre-read packets so we have the sequence number to help reading the correct packet.
		if (relatedOffset2 != 0) {

			// Before occurrence
			if (relatedOffset2 == -1) {
				// -1 means read every packet from the current position up to byteOffset,
				// registering requests as they pass. A position I/O error stops this pre-read.
				do {
					try {
						if (getPosition() >= byteOffset)
							break;
					} catch (IOException ignore) {
						break;
					}
					readNextPacket(requestMap);
				} while (true);
			}

			// At given occurrence
			else {
				position(relatedOffset2);
				readNextPacket(requestMap);
			}
		}

		// The target is read last, so its sequence number resolves against the requests gathered
		// above.
		position(byteOffset);
		result = readNextPacket(requestMap);

		return result;
	}

}
