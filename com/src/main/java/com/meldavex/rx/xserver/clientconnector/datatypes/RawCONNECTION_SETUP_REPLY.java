/*
 * Holds the server's reply to a connection setup in one of two shapes, chosen by success. Zero
 * means a refusal that carries only the version numbers, the length and a reason string. Any other
 * value means an accepted connection, which carries the resource-ID allocation, image format
 * settings, keycode range, vendor string, pixmap formats and screens. The field annotations
 * describe the wire layout: @IF conditions test success, and counts or lengths come from sibling
 * fields. debugString, equals and hashCode each branch on success, so only the fields of the
 * chosen shape count.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.protocol.Order;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = true)
@DataTypeProtocol
public class RawCONNECTION_SETUP_REPLY implements Serializable, IRawDataType<RawCONNECTION_SETUP_REPLY>
{
	@CARD8
	public final int 		success;
	
	/**
	 * Present only on an accepted reply, and compared in equals and mixed into hashCode only on
	 * that branch.
	 */
	@IF("that.success != 0")
	@CARD8
	public final int 		detail;
	
	
	@IF("that.success == 0")
	@CARD8
	public final int 		reasonLength;
	
	@CARD16
	public final int 		majorVersion;
	@CARD16
	public final int 		minorVersion;
	
	/**
	 * Compared in both branches of equals and printed as the length of data.
	 */
	@CARD16
	public final int 		length;
	
	
	@IF("that.success != 0")
	@CARD32
	public final int 		releaseNumber;
	
	/**
	 * Together with resourceIDMask, gives the client number returned by getClientIndex().
	 */
	@IF("that.success != 0")
	@CARD32
	public final int 		resourceIDBase;

	/**
	 * The number of set bits in this mask is the shift that both getClientIndex methods use.
	 */
	@IF("that.success != 0")
	@CARD32
	public final int 		resourceIDMask;

	@IF("that.success != 0")
	@CARD32
	public final int 		motionBufferSize;

	@IF("that.success != 0")
	@CARD16
	public final int 		vendorLength;

	@IF("that.success != 0")
	@CARD16
	public final int 		maxRequestLength;
	
	@IF("that.success != 0")
	@CARD8
	public final int 		nScreens;
	
	@IF("that.success != 0")
	@CARD8
	public final int 		nPixmapFormats;
	
	/**
	 * debugString compares this with the ordinal of Order.MSBFirst; any other value prints as LSB
	 * First, and bitmapBitOrder is handled the same way.
	 */
	@IF("that.success != 0")
	@CARD8
	public final int 		imageByteOrder;

	@IF("that.success != 0")
	@CARD8
	public final int 		bitmapBitOrder;

	@IF("that.success != 0")
	@CARD8
	public final int 		bitmapScanlineUnit;

	@IF("that.success != 0")
	@CARD8
	public final int 		bitmapScanlinePad;

	@IF("that.success != 0")
	public final RawKEYCODE	minKeycode;
	
	@IF("that.success != 0")
	public final RawKEYCODE	maxKeycode;

	/**
	 * Being static, this holds no per-instance data; it only marks where a four-byte pad sits in
	 * the accepted layout, after the keycodes.
	 */
	@IF("that.success != 0")
	@PAD8(4)
	private static final int pad = 0;
	
	@IF("that.success != 0")
	@STRING8("that.vendorLength")
	public final String 			vendor;
	
	@IF("that.success != 0")
	@OBJECT_ARRAY("that.nPixmapFormats")
	public final RawPIXMAP_FORMAT[]	pixmapFormats; 
	
	/**
	 * Searched by findVisual, which reaches the visuals through each screen's allowedDepths.
	 */
	@IF("that.success != 0")
	@OBJECT_ARRAY("that.nScreens")
	public final RawSCREEN[]		replyScreens; 
	
	/**
	 * Set only on a refused reply; equals and hashCode call methods on it in that branch, so a
	 * refused reply needs a non-null reason.
	 */
	@IF("that.success == 0")
	@STRING8("that.reasonLength")
	public final String 			reason;

    /**
     * Stores every argument as given, including the array references, with no checks; fields
     * outside the shape chosen by success still need some value.
     */
    public RawCONNECTION_SETUP_REPLY(int success, int detail, int reasonLength, int majorVersion,
                                     int minorVersion, int length, int releaseNumber, int resourceIDBase,
                                     int resourceIDMask, int motionBufferSize, int vendorLength,
                                     int maxRequestLength, int nScreens, int nPixmapFormats,
                                     int imageByteOrder, int bitmapBitOrder, int bitmapScanlineUnit,
                                     int bitmapScanlinePad, RawKEYCODE minKeycode, RawKEYCODE maxKeycode,
                                     String vendor, RawPIXMAP_FORMAT[] pixmapFormats,
                                     RawSCREEN[] replyScreens, String reason)
    {
        this.success = success;
        this.detail = detail;
        this.reasonLength = reasonLength;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.length = length;
        this.releaseNumber = releaseNumber;
        this.resourceIDBase = resourceIDBase;
        this.resourceIDMask = resourceIDMask;
        this.motionBufferSize = motionBufferSize;
        this.vendorLength = vendorLength;
        this.maxRequestLength = maxRequestLength;
        this.nScreens = nScreens;
        this.nPixmapFormats = nPixmapFormats;
        this.imageByteOrder = imageByteOrder;
        this.bitmapBitOrder = bitmapBitOrder;
        this.bitmapScanlineUnit = bitmapScanlineUnit;
        this.bitmapScanlinePad = bitmapScanlinePad;
        this.minKeycode = minKeycode;
        this.maxKeycode = maxKeycode;
        this.vendor = vendor;
        this.pixmapFormats = pixmapFormats;
        this.replyScreens = replyScreens;
        this.reason = reason;
    }

    /**
     * Shifts resourceIDBase right by the number of set bits in resourceIDMask, which yields the
     * client number when those bits are the low, contiguous ones. Example: mask 0x001FFFFF has 21
     * set bits, so base 0x00400000 gives 2. A refused reply returns 0.
     */
    public int getClientIndex()
    {
        return success == 0 ? 0 : resourceIDBase >>> Integer.bitCount(resourceIDMask);
    }

    /**
     * Keeps the bits of xid that lie in the low 29 but outside resourceIDMask, then shifts them
     * down by the mask's set-bit count. Example: mask 0x001FFFFF and xid 0x00400005 give a kept
     * mask of 0x1FE00000, xid & kept is 0x00400000, and shifting by 21 gives 2. A refused reply
     * returns 0.
     */
    public int getClientIndex(int xid)
    {
        if (success == 0) {
            return 0;
        }
        // Low 29 bits, matching the @BITSIZE(29) declared on the XID fields of the ID types.
        int clientIndexMask = 0x1FFFFFFF;
        clientIndexMask &= ~resourceIDMask;
        return (xid & clientIndexMask) >> Integer.bitCount(resourceIDMask); 
    }

    /**
     * Writes the fields of the reply's shape into t and returns t's text. Accepted replies print
     * the resource IDs in hex and give each pixmap format and screen a numbered label before its
     * own output. Refused replies print the versions as hex bytes, followed by the reason.
     */
    public String debugString(@NotNull final ProtocolDebugBuilder t)
    {
        t.decimal("success", success);
   
        if (success != 0 ) 
        {
         t.decimal("protocol-major-version", majorVersion);
         t.decimal("protocol-minor-version", minorVersion); 
         t.decimal("length of data", length);
         t.decimal("release-number", releaseNumber);
         t.hexInt("resource-id-base", resourceIDBase);
         t.hexInt("resource-id-mask", resourceIDMask);
         t.decimal("motion-buffer-size", motionBufferSize);
         t.decimal("length of vendor", vendorLength);
         t.decimal("maximum-request-length", maxRequestLength);
         t.decimal("number of roots", nScreens);
         t.decimal("number of pixmap-formats", nPixmapFormats);

         String fmt = imageByteOrder == Order.MSBFirst.ordinal() ? "MSB First" : "LSB First"; 
         t.description("image-byte-order", fmt);
   
         fmt = bitmapBitOrder == Order.MSBFirst.ordinal() ? "MSB First" : "LSB First";
         t.description("bitmap-format-bit-order", fmt);
   
         t.decimal("bitmap-format-scanline-unit", bitmapScanlineUnit);
         t.decimal("bitmap-format-scanline-pad", bitmapScanlinePad);
         minKeycode.debugString(t, "min-keycode");
         maxKeycode.debugString(t, "max-keycode");
         t.description("vendor", vendor);
   
         t.iteration("pixmap-formats", pixmapFormats, new IArrayElementDebug()
         {
            public void debugElement(final int i, final Object o)
            {
               RawPIXMAP_FORMAT pf = (RawPIXMAP_FORMAT)o;
               t.label("--- pixmap-format " + i + " ---");
               pf.debugString(t);
            }
         });
   
         t.iteration("screens", replyScreens, new IArrayElementDebug()
         {
            public void debugElement(final int i, final Object o)
            {
                RawSCREEN screen = (RawSCREEN)o;
                t.label("--- screen " + i + " ---");
                screen.debugString(t);
            }
         });
        }
        else
        {
         t.hexByte("protocol-major-version", majorVersion);
         t.hexByte("protocol-minor-version", minorVersion);
         t.description("reason", reason);
        }

        return t.toString();
	}

	//--------------------------------------------------------------------------------
	// equals/hashCode
	//--------------------------------------------------------------------------------
	
	@Override
	public boolean equals(@Nullable Object obj)
	{
	  if (this == obj)
	  {
	      return true;
	  }
	  
	  if (obj == null || getClass() != obj.getClass())
	  {
	      return false;
	  }

	  // Only this.success picks the branch; in the refused branch, success == that.success then
	  // settles whether the other side is refused too.
	  RawCONNECTION_SETUP_REPLY that = (RawCONNECTION_SETUP_REPLY) obj;

      if (this.success == 0)  // no connection
      {
          return success == that.success &&
                 this.majorVersion == that.majorVersion &&
                 this.minorVersion == that.minorVersion &&
                 this.length == that.length &&
                 this.reasonLength == that.reasonLength &&
                 this.reason.equals(that.reason);

      }

      // Accepted replies compare every wire field plus the keycodes and vendor, and compare the
      // arrays element by element through Arrays.equals, which calls equals on each
      // RawPIXMAP_FORMAT and RawSCREEN.
      return this.bitmapBitOrder == that.bitmapBitOrder &&
             this.bitmapScanlinePad == that.bitmapScanlinePad &&
             this.bitmapScanlineUnit == that.bitmapScanlineUnit &&
             this.detail == that.detail &&
             this.imageByteOrder == that.imageByteOrder &&
             this.length == that.length &&
             this.majorVersion == that.majorVersion &&
             this.maxRequestLength == that.maxRequestLength &&
             this.minorVersion == that.minorVersion &&
             this.motionBufferSize == that.motionBufferSize &&
             this.nPixmapFormats == that.nPixmapFormats &&
             this.nScreens == that.nScreens &&
             this.releaseNumber == that.releaseNumber &&
             this.resourceIDBase == that.resourceIDBase &&
             this.resourceIDMask == that.resourceIDMask &&
             this.success == that.success &&
             this.vendorLength == that.vendorLength &&
             this.maxKeycode.equals(that.maxKeycode) &&
             this.minKeycode.equals(that.minKeycode) &&
             Arrays.equals(this.pixmapFormats, that.pixmapFormats) &&
             Arrays.equals(this.replyScreens, that.replyScreens) &&
             this.vendor.equals(that.vendor);
	}

	/**
	 * Uses the same split on success as equals and mixes in, with the usual 31 multiplier, only
	 * the fields that equals compares in that branch.
	 */
	@Override
	public int hashCode()
	{
	  int result = success;
	  result = 31 * result + majorVersion;
      result = 31 * result + minorVersion;
      result = 31 * result + length;
      if (success == 0) 
      {
         result = 31 * result + reasonLength;
         result = 31 * result + reason.hashCode();
      }
      else
      {
          result = 31 * result + detail;
          result = 31 * result + releaseNumber;
          result = 31 * result + resourceIDBase;
          result = 31 * result + resourceIDMask;
          result = 31 * result + motionBufferSize;
          result = 31 * result + vendorLength;
          result = 31 * result + maxRequestLength;
          result = 31 * result + nScreens;
          result = 31 * result + nPixmapFormats;
          result = 31 * result + imageByteOrder;
          result = 31 * result + bitmapBitOrder;
          result = 31 * result + bitmapScanlineUnit;
          result = 31 * result + bitmapScanlinePad;
          result = 31 * result + minKeycode.hashCode();
          result = 31 * result + maxKeycode.hashCode();
          result = 31 * result + vendor.hashCode();
          result = 31 * result + Arrays.hashCode(pixmapFormats);
          result = 31 * result + Arrays.hashCode(replyScreens);
      }
      return result;
	}

    /**
     * Walks the screens, then each screen's allowed depths, then each depth's visuals, and returns
     * the first visual whose ID matches; returns null when no screen holds it.
     */
    @Nullable
    public RawVISUAL findVisual(final int visualID)
    {
        for (RawSCREEN screen : replyScreens)
        {
            for (RawDEPTH depth : screen.allowedDepths)
            {
                for (RawVISUAL visual : depth.visuals)
                {
                    if (visual.visualID.xid == visualID)
                    {
                        return visual;
                    }
                }
            }
        }

        return null;
    }
}
