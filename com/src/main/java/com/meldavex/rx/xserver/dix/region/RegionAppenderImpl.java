package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import org.jetbrains.annotations.NotNull;

class RegionAppenderImpl extends RegionWriterImpl implements RegionAppender
{
    /**
     * Set once appended boxes are no longer in band order. The list is normalized only when the
     * result is taken.
     */
    private boolean broken = false;

    /** Creates an empty region Writer. */
    RegionAppenderImpl()
    {}

    /** Initializes a region Appender with the specified initial region. */
    RegionAppenderImpl(RegionImpl startingRegion)
    {
        super(startingRegion);
    }

    protected final boolean isBroken()
    {
        return broken;
    }

    protected final void setBroken(boolean broken)
    {
        this.broken = broken;
    }

    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * broken is part of equality, so two appenders holding the same boxes but differing in order
     * state are not equal.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RegionAppenderImpl that = (RegionAppenderImpl)o;

        return broken == that.broken;

    }

    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (broken ? 1 : 0);
        return result;
    }

    public RegionAppender append(final Box box)
	{
        return append(new RegionImpl(box));
	}

    /**
     * This isn't the same as the mi equivalent, but it will be at the end of the operation.
     *
     * miRegionAppend
     */
    public RegionAppenderImpl append(final Region region)
	{
        final RegionImpl impl = (RegionImpl)region;
        // Nothing is held yet, and the new region is empty or a single box held in its extents, so
        // its extents become the whole region.
        if (extents.isEmpty() && hasNoRects() && impl.hasNoRects())
        {
            reset(impl.extents);
        }
		else if (impl.isNotEmpty())
		{
			boolean prepended = false;
			final int originalNumRects = getNumRects();

            allocateRectsIfNone(Math.max(impl.getNumRects(), 16));

            if (originalNumRects == 0)
			{
				// the whole thing is appended
				this.extents = new BoxWriter(impl.extents);
                assert rects != null;                           //suppress warning
				this.rects.clear();
				broken = false;
			}
			else if (!broken)
			{
				/* we're hosed if previous rect is below new, and unordered in x */
				if (impl.getFirst().isBelowOrRightOf(getBox(originalNumRects - 1)))
				{
					extents.extend(impl.extents);
				}
				else if (getFirst().isBelowOrRightOf(impl.getBox(impl.getNumRects() - 1)))
				{
					prepended = true;
					extents.extend(impl.extents);
				}
				else
				{
					// Neither order holds. Extents are left as they are and rebuilt when the
					// region is validated.
					broken = true;
				}
			}

            assert rects != null;                               //suppress warning
			final int index = prepended ? 0 : rects.size();
            if (impl.hasNoRects())
            {
                // A single-box region holds its box only in extents, so that box is inserted
                // itself.
                rects.add(index, impl.extents);
            }
            else
            {
                assert impl.rects != null;                      //suppress warning
                rects.addAll(index, impl.rects);
            }

        }

		return this;
	}

	/**
	 * Returns the final result of Region appends as a copy made by {@link #getResult()}.  This RegionAppender
     * is now effectively empty as its state is reset.
	 *
	 * @return the final result
	 */
	@Override
	public @NotNull RegionWriter getFinalResult()
	{
		// getResult validates a broken region first. The state is reset only after the result has
		// been built from it.
		final RegionWriter result = (RegionWriter) getResult();
		reset();
		return result;
	}

	/**
	 * Constructs the final Region from individual appended Regions.  This method returns a new RegionWriter copying this region.
	 *
	 * @return a copy of the appended region
	 */
	public Region getResult()
	{
		// clean up the region if not consolidated
		if (broken)
		{
			validateRegion();
		}

		return new RegionWriterImpl(this);
	}

	public Boolean validateRegion()
	{
		boolean overlap = false;

		if (!this.hasNoRects())
		{
            assert rects != null;                       //suppress warning
			final int numRects = rects.size();
			if (numRects != 0)
			{
				if (numRects == 1)
				{
					// A single box is stored as extents alone, the single-box form.
					reset(rects.get(0));
				}
				else
				{
					// The condensor merges the boxes into banded form and reports whether any of
					// them overlapped.
					final BoxCondensorBase condensor = getCondensor();

					overlap = condensor.isOverlap();

					rects = condensor.getResultRects();

	                if (hasRects())
	                {
	                    setExtents();
	                }
					else
					{
						// Condensing can leave no rect list, and the region is then the
						// condensor's extents alone.
						reset(condensor.getResultExtents());
					}
				}
			}
		}

		// Cleared in every case, so later appends run the order checks again.
		broken = false;


        assert(isValidRegion());
		return overlap;
	}

	/**
	 * Overridable so a subclass can supply another condensor.
	 */
	protected BoxCondensorBase getCondensor()
	{
		return new BoxCondensor(this.rects);
	}

	/**
	 * Reset the region state to empty this region Any function that will put this region
	 * back into a known state must invoke this method or its derivatives.
	 */
	@Override
	public void reset()
	{
		super.reset();
		broken = false;
	}
}
