/*
 * Point-size matrix that adds a PointSizeAttribute and a wildcard flag to the FontMatrix values,
 * mirroring the pixel variant. setScalar also divides entry 3 by ten, so it must run once, after
 * the tenths value is stored; a second call divides again. copy, equals and hashCode cover both
 * fields in addition to the base ones.
 */
package com.meldavex.rx.xserver.dix.font.xlfd;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PointFontMatrix  extends FontMatrix {
    private PointSizeAttribute pointSizeAttribute;
    private boolean pointSizeWildcard;

    public PointFontMatrix() {
        pointSizeAttribute = PointSizeAttribute.UNDEFINED;
    }

    @Override
    public void setScalar() {
        // E.g. a stored 120 becomes 12.0 points.
        pointSizeAttribute = PointSizeAttribute.SCALAR;

        // Convert from tenths of a point to points
        vals[3] = vals[3]/10.0;
    }

    @Override
    public void setMatrix() {
        pointSizeAttribute = PointSizeAttribute.ARRAY;
    }

    public void setPointSizeAttribute(PointSizeAttribute pointSizeAttribute) {
        this.pointSizeAttribute = pointSizeAttribute;
    }

    @Override
    public boolean getWildcard() {
        return pointSizeWildcard;
    }

    @Override
    protected void setWildcard(boolean val) {
        pointSizeWildcard = val;
    }

    public PointSizeAttribute getPointSizeAttribute() {
        return pointSizeAttribute;
    }

    @Override
    void copy(@NotNull FontMatrix other) {
        super.copy(other);
        pointSizeAttribute = ((PointFontMatrix)other).pointSizeAttribute;
        // Same-subclass cast as in the pixel variant; FontScalable.copy always passes a
        // PointFontMatrix.
        pointSizeWildcard = ((PointFontMatrix)other).pointSizeWildcard;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        PointFontMatrix that = (PointFontMatrix) obj;

        if (pointSizeWildcard != that.pointSizeWildcard) return false;
        return pointSizeAttribute == that.pointSizeAttribute;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pointSizeAttribute.hashCode();
        result = 31 * result + (pointSizeWildcard ? 1 : 0);
        return result;
    }
}
