package com.meldavex.rx.xserver.ddx.mi.helper;

/**
 * Splits a convex polygon into a right and a left edge list for scan conversion. The results go in
 * nright, nleft and height.
 */
public class PolyBuildPoly {
    public int height;
    public int nleft;
    public int nright;

    /**
     * Wraps an index around a ring of max_vertex entries, so only an incr of 1 or -1 is handled.
     * With 4 vertices, stepping -1 from 0 gives 3, and stepping +1 from 3 gives 0.
     */
    private static int stepAround(int v, int incr, int max_vertex) {
        if(v + incr < 0) {
            return max_vertex - 1;
        }
        if(v + incr == max_vertex) {
            return 0;
        }
        return v + incr;
    }

    /**
     * Returns the first scanline of the polygon. Needs count vertices and slopes, and left and
     * right arrays large enough for their edges.
     */
    public int miPolyBuildPoly(PolyVertex[] vertices,
                               PolySlope[] slopes,
                               int        count,
                               int        xi,
                               int        yi,
                               PolyEdge[] left,
                               PolyEdge[] right) {

        int y;
        int lasty = 0;
        int topy = 0;
        double miny = vertices[0].y;
        double maxy = vertices[0].y;
        int top = 0;
        int bottom = 0;
        int vertex;
        int slopeIndex;
        int clockwise;
        int slopeoff;
        int bottomy;

    /* find the top of the polygon and the top of the right edge */

        for (vertex = 1; vertex < count; vertex++)
        {
            // The strict < keeps the first topmost vertex; the >= below keeps the last bottommost
            // one.
            if (vertices[vertex].y < miny)
            {
                top = vertex;
                miny = vertices[top].y;
            }
            if (vertices[vertex].y >= maxy)
            {
                bottom = vertex;
                maxy = vertices[bottom].y;
            }
        }
        /*
         * Because the polygon is convex, either rightx == leftx and
         * righty == lefty (the top of the polygon is horizontal) or
         * rightx > leftx and righty > lefty (the right edge of the polygon
         * comes before the left edge).  This lets us decide which
         * direction to scan convert the polygon.  The first segment
         * will start at the top of the polygon, scan towards the
         * bottom vertex, and will have either zero height (horizontal
         * top edge) or positive height (right edge is on the left).
         * The second segment will start at the top vertex and scan
         * towards the bottom, with the left edge of the polygon.
         */

        /* Orientation = 1 if sweeping the top scanline before the
         * bottom scanline moves to the right, else -1
         */

          clockwise = 1;
          slopeoff = 0;
          vertex = top;

          {
          // Longs keep the cross-multiplied slope products from overflowing int. Comparing them
          // tells which way the two sides leave the top vertex.
          long a = (long) slopes[this.stepAround(top, -1, count)].dy * slopes[top].dx;
          long b = (long) slopes[top].dy * slopes[this.stepAround(top, -1, count)].dx;

          if (a > b) {
              clockwise = -1;
              slopeoff = -1;
          }
        }

        // The last edge in each list runs down to this row; for example, maxy 7.2 with yi 3 gives
        // 11.
        bottomy = (int) (Math.ceil(maxy) + yi);
        nright = 0;
        slopeIndex = this.stepAround(top , slopeoff, count);
        vertex = top ;
        while (vertex != bottom)
        {
            // Horizontal sides (dy 0) produce no edge.
            if (slopes[slopeIndex].dy != 0) {
            y = PolyBuildEdge.miPolyBuildEdge (vertices[vertex].y,
                                slopes[slopeIndex].kk,
                                slopes[slopeIndex].dx,
                                slopes[slopeIndex].dy,
                                xi, yi,
                                0, right[nright]);
            if (nright != 0) {
                // Each edge's height is the gap to the start row of the next edge.
                right[nright-1].height = y - lasty;
            } else {
                topy = y;
            }
            nright++;
            lasty = y;
             }

            vertex = this.stepAround(vertex , clockwise, count);
            slopeIndex = this.stepAround(slopeIndex, clockwise, count);
        }

        if (nright != 0) {
            right[nright - 1].height = bottomy - lasty;
        }

        // The left side takes the slope offset the right side did not, and walks the ring the
        // other way.
        if (slopeoff == 0)
            slopeoff = -1;
        else
            slopeoff = 0;
        nleft = 0;
        slopeIndex = this.stepAround(top, slopeoff, count);
        vertex = top;
        while (vertex != bottom)
        {
            if (slopes[slopeIndex].dy != 0) {
            y = PolyBuildEdge.miPolyBuildEdge (vertices[vertex].y,
                                slopes[slopeIndex].kk,
                                slopes[slopeIndex].dx,
                                slopes[slopeIndex].dy,
                                xi, yi,
                                1, left[nleft]);

            // Only edges after the first read lasty, so the value left by the right pass is never
            // used.
            if (nleft != 0)
                left[nleft-1].height = y - lasty;
            nleft++;
            lasty = y;
            }
            vertex = this.stepAround(vertex, -clockwise, count );
            slopeIndex = this.stepAround(slopeIndex,-clockwise, count );
        }

        if (nleft != 0)
            left[nleft-1].height = bottomy - lasty;
        // Height runs from the right side's first edge down to bottomy.
        height = bottomy - topy;
        return topy;
    }
}
