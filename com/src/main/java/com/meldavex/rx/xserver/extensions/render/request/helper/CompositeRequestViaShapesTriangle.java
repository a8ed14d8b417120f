package com.meldavex.rx.xserver.extensions.render.request.helper;

import com.meldavex.rx.xserver.extensions.render.structures.Triangle;

import org.jetbrains.annotations.NotNull;

/**
 * CompositeRequestViaShapes implementation for the Composite code when the composite is based on one or more
 * triangles.
 * <p>
 * This class iterates over the triangles, passing each one as a mask object.
 */
public class CompositeRequestViaShapesTriangle extends CompositeRequestViaShapes
{
	@NotNull
	private final CompositeEditTriangle triangleEditor;

	public CompositeRequestViaShapesTriangle(@NotNull CompositeEditTriangle triangleEditor)
	{
		super(triangleEditor);
		this.triangleEditor = triangleEditor;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		CompositeRequestViaShapesTriangle that = (CompositeRequestViaShapesTriangle) obj;

		return triangleEditor.equals(that.triangleEditor);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + triangleEditor.hashCode();
		return result;
	}

	@Override
	protected boolean isEmptyRequest()
	{
		return triangleEditor.getVTriangles().length == 0;
	}

	@Override
	protected int getInitialDestX()
	{
		// Reads the first triangle, so the array must not be empty here; an empty array throws
		// ArrayIndexOutOfBoundsException.
		return triangleEditor.getVTriangles()[0].originX();
	}

	@Override
	protected int getInitialDestY()
	{
		return triangleEditor.getVTriangles()[0].originY();
	}

	/**
	 * This method is called to iterate over all triangles.
	 * @param functor               the request runner
	 */
	@Override
	protected void iterateMasks( @NotNull IMaskAction functor)
	{
		for (Triangle triangle : triangleEditor.getVTriangles())
		{
			// Coordinates are passed as 0, 0 because the shape-based composite takes its position
			// from the first triangle's origin and each shape's extents.
			functor.processMask(0, 0, triangle);
		}
	}
}
