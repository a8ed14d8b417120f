package com.meldavex.rx.xserver.extensions.render.request.helper;

import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.structures.Trapezoid;

import org.jetbrains.annotations.NotNull;

/**
 * CompositeRequestViaMasks implementation for the Composite code when the composite is based on one or more
 * trapezoids.
 *
 * This class iterates over the trapezoids as a series of masks, each derived specific to one trapezoid.
 */
public class CompositeRequestViaMasksTrapezoid extends CompositeRequestViaMasks
{
	@NotNull
	private final CompositeEditTrapezoid trapezoidEditor;

	public CompositeRequestViaMasksTrapezoid(@NotNull CompositeEditTrapezoid trapezoidEditor)
	{
		super(trapezoidEditor);
		this.trapezoidEditor = trapezoidEditor;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		CompositeRequestViaMasksTrapezoid that = (CompositeRequestViaMasksTrapezoid) obj;

		// Equality includes the editor, matching hashCode, so requests over different trapezoid
		// sets never compare equal.
		return trapezoidEditor.equals(that.trapezoidEditor);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + trapezoidEditor.hashCode();
		return result;
	}

	@Override
	protected int getInitialDestX()
	{
		// Reads the first trapezoid, so the trapezoid array must not be empty here; an empty array
		// throws ArrayIndexOutOfBoundsException.
		return trapezoidEditor.getVTrapezoids()[0].originX();
	}

	@Override
	protected int getInitialDestY()
	{
		return trapezoidEditor.getVTrapezoids()[0].originY();
	}

	@Override
	protected boolean isEmptyRequest()
	{
		return trapezoidEditor.getVTrapezoids().length == 0;
	}

	/**
	 * Iterate over all trapezoids. Compute the destination offsets for parameters to the functor.
	 *
	 * @param startingX the starting destination X.
	 * @param startingY the starting destination Y
	 * @param functor   the request runner
	 */
	@Override
	protected void iterateMasks(int startingX, int startingY, @NotNull IMaskAction functor)
	{
		for (Trapezoid trapezoid : trapezoidEditor.getVTrapezoids())
		{
			Box shapeExtents = trapezoid.getShapeExtents();
			// Each mask is placed at the start offset plus its shape's top-left corner, e.g. start
			// (10, 5) with extents x1 = 3, y1 = 4 draws at (13, 9).
			int x = startingX + shapeExtents.getX1(); // starting from X
			int y = startingY + shapeExtents.getY1(); // starting from Y
			// coordinate of trapezoid top-left.
			functor.processMask(x, y, trapezoid);
		}
	}
}
