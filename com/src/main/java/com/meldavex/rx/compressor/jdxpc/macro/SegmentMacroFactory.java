/*
 * Builds candidate macros from one pattern per coordinate sequence; fewer than two segments yields
 * an empty list. When all four patterns exist, it returns two macros. The second also gets the
 * first segment's to-minus-from offsets, for example 3 and 4 for (1,2)-(4,6).
 */
package com.meldavex.rx.compressor.jdxpc.macro;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;

import java.util.LinkedList;
import java.util.List;

public class SegmentMacroFactory  {

    public List<SegmentMacro> generateSegmentMacros(RawSEGMENT[] segments) {
        List<SegmentMacro> result = new LinkedList<SegmentMacro>();
        if (segments.length <= 1) {
            return result;
        }

        ValuePatternFactory vpf = new ValuePatternFactory();

        ValuePattern x1 = vpf.generateOptimalValuePattern(new X1SegmentValueIterator(segments));
        ValuePattern y1 = vpf.generateOptimalValuePattern(new Y1SegmentValueIterator(segments));
        ValuePattern x2 = vpf.generateOptimalValuePattern(new X2SegmentValueIterator(segments));
        ValuePattern y2 = vpf.generateOptimalValuePattern(new Y2SegmentValueIterator(segments));

        if (x1 != null && y1 != null && x2 != null && y2 != null) {
            result.add(new PatternSegmentMacro(x1, y1, x2, y2, false, false, 0, 0));
            result.add(new PatternSegmentMacro(x1, y1, x2, y2, true, true, segments[0].to.x - segments[0].from.x,
                    segments[0].to.y - segments[0].from.y));
        }

        return result;
    }
}
