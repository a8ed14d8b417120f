package com.meldavex.rx.xserver.extensions.render.request.helper;

import com.meldavex.rx.xserver.extensions.render.structures.Trapezoid;

import org.jetbrains.annotations.NotNull;

/**
 * CompositeRequestViaShapes implementation for the Composite code when the composite is based on one or more
 * trapezoids.
 * <p>
 * This class iterates over the trapezoids, passing each one as a mask object.
 */
public class CompositeRequestViaShapesTrapezoid extends CompositeRequestViaShapes
{
	@NotNull
	private final CompositeEditTrapezoid trapezoidEditor;

	public CompositeRequestViaShapesTrapezoid(@NotNull CompositeEditTrapezoid trapezoidEditor)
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

		CompositeRequestViaShapesTrapezoid that = (CompositeRequestViaShapesTrapezoid) obj;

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
	protected boolean isEmptyRequest()
	{
		return trapezoidEditor.getVTrapezoids().length == 0;
	}

	@Override
	protected int getInitialDestX()
	{
		// Reads the first trapezoid, so the array must not be empty here; an empty array throws
		// ArrayIndexOutOfBoundsException.
		return trapezoidEditor.getVTrapezoids()[0].originX();
	}

	@Override
	protected int getInitialDestY()
	{
		return trapezoidEditor.getVTrapezoids()[0].originY();
	}

	/**
	 * This method is called to iterate over all trapezoids.
	 *
	 * @param functor the request runner
	 */
	@Override
	protected void iterateMasks( @NotNull IMaskAction functor)
	{
		for (Trapezoid trapezoid : trapezoidEditor.getVTrapezoids())
		{
			// Coordinates are passed as 0, 0 because the shape-based composite takes its position
			// from the first trapezoid's origin and each shape's extents.
			functor.processMask(0, 0, trapezoid);
		}
	}

}
