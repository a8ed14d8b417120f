/*
 * Names a mutable list type for holding Segment objects.
 */
package com.meldavex.rx.xserver.dix.region;

import java.util.ArrayList;

public class SegmentList extends ArrayList<Segment> {
}
