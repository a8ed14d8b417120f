/*
 * Checks the optional Render picture attributes chosen by a value mask, then applies them to a
 * picture in a second step. validate() turns the mask into a set of attributes, converts each
 * chosen raw field into a checked value held in this object's fields, and throws ErrorException at
 * the first bad field. changeAttributes() walks the same set and pushes the stored values to the
 * picture, so validate must run first. The alpha map and clip mask checks need a screen; while it
 * is null, choosing either one raises an error.
 */
package com.meldavex.rx.xserver.extensions.render.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPictureAttributes;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.DrawableType;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureAttribute;
import com.meldavex.rx.xserver.extensions.render.structures.PolyEdge;
import com.meldavex.rx.xserver.extensions.render.structures.PolyMode;
import com.meldavex.rx.xserver.extensions.render.structures.Repeat;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;
import com.meldavex.rx.xserver.protocol.datatypes.ATOM;
import com.meldavex.rx.xserver.protocol.datatypes.BITMASK;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.PIXMAP;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Validate Picture attributes specified in the BITMASK.
 */
public class PICTUREATTRIBUTES
{
   private final ExtensionRequest request;
   /**
    * May be null; validateAlphaMap and validateClipMask test for that before anything else and
    * reject the attribute.
    */
   private final IScreen screen;
   private final RawPictureAttributes raw;

   /**
    * Null until validate runs; afterwards it decides both which fields validate fills and which
    * setters changeAttributes calls.
    */
   @Nullable private Set<PictureAttribute> enumset;
   @Nullable private Repeat repeat;
   @Nullable private Picture alphaMap;
   /**
    * The four origins default to 0, but they are only used when their attribute is in enumset, so
    * the default never reaches the picture.
    */
   private int alphaXOrigin;
   private int alphaYOrigin;
   private int clipXOrigin;
   private int clipYOrigin;
   @Nullable private Pixmap clipMask;
   @Nullable private XBoolean graphicsExposure;
   @Nullable private SubwindowMode subwindowMode;
   @Nullable private PolyEdge polyEdge;
   @Nullable private PolyMode polyMode;
   @Nullable private Atom dither;
   @Nullable private XBoolean componentAlpha;

   /*******************************************
    *
    * Store the raw attributes for later validation.
    *
    */

   public PICTUREATTRIBUTES(ExtensionRequest request, IScreen screen, RawPictureAttributes raw)
   {
      this.request = request;
      this.screen = screen;
      this.raw = raw;
      enumset = null;
      repeat = null;
      alphaMap = null;
      alphaXOrigin = 0;
      alphaYOrigin = 0;
      clipXOrigin = 0;
      clipYOrigin = 0;
      clipMask = null;
      graphicsExposure = null;
      subwindowMode = null;
      polyEdge = null;
      polyMode = null;
      dither = null;
      componentAlpha = null;
   }

   /*******************************************
    *
    * Validate the attributes.
    *
    * @throws ErrorException
    */

   public void validate() throws ErrorException
   {
      // The BITMASK check reads raw.valueMask and returns the set of selected attributes, throwing
      // if the mask cannot be accepted; only the raw fields named in that set are read below.
      BITMASK<PictureAttribute> bitmask = new BITMASK<>(request, raw.valueMask, PictureAttribute.class);
      enumset = bitmask.validate();
      for(PictureAttribute attribute : enumset)
      {
         switch(attribute)
         {
            case Repeat:
               repeat = validateRepeat(raw.repeat);
               break;
            case AlphaMap:
               alphaMap = validateAlphaMap(raw.alphaMap);
               break;
            case AlphaXOrigin:
               // The short cast keeps the low 16 bits and reads them as signed, so a raw value
               // whose low 16 bits are 0xFFFF gives -1, while 0x0010 gives 16.
               alphaXOrigin = (short) (raw.alphaXOrigin & Mask.SHORT_MASK);
               break;
            case AlphaYOrigin:
               alphaYOrigin = (short) (raw.alphaYOrigin & Mask.SHORT_MASK);
               break;
            case ClipXOrigin:
               clipXOrigin = (short) (raw.clipXOrigin & Mask.SHORT_MASK);
               break;
            case ClipYOrigin:
               clipYOrigin = (short) (raw.clipYOrigin & Mask.SHORT_MASK);
               break;
            case ClipMask:
               clipMask = validateClipMask(raw.clipMask);
               break;
            case GraphicsExposure:
               graphicsExposure = verifyXBoolean(raw.graphicsExposure);
               break;
            case SubwindowMode:
               // The enum checks see only the low byte of the raw field, via oneByteOf.
               subwindowMode = Request.verifyEnum(SubwindowMode.class, oneByteOf(raw.subwindowMode),
                     "Invalid subwindow-mode");
               break;
            case PolyEdge:
               polyEdge = Request.verifyEnum(PolyEdge.class, oneByteOf(raw.polyEdge), "Invalid poly-edge");
               break;
            case PolyMode:
               polyMode = Request.verifyEnum(PolyMode.class, oneByteOf(raw.polyMode), "Invalid poly-mode");
               break;
            case Dither:
               // The dither atom is checked as optional, and the validated result is stored as
               // returned.
               dither = new ATOM(request, raw.dither, Optional.ISOPTIONAL).validate();
               break;
            case ComponentAlpha:
               componentAlpha = verifyXBoolean(raw.componentAlpha);
               break;
         }
      }
   }

   /**
    * Turns the low byte of a raw field into XBoolean, failing with the given message when it is
    * not a valid XBoolean value.
    */
   private @Nullable XBoolean verifyXBoolean(int value) throws ErrorException
   {
      return Request.verifyEnum(XBoolean.class, oneByteOf(value), "boolean must be 0 or 1");
   }

   /*******************************************
    *
    * Change attributes assuming validation is passed.
    *
    * @param picture The picture to change.
    */

   public void changeAttributes(@NotNull IPicture picture)
   {
      // Requires that validate has already run and filled enumset.
      assert enumset != null;
      for(PictureAttribute attribute : enumset)
      {
         switch(attribute)
         {
            case Repeat:
               picture.changeRepeat(repeat);
               break;
            case AlphaMap:
               ((Picture)picture).changeAlphaMap(alphaMap);
               break;
            case AlphaXOrigin:
               picture.changeAlphaXOrigin(alphaXOrigin);
               break;
            case AlphaYOrigin:
               picture.changeAlphaYOrigin(alphaYOrigin);
               break;
            case ClipXOrigin:
               picture.changeClipXOrigin(clipXOrigin);
               break;
            case ClipYOrigin:
               picture.changeClipYOrigin(clipYOrigin);
               break;
            case ClipMask:
               ((Picture)picture).changeClipMask(clipMask);
               break;
            case GraphicsExposure:
               // Only XBoolean.True becomes true; any other stored value gives false.
               picture.changeGraphicsExposure(graphicsExposure == XBoolean.True);
               break;
            case SubwindowMode:
               picture.changeSubwindowMode(subwindowMode);
               break;
            case PolyEdge:
               picture.changePolyEdge(polyEdge);
               break;
            case PolyMode:
               picture.changePolyMode(polyMode);
               break;
            case Dither:
               picture.changeDither(dither);
               break;
            case ComponentAlpha:
               picture.changeComponentAlpha(componentAlpha == XBoolean.True);
               break;
         }
      }
   }

   /*******************************************
    *
    * Return only the least significant byte of the supplied value.
    *
    * @param value The value to alter.
    *
    * @return The least significant byte of the supplied value.
    */

   protected static int oneByteOf(int value)
   {
      // Keeps only the low byte, so 0x1234 becomes 0x34.
      return value & Mask.BYTE_MASK;
   }

   private Repeat validateRepeat(int value) throws ErrorException
   {
      // REPEAT checks both that the byte names a Repeat value and that this value is allowed for
      // the Render version the client registered.
      REPEAT protocolObject = new REPEAT(request, (short)oneByteOf(value));
      return protocolObject.validate();
   }

   private @Nullable Picture validateAlphaMap(@NotNull RawPICTURE value) throws ErrorException
   {
      Picture result;
      // This test comes before the zero check, so without a screen even a zero (none) alpha map is
      // rejected with BadPixmap.
      if(screen == null)
         throw new ErrorException("Cannot set an alpha map on a non-drawable Picture", ErrorCode.BadPixmap,
               value.value);
      // A zero id leaves the result null, and changeAttributes then passes null to changeAlphaMap.
      if(value.value == 0)
         result = null;
      else
      {
         PICTURE protocolObject = new PICTURE(request, value);
         IPicture temp = protocolObject.validate();
         // The id must resolve to a Picture instance; other IPicture kinds raise BadPixmap
         // carrying the raw id.
         if (!(temp instanceof Picture))
            throw new ErrorException("A non-drawable picture cannot be set as an alpha map", ErrorCode.BadPixmap,
                  value.value);
         result = (Picture)temp;
         // The alpha map picture must be backed by a pixmap drawable; any other drawable type
         // raises BadMatch.
         if(result.getDrawable().getDrawableType() != DrawableType.PIXMAP)
            throw new ErrorException("The alpha-map must refer to a picture containing a pixmap", ErrorCode.BadMatch);
      }
      return result;
   }

   private @Nullable Pixmap validateClipMask(@NotNull RawPIXMAP value) throws ErrorException
   {
      Pixmap result = null;
      // Mirrors the alpha map rule but reports BadDrawable with the raw xid.
      if(screen == null)
         throw new ErrorException("Cannot set a clip mask on a non-drawable Picture", ErrorCode.BadDrawable,
               value.xid);
      // A zero xid leaves the clip mask null; any other xid must resolve to a matching bitmap.
      if(value.xid != 0)
         result = getMatchingBitmap(value, screen);
      return result;
   }

   /*******************************************
    *
    * Return the pixmap, checking that it has depth 1 and is on the given screen.
    *
    * @param value The raw PIXMAP to convert.
    * @param pScreen The screen to match.
    *
    * @return the equivalent Pixmap
    *
    * @throws ErrorException
    */

   protected final @NotNull Pixmap getMatchingBitmap(@NotNull RawPIXMAP value, IScreen pScreen) throws ErrorException
   {
      // Looks the id up first, so an unknown pixmap fails inside getPixmap before the depth and
      // screen tests run.
      Pixmap result = getPixmap(value);
      // Screens are compared by reference, so the pixmap must sit on the very same screen object
      // passed in, and its depth must be exactly 1.
      if(result.getDepth() != 1 || result.getScreen() != pScreen)
         throw new ErrorException(
               "The clip-mask pixmap must be depth 1 with the same root as the picture's drawable", ErrorCode.BadMatch);
      return result;
   }

   /*******************************************
    *
    * Return a pixmap.
    *
    * @param value The raw PIXMAP to convert.
    *
    * @return the equivalent Pixmap
    *
    * @throws ErrorException
    */

   protected final @NotNull Pixmap getPixmap(@NotNull RawPIXMAP value) throws ErrorException
   {
      PIXMAP protocolObject = new PIXMAP(request, value);
      Pixmap result = protocolObject.validate();
      // PIXMAP.validate is expected either to return a pixmap or to throw, which is why the result
      // is declared NotNull.
      assert result != null;
      return result;
   }
}
