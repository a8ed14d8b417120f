/*
 * Supplies shared machinery for gradient pictures, which produce a java.awt Paint instead of a
 * drawable surface. Subclasses implement getPaint and can use the static helpers:
 * premultiplyColors scales color channels by alpha, getStopsForRepeatNone wraps the caller's stops
 * in transparent-black edges, and getStops and getColors split the resulting StopAndColor list
 * into the parallel fraction and color arrays that MultipleGradientPaint takes.
 * convertRepeatToCycleMethod maps the picture's repeat setting onto the paint's cycle method. The
 * solid-color queries answer false, getSolidColor throws, and filter changes are refused.
 */
package com.meldavex.rx.xserver.extensions.render.structures.picture;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.extensions.render.filter.RenderFilterBase;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import java.awt.Color;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * Base for gradient pictures. It builds stop and color arrays for MultipleGradientPaint. A
 * gradient never has a solid color, and filter changes are ignored.
 */
public abstract class BasePictureGradient extends BasePictureNonDrawable {

  /**
   * Fully transparent, with all channels zero; getStopsForRepeatNone places it at fractions 0 and
   * 1 so that areas outside the gradient's span get no color.
   */
  protected static @NotNull final Color TRANSPARENT_BLACK = new Color( 0, 0, 0, 0 );

  /**
   * Gap between the transparent edge at 0 and the first real color, which keeps the two entries at
   * distinct fractions.
   */
  protected static final float MIN_INCREMENT = 0.000001f;

  @Contract(value = "_, _ -> new", pure = true)
  @NotNull
  protected static Color[] premultiplyColors( Color[] inputs, boolean premultiply ) {
    Color[] result;
    if( premultiply ) {
      result = new Color[ inputs.length ];
      for( int i = 0; i < inputs.length; i++ ) {
        Color color = inputs[ i ];
        if( color.getAlpha( ) == OPAQUE_ALPHA ) {
          result[ i ] = color;
        }
        else {
          // Each channel is scaled by alpha/255 and rounded to nearest. For alpha 128 and red 200,
          // 200 * 0.502 + 0.5 = 100.9, which truncates to 100.
          float alphafactor = color.getAlpha( ) / 255.0f;
          result[ i ] = new Color( ( int ) (alphafactor * color.getRed( ) + 0.5f),
                                   ( int ) (alphafactor * color.getGreen( ) + 0.5f),
                                   ( int ) (alphafactor * color.getBlue( ) + 0.5f),
                                   color.getAlpha( ) );
        }
      }
    }
    else
    {
      // Without premultiplication the caller's array itself is returned, not a copy.
      result = inputs;
    }
    return result;
  }

  @Contract("_, _ -> new")
  @NotNull
  protected static List<StopAndColor> getStopsForRepeatNone( float[] stops, Color[] colors ) {
    List<StopAndColor> info = new ArrayList<>( );
    // Example: stops {0, 0.5, 1} yield fractions 0, 0.000001, 0.5, 0.999999 and 1. The first stop
    // is below MIN_INCREMENT and the last is above 0.999999, so both are dropped.
    info.add( new StopAndColor( 0.0f, TRANSPARENT_BLACK ) );
    info.add( new StopAndColor( MIN_INCREMENT, colors[ 0 ] ) );

    // An end stop is kept only if it falls inside the bracketing entries, so fractions stay
    // increasing.
    if( Float.valueOf(stops[ 0 ]).compareTo( MIN_INCREMENT ) >= 0 ) {
      info.add( new StopAndColor( stops[ 0 ], colors[ 0 ] ) );
    }
    // Interior stops are copied unchanged and must lie strictly between 0.000001 and 0.999999.
    for( int i = 1; i < stops.length - 1; i++ ) {
      info.add( new StopAndColor( stops[ i ], colors[ i ] ) );
    }
    if( Float.valueOf( stops[ stops.length - 1 ] ).compareTo( 0.999999f ) <= 0 ) {
      info.add( new StopAndColor( stops[ stops.length - 1 ], colors[ colors.length - 1 ] ) );
    }

    info.add( new StopAndColor( 0.999999f, colors[ colors.length - 1 ] ) );
    info.add( new StopAndColor( 1.0f, TRANSPARENT_BLACK ) );

    return info;
  }

  @NotNull
  protected static float[] getStops( List<StopAndColor> info ) {
    // Fractions are copied in list order, and getColors builds the matching array, so index i of
    // both arrays describes the same entry.
    float[] stops = new float[ info.size( ) ];
    for( int i = 0; i < info.size( ); i++ ) {
      StopAndColor stopAndColor = info.get( i );
      stops[ i ] = stopAndColor.stop;
    }
    return stops;
  }

  @NotNull
  protected static Color[] getColors( List<StopAndColor> info ) {
    Color[] colors = new Color[ info.size( ) ];
    for( int i = 0; i < info.size( ); i++ ) {
      StopAndColor stopAndColor = info.get( i );
      colors[ i ] = stopAndColor.color;
    }
    return colors;
  }

  public BasePictureGradient( PictureID xid, IPictFormInfo format ) {
    super( xid, format );
  }

  @Override
  public final boolean changeFilter( RenderFilterBase pFilter, RawFIXED[] pFilterData ) {
    // Gradients keep their filter, so this never reports a change.
    return false;
  }

  @Override
  public boolean isSolidColor() {
    return false;
  }

  @Override
  public boolean isSolidColorOpaqueBlack(LockedSurfaceTracker tracker) {
    return false;
  }

  @Override
  public Color getSolidColor(LockedSurfaceTracker tracker, boolean asPremultipliedAlpha) {
    // Callers must check isSolidColor() first.
    throw new IllegalStateException( INVALID_METHOD_CALL );
  }

  @NotNull
  protected MultipleGradientPaint.CycleMethod convertRepeatToCycleMethod() {
    MultipleGradientPaint.CycleMethod result;
    // Reflect and Regular map to REFLECT and REPEAT; every other repeat value falls through to
    // NO_CYCLE.
    switch( getRepeat( ) ) {
      case Reflect:
        result = MultipleGradientPaint.CycleMethod.REFLECT;
        break;
      case Regular:
        result = MultipleGradientPaint.CycleMethod.REPEAT;
        break;
      default:
        result = MultipleGradientPaint.CycleMethod.NO_CYCLE;
        break;
    }
    return result;
  }

  public abstract Paint getPaint( final Point upleftCorner, boolean premultiplied );

  /**
   * Immutable pairing of one gradient fraction with its color, kept together so the list can be
   * built before it is split into arrays.
   */
  protected static class StopAndColor {
    protected final float stop;
    protected final Color color;

    protected StopAndColor( final float pStop, final Color pColor ) {
      stop = pStop;
      color = pColor;
    }
  }
}
