/*
 * Holds the attributes shared by render pictures: id, format, repeat mode, optional transform, and
 * filter with its parameters. Subclasses supply the rest of IPicture. Each boolean change method
 * stores the new value only when it differs and reports whether it did. An identity transform is
 * stored as null, which is what isIdentityTransform tests, so getTransform may be called only when
 * that test is false. Two static helpers convert colors between premultiplied and straight alpha.
 */
package com.meldavex.rx.xserver.extensions.render.structures.picture;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.render.filter.RenderFilterBase;
import com.meldavex.rx.xserver.extensions.render.filter.RenderFilterNearest;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.Repeat;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import java.awt.Color;
import java.util.Arrays;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BasePicture implements IPicture {
  public static final int OPAQUE_ALPHA = 255;
  @NotNull private static final RawFIXED[] NO_FILTER_DATA = new RawFIXED[0];

  protected static @NotNull final String INVALID_METHOD_CALL = "This method should never be called on this object";

  protected static final int ALPHA_INDEX = 3;

  @Contract(value = "null -> fail", pure = true)
  @NotNull
  public static Color getUnmultipliedColor(@NotNull Color multipliedColor) {
    Color result;
    int alpha = multipliedColor.getAlpha( );
    if (alpha == OPAQUE_ALPHA || alpha == 0) {
      result = multipliedColor;
    } else {
      float undoAlphaFactor = 255.0f / alpha;
      result = new Color( ( int ) (undoAlphaFactor * multipliedColor.getRed( ) + 0.5f),
                             ( int ) (undoAlphaFactor * multipliedColor.getGreen( ) + 0.5f),
                             ( int ) (undoAlphaFactor * multipliedColor.getBlue( ) + 0.5f),
                             alpha );
    }
    return result;
  }

  @NotNull
  public static Color getMultipliedColor( @NotNull Color unmultipliedColor ) {
    int alpha = unmultipliedColor.getAlpha( );
    float doAlphaFactor = (float)alpha/OPAQUE_ALPHA;
    return new Color( ( int ) (doAlphaFactor * unmultipliedColor.getRed( ) + 0.5f),
                           ( int ) (doAlphaFactor * unmultipliedColor.getGreen( ) + 0.5f),
                           ( int ) (doAlphaFactor * unmultipliedColor.getBlue( ) + 0.5f),
                           alpha );
  }

  @NotNull private final PictureID xid;
  @NotNull private final IPictFormInfo format;
  @NotNull private Repeat repeat;
  @Nullable
  private PictureTransform transform;
  @NotNull private RenderFilterBase filter;
  @NotNull private RawFIXED[] filterData;

  /**
   * Copies another picture's attributes. The transform gets its own PictureTransform copy, while
   * the filter data array is the same array object as in the source.
   */
  public BasePicture( @NotNull BasePicture copy ) {
    xid = copy.xid;
    format = copy.format;
    repeat = copy.repeat;
    transform = copy.transform == null ? null : new PictureTransform( copy.transform );
    filter = copy.filter;
    filterData = copy.filterData;
  }

  /**
   * New pictures start with no repeat, an identity transform (null), the nearest filter and an
   * empty filter data array.
   */
  public BasePicture( @NotNull PictureID xid, @NotNull IPictFormInfo format ) {
    this.xid = xid;
    this.format = format;
    this.repeat = Repeat.None;
    this.transform = null;
    this.filter = RenderFilterNearest.instance;
    this.filterData = NO_FILTER_DATA;
  }

  @Override
  @NotNull
  public final RenderFilterBase getFilter() {
    return filter;
  }

  @Override
  @NotNull
  public final RawFIXED[] getFilterData() {
    return filterData;
  }

  @Override
  @NotNull
  public final Repeat getRepeat() {
    return repeat;
  }

  @Override
  public final boolean isIdentityTransform() {
    return transform == null;
  }

  @Override
  @NotNull
  public final PictureTransform getTransform() {
    // Precondition: isIdentityTransform() is false. With assertions disabled, null is returned in
    // that case.
    assert this.transform != null;
    return transform;
  }

  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  @Override
  public boolean equals( Object obj ) {
    if( this == obj ) {
      return true;
    }
    // Requires an exact class match, so pictures of different subclasses never compare equal even
    // with the same attributes; filter data is compared by content.
    if( obj == null || getClass( ) != obj.getClass( ) ) {
      return false;
    }

    BasePicture that = ( BasePicture ) obj;

    return repeat == that.repeat
           && filter.equals( that.filter )
           && format.equals( that.format )
           && xid.equals( that.xid )
           && Arrays.equals( filterData, that.filterData )
           && ( transform != null ? transform.equals( that.transform ) : that.transform == null );
  }

  @Override
  public int hashCode() {
    int result = xid.hashCode( );
    result = 31 * result + format.hashCode( );
    result = 31 * result + repeat.hashCode( );
    result = 31 * result + ( transform != null ? transform.hashCode( ) : 0 );
    result = 31 * result + filter.hashCode( );
    result = 31 * result + Arrays.hashCode( filterData );
    return result;
  }

  @Override
  public final XID getXID( ) {
    return xid;
  }

  @Override
  public final IPictFormInfo getPictFormat( ) {
    return format;
  }

  /**
   * XRenderChangePicture
   */
  @Override
  public boolean changeRepeat( Repeat value ) {
    boolean changed = (repeat != value);
    if( changed )
    {
      repeat = value;
    }
    return changed;
  }

  /**
   * XRenderChangePicture
   */
  @Contract(mutates = "this")
  @Override
  public boolean changeTransform( @Nullable PictureTransform value ) {
    // Normalizing identity to null keeps one form for no transform, so setting an identity on a
    // picture that has none reports no change.
    if (value == null || value.isIdentity()) {
      value = null;
    }
    boolean changed = transform == null ? value != null : !transform.equals( value );
    if( changed )
    {
      transform = value;
    }

    return changed;
  }

  /**
   * XRenderChangePicture
   */
  @Override
  public boolean changeFilter( RenderFilterBase pFilter, RawFIXED[] pFilterData) {
    // A change of either the filter or any filter data element counts as a change; the given array
    // is stored by reference.
    boolean changed = (!filter.equals(pFilter) || !Arrays.equals( filterData,pFilterData));
    if( changed )
    {
      filter = pFilter;
      filterData = pFilterData;
    }

    return changed;
  }

  @Override
  public final boolean isRepeating() {
    return repeat != Repeat.None;
  }

  @Override
  public final boolean isFilter() {
    // False only when the filter is a transforming filter and there is no transform; a
    // non-transforming filter or a non-identity transform gives true.
    return !filter.isTransformingFilter() || !isIdentityTransform();
  }

  @Override
  public final void delete() {

  }
}
