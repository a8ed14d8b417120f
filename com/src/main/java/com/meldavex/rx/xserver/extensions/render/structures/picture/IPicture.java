/*
 * Declares the operations on a render picture resource: reading its format and rendering
 * attributes, changing them, and asking whether it is a solid color. BasePicture implements the
 * attributes common to all pictures. BasePictureNonDrawable fixes the drawable-only ones to
 * constant defaults, and its change methods for them do nothing.
 */
package com.meldavex.rx.xserver.extensions.render.structures.picture;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.extensions.render.filter.RenderFilterBase;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.PolyEdge;
import com.meldavex.rx.xserver.extensions.render.structures.PolyMode;
import com.meldavex.rx.xserver.extensions.render.structures.Repeat;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import java.awt.Color;
import java.awt.Point;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public interface IPicture extends IHasXID, Serializable, IResourceObject {
  IPictFormInfo getPictFormat();

  Repeat getRepeat();

  @NotNull
  Point getClipOrigin();

  PolyEdge getPolyEdge();

  PolyMode getPolyMode();

  @NotNull
  Point getDrawableOnAlpha();

  SubwindowMode getSubwindowMode();

  boolean isComponentAlphaEnabled();

  boolean isGraphicsExposures();

  /**
   * When this returns true, getTransform is not to be called; in BasePicture it simply tests for a
   * null transform.
   */
  boolean isIdentityTransform();

  @NotNull
  PictureTransform getTransform();

  RenderFilterBase getFilter();

  RawFIXED[] getFilterData();

  /**
   * The boolean-returning change methods report whether the stored value actually changed; the
   * void ones carry no such result.
   */
  boolean changeRepeat( Repeat value );

  void changeAlphaXOrigin( int value );

  void changeAlphaYOrigin( int value );

  void changeClipXOrigin( int value );

  void changeClipYOrigin( int value );

  void changeComponentAlpha( boolean value );

  void changeDither( Atom value );

  void changeGraphicsExposure( boolean value );

  void changePolyEdge( PolyEdge value );

  void changePolyMode( PolyMode value );

  void changeSubwindowMode( SubwindowMode value );

  /**
   * In BasePicture a null or identity value clears the transform.
   */
  boolean changeTransform( PictureTransform value );

  boolean changeFilter( RenderFilterBase filter,RawFIXED[] filterData );

  boolean isRepeating();

  boolean isSolidColor();

  boolean isSolidColorOpaqueBlack(LockedSurfaceTracker tracker);

  Color getSolidColor(LockedSurfaceTracker tracker, boolean asPremultipliedAlpha);

  boolean isFilter();

  boolean hasClipMask();

  boolean hasAlphaMap();

  void delete();
}
