/*
 * A region is a set of boxes that can be iterated over and also acts as an AWT Shape, a
 * serializable value and a resource object. It gives its bounding extents and box count, and
 * converts itself to box lists, protocol rectangles or an Area. It can test whether it contains a
 * point, and rectIn sorts a box as outside, inside or partly inside.
 */
package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.Shape;
import java.awt.geom.Area;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface Region extends Iterable<Box>, Serializable, IResourceObject, Shape, Cloneable
{
	@NotNull
	Box getExtents();

	int getNumRects();

	Iterator<Box> iterator();

	List<Box> getBoxes();

	Box[] asBoxes();

	RawRECTANGLE[] asRectangles();

	XRectangle[] asXRectangles();

	boolean isNotEmpty();

	boolean isEmpty();

	boolean containsPoint(int x, int y);

	IntersectionResult rectIn(Box box);

	Area asArea();

    boolean hasRects();

    boolean hasNoRects();
}
