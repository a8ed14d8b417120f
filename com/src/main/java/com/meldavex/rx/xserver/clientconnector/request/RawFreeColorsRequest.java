/*
 * Holds a decoded free-colors request: a colormap id, a plane mask and the list of pixel values to
 * release. createRealRequest hands the whole raw object, with the Client, to FreeColorsRequest,
 * which can read the pixels through getPixel and getNPixels. traceRequestData prints the colormap,
 * the mask in hex and each pixel in hex. equals and hashCode compare and hash the pixel array by
 * content.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.FreeColorsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RawFreeColorsRequest extends RawRequest {
  @NotNull
  public final RawCOLORMAP mid;

  @CARD32
  @BLOCKSIZE(4)
  public final int planeMask;
  /**
   * The element-count expression is clamped with Math.max, so it never yields a negative count: a
   * length of 2 gives max(0, -1) = 0.
   */
  @OBJECT_ARRAY(value = "Math.max(0, that.length - 3)", rawType = WireTypeEnum.INT32, compressOptions = "32, 8")
  public final int [] pixels;

  public RawFreeColorsRequest(int clientIndex,
                              long sequenceNumber,
                              @NotNull RawCOLORMAP mid,
                              int planeMask,
                              int[] pixels) {
    super(clientIndex, sequenceNumber, OpCode.FREE_COLORS);

    this.mid = mid;
    this.planeMask = planeMask;
    // Stores the caller's array itself, not a copy, so the caller must leave it unchanged
    // afterwards. A later change would also alter the results of equals and hashCode.
    this.pixels = pixels;
  }

  /**
   * The index must lie between 0 and getNPixels() - 1, otherwise the array access throws
   * ArrayIndexOutOfBoundsException.
   */
  public int getPixel(int index) {
    return pixels[index];
  }

  public int getNPixels() {
    return pixels.length;
  }

  @NotNull
  @Override
  public FreeColorsRequest createRealRequest(Client cmi) {
    return
        new FreeColorsRequest(cmi, this);
  }

  @Override
  public void traceRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
    mid.debugString(protocolDebugBuilder);
    protocolDebugBuilder.hexInt("mask", planeMask);
    protocolDebugBuilder.iteration("pixels", pixels, new IArrayElementDebug() {
      @Override
      public void debugElement(int index, Object object) {
        // Labels each pixel by its position in the array, so the element at index 2 is printed as
        // "pixel 2".
        protocolDebugBuilder.hexInt("pixel " +index, (Integer) object);
      }
    });
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    RawFreeColorsRequest that = (RawFreeColorsRequest) o;

    return planeMask == that.planeMask && mid.equals(that.mid) && Arrays.equals(pixels, that.pixels);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + mid.hashCode();
    result = 31 * result + planeMask;
    result = 31 * result + Arrays.hashCode(pixels);
    return result;
  }
}
