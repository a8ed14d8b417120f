package com.meldavex.rx.xserver.extensions.render.request.helper;

import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.structures.Triangle;

import org.jetbrains.annotations.NotNull;

/**
 * CompositeRequestViaMasks implementation for the Composite code when the composite is based on one or more
 * triangles.
 * <p>
 * This class iterates over the triangles as a series of masks, each derived specific to one triangle.
 */
public class CompositeRequestViaMasksTriangle extends CompositeRequestViaMasks
{
	@NotNull
	private final CompositeEditTriangle triangleEditor;

	public CompositeRequestViaMasksTriangle(@NotNull CompositeEditTriangle triangleEditor)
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

		CompositeRequestViaMasksTriangle that = (CompositeRequestViaMasksTriangle) obj;

		// Equality includes the editor, matching hashCode, so requests over different triangle
		// sets never compare equal.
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
	protected int getInitialDestX()
	{
		// Reads the first triangle, so the triangle array must not be empty here; an empty array
		// throws ArrayIndexOutOfBoundsException.
		return triangleEditor.getVTriangles()[0].originX();
	}

	@Override
	protected int getInitialDestY()
	{
		return triangleEditor.getVTriangles()[0].originY();
	}


	@Override
	protected boolean isEmptyRequest()
	{
		return triangleEditor.getVTriangles().length == 0;
	}

	/**
	 * Iterate over all triangles. Compute the destination offsets for parameters to the functor.
	 *
	 * @param startingX the starting destination X.
	 * @param startingY the starting destination Y
	 * @param functor   the request runner
	 */
	@Override
	protected void iterateMasks(int startingX, int startingY, @NotNull IMaskAction functor)
	{
		for (Triangle triangle : triangleEditor.getVTriangles())
		{
			Box shapeExtents = triangle.getShapeExtents();
			// Each mask is placed at the start offset plus its shape's top-left corner, e.g. start
			// (10, 5) with extents x1 = 3, y1 = 4 draws at (13, 9).
			int x = startingX + shapeExtents.getX1(); // starting from X
			int y = startingY + shapeExtents.getY1(); // starting from Y
													  // coordinate of triangle top-left.
			functor.processMask(x, y, triangle);
		}
	}
}
