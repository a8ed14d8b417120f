/*
 * Builds regions as BitSetRegion objects, one class serving as both Region and RegionWriter.
 * Single-box and copy requests go straight to a BitSetRegion constructor. Multi-rectangle inputs
 * are fed box by box into a BitSetRegionAppender, whose final result is returned. Copy-based calls
 * cast their source to BitSetRegion, so a region of another implementation throws
 * ClassCastException.
 */
package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.dix.region.bitset.BitSetRegion;
import com.meldavex.rx.xserver.dix.region.bitset.BitSetRegionAppender;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.datatypes.RectangleIterator;

import org.jetbrains.annotations.NotNull;

public class BitSetRegionFactory implements IRegionFactory {

    @Override @NotNull
    public RegionWriter createRegionWriter() {
        return new BitSetRegion();
    }

    @Override
    public Region createRegion() {
        return new BitSetRegion();
    }

    @Override
    public Region createRegion(Region source) {
        return new BitSetRegion((BitSetRegion)source);
    }

    @Override
    public RegionWriter createRegionWriter(Region source) {
        return new BitSetRegion((BitSetRegion)source);
    }

    @Override
    public Region createRegion(Box box) {
        return new BitSetRegion(box);
    }

    @Override
    public RegionWriter createRegionWriter(Box box) {
        return new BitSetRegion(box);
    }

    @Override
    public RegionWriter createRegionWriter(Iterable<Box> boxIterator) {
        // An empty iterable yields whatever the appender returns with nothing appended.
        BitSetRegionAppender appender = new BitSetRegionAppender();
        for (Box box : boxIterator)
            appender.append(new BitSetRegion(box));
        return appender.getFinalResult();
    }

    @Override
    public RegionWriter createRegionWriter(RawRECTANGLE[] rects) {
        BitSetRegionAppender appender = new BitSetRegionAppender();
        for (RawRECTANGLE rect : rects)
            appender.append(new BitSetRegion(new Box(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height)));
        return appender.getFinalResult();
    }

    @Override
    public RegionWriter createRegionWriter(RectangleIterator iterator) {
        BitSetRegionAppender appender = new BitSetRegionAppender();
        while (iterator.isCurrentRectangleValid()) {
            // Appends the Box itself rather than wrapping it in a BitSetRegion as the other loops
            // do; stops once the iterator's current rectangle is no longer valid.
            appender.append(new Box(iterator.getX(), iterator.getY(), iterator.getX() + iterator.getWidth(), iterator.getY() + iterator.getHeight()));
            iterator.advanceToNextRectangle();
        }
        return appender.getFinalResult();
    }

    @Override
    public RegionWriter createRegionWriter(XRectangle[] rects) {
        BitSetRegionAppender appender = new BitSetRegionAppender();
        for (XRectangle rect : rects)
            appender.append(new BitSetRegion(new Box(rect)));
        return appender.getFinalResult();
    }

    @Override
    public RegionAppender createRegionAppender() {
        return new BitSetRegionAppender();
    }

    @Override
    public RegionAppender createRegionAppender(Region region) {
        return new BitSetRegionAppender(region);
    }

    /**
     * A new instance on every call, not a shared empty region.
     */
    @Override @NotNull
    public Region getEmptyRegion() {
        return new BitSetRegion();
    }

    /**
     * Builds a new BitSetRegion from reg1, applies the operation to it and returns it; reg1 must
     * be a BitSetRegion.
     */
    public RegionWriter intersect(Region reg1, Region reg2) {
        RegionWriter r = new BitSetRegion((BitSetRegion)reg1);
        r.intersect(reg2);
        return r;
    }

    @NotNull
    public RegionWriter union(Region reg1, Region reg2) {
        RegionWriter r = new BitSetRegion((BitSetRegion)reg1);
        r.union(reg2);
        return r;
    }
}
