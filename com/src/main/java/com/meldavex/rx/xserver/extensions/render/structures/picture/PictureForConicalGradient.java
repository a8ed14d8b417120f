/*
 * Holds a conical gradient picture built from a client request: the constructor converts the
 * fixed-point center, angle, stops and colors once, and getPaint turns that stored state into a
 * new ConicalGradientPaint on each call, offset by the caller's translation. Equality and hashing
 * cover the base picture state plus every converted field, so two pictures built from the same
 * request data compare equal.
 */
package com.meldavex.rx.xserver.extensions.render.structures.picture;

import com.meldavex.java.awt.MultipleGradientPaint;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateConicalGradientRequest;
import com.meldavex.rx.xserver.extensions.render.gradients.ConicalGradientPaint;
import com.meldavex.rx.xserver.extensions.render.request.helper.StopData;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.Repeat;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class PictureForConicalGradient extends BasePictureGradient
{
	/*** members ***/

	@NotNull private final Point2D.Float center;
	private final float angle;
	private final float[] stops;
	private final Color[] colors;  //normal colors, rgba

	/*** constructor / initializer ***/

	public PictureForConicalGradient(PictureID xid, IPictFormInfo format,
					   @NotNull RawRenderCreateConicalGradientRequest raw,
					   StopData stopData)
	{
		super(xid, format);

		// The stored center stays as the request gave it; the caller's translation and the
		// half-pixel shift are only applied in getPaint.
		center = new Point2D.Float(
				raw.center.x.getFloat(), raw.center.y.getFloat());
		// The angle is kept divided by pi; getPaint passes this scaled value unchanged to
		// ConicalGradientPaint, and equals and hashCode compare the scaled value.
		angle = (float)(raw.angle.getFloat() / Math.PI);

		stops = RawFIXED.toFloats(stopData.stops);
		colors = RawCOLOR.toColors(stopData.colors);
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

		PictureForConicalGradient that = (PictureForConicalGradient)obj;

		if (!center.equals(that.center))
		{
			return false;
		}
		if (Float.compare(angle, that.angle) != 0)
		{
			return false;
		}
		if (!Arrays.equals(colors, that.colors))
		{
			return false;
		}
		return Arrays.equals(stops, that.stops);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + center.hashCode();
		// -0.0f compares equal to +0.0f here, so both hash to 0; other values use their raw bits,
		// so values equal under Float.compare in equals always hash alike.
		result = 31 * result + ((angle != +0.0f) ? Float.floatToIntBits(angle) : 0);
		result = 31 * result + Arrays.hashCode(stops);
		result = 31 * result + Arrays.hashCode(colors);
		return result;
	}

	@Override
	@NotNull
	public Paint getPaint(@NotNull Point translation, boolean premultiply)
	{
		// Shift by half a pixel.
		Point2D.Float myCenter = new Point2D.Float(
						center.x + translation.x + (-0.5f),
						center.y + translation.y + (-0.5f));
		// The boolean is true only for Repeat.None and travels beside the cycle method; a new
		// identity transform is supplied on every call.
		return new ConicalGradientPaint(
				myCenter, angle, stops,
				premultiplyColors(colors, premultiply),
				myConvertRepeatToCycleMethod(), getRepeat() == Repeat.None,
				new AffineTransform());
	}

	/*** helper methods ***/

	@NotNull
	private MultipleGradientPaint.CycleMethod myConvertRepeatToCycleMethod()
	{
		MultipleGradientPaint.CycleMethod result;
		switch (getRepeat())
		{
			case None:
			// Every repeat value other than Regular and Reflect, Pad included, falls back to
			// NO_CYCLE.
			default:
				result = MultipleGradientPaint.CycleMethod.NO_CYCLE;
				break;

			case Regular:
				result = MultipleGradientPaint.CycleMethod.REPEAT;
				break;

			case Reflect:
				result = MultipleGradientPaint.CycleMethod.REFLECT;
				break;
		}
		return result;
	}
}
