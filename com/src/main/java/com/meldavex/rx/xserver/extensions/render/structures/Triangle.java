/*
 * Represents a triangle mask shape built from a raw three-vertex record and its extents box. The
 * vertices are turned into a closed Java2D path on first request and cached in the inherited
 * fillShape field. Equality and hashing add the raw vertices to what the superclass compares, and
 * the first vertex supplies an integer origin.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRIANGLE;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.request.helper.MaskShapeObject;

import java.awt.Shape;
import java.awt.geom.Path2D;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Triangle extends MaskShapeObject {
  @NotNull
  private final RawTRIANGLE raw;

  public Triangle( @NotNull RawTRIANGLE raw, @NotNull Box shapeExtents ) {
    super( shapeExtents );
    this.raw = raw;
  }

  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  @Override
  public boolean equals( Object obj ) {
    if( this == obj ) {
      return true;
    }
    if( obj == null || getClass( ) != obj.getClass( ) ) {
      return false;
    }
    if( !super.equals( obj ) ) {
      return false;
    }

    Triangle that = ( Triangle ) obj;

    return raw.equals( that.raw );
  }

  @Override
  public int hashCode() {
    int result = super.hashCode( );
    result = 31 * result + raw.hashCode( );
    return result;
  }

  @Override
  @Nullable
  public Shape getShape() {
    // Built only once, so later calls return the same cached path, which stays valid because raw
    // is final.
    if( fillShape == null ) {
      fillShape = new Path2D.Float( );
      fillShape.moveTo( raw.p1.x.getFloat(), raw.p1.y.getFloat() );
      fillShape.lineTo( raw.p2.x.getFloat(), raw.p2.y.getFloat() );
      fillShape.lineTo( raw.p3.x.getFloat(), raw.p3.y.getFloat() );
      fillShape.closePath();
    }
    return fillShape;
  }

  /**
   * The origin is the first vertex, p1, reduced to an int by getFloor; originY uses the same
   * vertex.
   */
  public int originX() {
    return raw.p1.x.getFloor( );
  }

  public int originY() {
    return raw.p1.y.getFloor( );
  }
}
