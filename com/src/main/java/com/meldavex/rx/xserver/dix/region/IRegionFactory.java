/*
 * Declares how region objects are built: plain Regions, RegionWriters and RegionAppenders that
 * gather boxes one at a time. They can be built from nothing, from another region, from a single
 * box, from an iterable of boxes, from rectangle arrays or from a rectangle iterator.
 * getEmptyRegion supplies one shared empty region.
 */
package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.datatypes.RectangleIterator;

import org.jetbrains.annotations.NotNull;

public interface IRegionFactory
{
    public abstract RegionWriter createRegionWriter();

    public abstract Region createRegion();

    public abstract Region createRegion(Region region);

    public abstract RegionWriter createRegionWriter(Region region);

    public abstract Region createRegion(final Box box);

    public abstract RegionWriter createRegionWriter(Box box);

    public abstract RegionWriter createRegionWriter(Iterable<Box> boxes);

    public abstract RegionWriter createRegionWriter(final RawRECTANGLE[] boxes);

    public abstract RegionWriter createRegionWriter(XRectangle[] boxes);

	/**
	 * The iterator is read up to its first invalid rectangle, so it is spent once the writer has
	 * been built.
	 */
	public abstract RegionWriter createRegionWriter(RectangleIterator iter);
	public abstract RegionAppender createRegionAppender();

    public abstract RegionAppender createRegionAppender(Region region);

    /**
     * @return an empty REgion.  This REgion must not be exposed as a mutable object, and should be created only once.
     */
    public abstract @NotNull Region getEmptyRegion();
}
