package com.meldavex.rx.xserver.extensions.render.structures.picture;

import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.PolyEdge;
import com.meldavex.rx.xserver.extensions.render.structures.PolyMode;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import java.awt.Point;

import org.jetbrains.annotations.NotNull;

/**
 * Apparently gradient and color pictures have exactly the same set of properties
 * Well, many of them make no sense for those type of pictures, but are the same (and equal to default state)
 */
public abstract class BasePictureNonDrawable extends BasePicture {

  /**
   * Color and gradient pictures have no clip origin, so calling this throws.
   */
  @Override
  public final @NotNull Point getClipOrigin() {
    throw new IllegalStateException( INVALID_METHOD_CALL );
  }

  /**
   * By default, the polyedge attribute (see spec) is set to Sharp
   */
  @Override
  public final @NotNull PolyEdge getPolyEdge() {
    return PolyEdge.Sharp;
  }

  /**
   * By default, the polymode attribute (see spec) is set to Imprecise
   */
  @Override
  public final @NotNull PolyMode getPolyMode() {
    return PolyMode.Imprecise;
  }

  /**
   * There is no alpha-map origin either, so this throws.
   */
  @Override
  public final @NotNull Point getDrawableOnAlpha() {
    throw new IllegalStateException( INVALID_METHOD_CALL );
  }

  /**
   * Like the other getters here, this returns a fixed default.
   */
  @Override
  public final @NotNull SubwindowMode getSubwindowMode() {
    return SubwindowMode.ClipByChildren;
  }

  @Override
  public final boolean isComponentAlphaEnabled() {
    return false;
  }

  @Override
  public final boolean isGraphicsExposures() {
    return false;
  }

  /**
   * These setters ignore their value, so the getters always report the defaults whatever the
   * client sends.
   */
  @Override
  public final void changeAlphaXOrigin( int value ) {
  }

  @Override
  public final void changeAlphaYOrigin( int value ) {
  }

  @Override
  public final void changeClipXOrigin( int value ) {
  }

  @Override
  public final void changeClipYOrigin( int value ) {
  }

  @Override
  public final void changeComponentAlpha( boolean value ) {
  }

  @Override
  public final void changeDither( Atom value ) {
  }

  @Override
  public final void changeGraphicsExposure( boolean value ) {
  }

  @Override
  public final void changePolyEdge( PolyEdge value ) {
  }

  @Override
  public final void changePolyMode( PolyMode value ) {
  }

  @Override
  public final void changeSubwindowMode( SubwindowMode value ){
  }

  /**
   * Neither a clip mask nor an alpha map can be set, so both are always false.
   */
  @Override
  public final boolean hasClipMask() {
    return false;
  }

  @Override
  public final boolean hasAlphaMap() {
    return false;
  }

  public BasePictureNonDrawable( PictureID xid, IPictFormInfo format ) {
    super( xid, format );
  }
}
