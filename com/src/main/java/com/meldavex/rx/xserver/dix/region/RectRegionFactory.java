/*
 * Builds regions backed by RegionImpl, RegionWriterImpl and RegionAppenderImpl. Each overload that
 * takes a Region casts it to RegionImpl, so a region from any other implementation throws
 * ClassCastException. Each builder that takes many rectangles feeds them one by one into a fresh
 * RegionAppenderImpl. It then returns getFinalResult(), which validates the boxes only when they
 * were appended out of order, and empties the appender.
 */
package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.datatypes.RectangleIterator;

import org.jetbrains.annotations.NotNull;

public class RectRegionFactory implements IRegionFactory
{
    public @NotNull RegionWriter createRegionWriter()
    {
        return new RegionWriterImpl();
    }

    public Region createRegion()
    {
        return new RegionImpl();
    }

    public Region createRegion(final Region other)
    {
        return new RegionImpl((RegionImpl)other);
    }

    public RegionWriter createRegionWriter(Region other)
    {
        return new RegionWriterImpl((RegionImpl)other);
    }

    public Region createRegion(final Box extent)
    {
        return new RegionImpl(extent);
    }

    public RegionWriter createRegionWriter(Box extent)
    {
        return new RegionWriterImpl(extent);
    }

    public RegionWriter createRegionWriter(final Iterable<Box> extent)
    {
        RegionAppender result = new RegionAppenderImpl();
        for (Box box : extent) { result.append(new RegionImpl(box)); }
        return result.getFinalResult();
    }

    public RegionWriter createRegionWriter(final RawRECTANGLE[] extent)
    {
        RegionAppender result = new RegionAppenderImpl();
        // Width and height are added to the origin, so a rectangle at (10,5) of size 20×3 gives a
        // box with corners (10,5) and (30,8).
        for (RawRECTANGLE rect : extent) { result.append(new RegionImpl(new Box(rect.x, rect.y, (rect.x + rect.width), (rect.y + rect.height)))); }
        return result.getFinalResult();
    }

	public RegionWriter createRegionWriter(final RectangleIterator iter)
	{
		final RegionAppender result = new RegionAppenderImpl();
		while (iter.isCurrentRectangleValid())
		{

			final Box box = new Box(iter.getX(), iter.getY(), (iter.getX() + iter.getWidth()), (iter.getY() + iter.getHeight()));
			// The Box overload of append is used here, and it wraps the box in a RegionImpl
			// itself.
			result.append(box);
			iter.advanceToNextRectangle();
		}

		return result.getFinalResult();
	}

    public RegionWriter createRegionWriter(final XRectangle[] extent)
    {
        RegionAppender result = new RegionAppenderImpl();
        for (XRectangle rect : extent) { result.append(new RegionImpl(new Box(rect))); }
        return result.getFinalResult();
    }

    public RegionAppender createRegionAppender()
    {
        return new RegionAppenderImpl();
    }

    public RegionAppender createRegionAppender(Region region)
    {
        return new RegionAppenderImpl((RegionImpl)region);
    }

    public @NotNull Region getEmptyRegion()
    {
        // Every caller gets the same shared constant, so the result must not be changed in place.
        return RegionImpl.EMPTY_REGION;
    }

    public RegionWriter intersect(Region reg1, Region reg2)
	{
		// The writer starts from reg1's boxes and is then intersected in place with reg2.
		final RegionWriter r = new RegionWriterImpl((RegionImpl) reg1);
		r.intersect(reg2);

		return r;
	}

    /**
     * Copies reg1 and returns the copy united with reg2.
     *
     * @param reg1 first region
     * @param reg2 second region
     */
    public @NotNull RegionWriter union(Region reg1, Region reg2)
	{
        // Same pattern as intersect, with union applied to the writer seeded from reg1.
        RegionWriter r = new RegionWriterImpl((RegionImpl)reg1);
		r.union(reg2);
		return r;
	}
}
