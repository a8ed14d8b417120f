/*
 * Holds a picture of one constant color: the constructor fixes repeat to Regular, keeps the
 * client's color and caches both the asColor result and an un-multiplied form of it. Later
 * requests to change repeat, transform or filter are refused with false, and the solid-color
 * queries answer from the cached colors without using the tracker.
 */
package com.meldavex.rx.xserver.extensions.render.structures.picture;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.extensions.render.filter.RenderFilterBase;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.Repeat;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class PictureForSolidFill extends BasePictureNonDrawable
{
	/*** private members ***/

	/** original X value of the color the client gave us */
	@NotNull private final RawCOLOR xColor;

	/** cached value of the java color asColor() */
	@NotNull private final Color multipliedColor;

	/** cached value of the un-multiplied java color */
	@NotNull private final Color unmultipliedColor;

	/*** constructor / initializer ***/

	public PictureForSolidFill(PictureID xid, IPictFormInfo format, @NotNull RawCOLOR xColor)
	{
		super(xid, format);
		// Calls the base method directly because this class's own changeRepeat override refuses
		// every change; nowhere else in this class is the repeat set.
		super.changeRepeat(Repeat.Regular);

		this.xColor = xColor;
		multipliedColor = xColor.asColor();
		// Derived once from the asColor result, so both cached colors stay consistent with xColor
		// for the object's life.
		unmultipliedColor = getUnmultipliedColor(multipliedColor);
	}

	public RawCOLOR getXColor()
	{
		return xColor;
	}

	/*** base class methods ***/

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if ((obj == null) || (getClass() != obj.getClass()))
		{
			return false;
		}
		if (!super.equals(obj))
		{
			return false;
		}

		PictureForSolidFill that = (PictureForSolidFill)obj;

		return multipliedColor.equals(that.multipliedColor)
					  && unmultipliedColor.equals(that.unmultipliedColor)
					  && xColor.equals(that.xColor);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + xColor.hashCode();
		result = 31 * result + multipliedColor.hashCode();
		result = 31 * result + unmultipliedColor.hashCode();
		return result;
	}

	/**
	 * Returning false reports the change as not applied, so the repeat stays Regular.
	 */
	@Override
	public boolean changeRepeat(Repeat value)
	{
		return false;
	}

	@Override
	public boolean changeTransform(PictureTransform value)
	{
		return false;
	}

	@Override
	public boolean changeFilter(RenderFilterBase pFilter, RawFIXED[] pFilterData)
	{
		return false;
	}

	@Override
	public final boolean isSolidColor()
	{
		return true;
	}

	@Override
	public boolean isSolidColorOpaqueBlack(LockedSurfaceTracker tracker)
	{
		// Color.equals compares the packed RGBA value, so only fully opaque black matches; any
		// lower alpha returns false.
		return Color.black.equals(unmultipliedColor);
	}

	@Override
	public Color getSolidColor(LockedSurfaceTracker tracker, boolean asPremultipliedAlpha)
	{
		// The flag only picks one of the two cached colors; no conversion happens per call.
		return asPremultipliedAlpha ? multipliedColor : unmultipliedColor;
	}
}
