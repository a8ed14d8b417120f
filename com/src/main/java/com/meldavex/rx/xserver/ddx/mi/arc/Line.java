/*
 * Holds the line through two points as x = slope * y + xIntercept, so intersectLine gives the x
 * where it crosses row y.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

public class Line {
    private double slope;
    private double xIntercept;
    private boolean valid;

    public double intersectLine(double y) {
        return this.slope * y + this.xIntercept;
    }

    public void computeLine(double x1, double y1, double x2, double y2) {
        // Equal y values would divide by zero, so valid is cleared and slope and xIntercept keep
        // their old values.
        if (MiComputeArcs.dbEquals(y1, y2)) {
            this.valid = false;
        } else {
            // Points (0,0) and (2,4) give slope (0-2)/(0-4) = 0.5 and intercept 0, so
            // intersectLine(2) returns 1.
            this.slope = (x1 - x2) / (y1 - y2);
            this.xIntercept = x1 - y1 * this.slope;
            this.valid = true;
        }
    }

    public double getSlope() {
        return slope;
    }

    public double getXIntercept() {
        return xIntercept;
    }

    public boolean isValid() {
        return valid;
    }
}
