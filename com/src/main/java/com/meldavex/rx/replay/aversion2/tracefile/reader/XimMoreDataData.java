package com.meldavex.rx.replay.aversion2.tracefile.reader;

import com.meldavex.rx.replay.aversion2.tracefile.packet.EventPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of recorded XIM event packets.
 */
public class XimMoreDataData {
	/**
	 * The reference is final but the list is mutable; callers add and read packets in place.
	 */
	public final List<EventPacket> ximDataList = new ArrayList<EventPacket>();
}
