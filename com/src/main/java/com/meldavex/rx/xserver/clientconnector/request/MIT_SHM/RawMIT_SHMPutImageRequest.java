/*
 * Holds one decoded MIT-SHM PutImage request as a set of immutable values, together with the
 * client index and sequence number that the constructor passes to RawExtensionRequest along with
 * the fixed MIT_SHM major and PutImage minor opcodes. The constructor is the only place fields are
 * set, and a Client is needed only later, when createRealRequest wraps this record in an
 * MIT_SHMPutImageRequest. equals and hashCode use the same fields plus the superclass result, and
 * traceExtensionRequestData writes those fields in declaration order to a ProtocolDebugBuilder.
 */
package com.meldavex.rx.xserver.clientconnector.request.MIT_SHM;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.MIT_SHM.RawSHMSEGMENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.extensions.MIT_SHM.request.MIT_SHMPutImageRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

//----------------------------------------------------------------------------------------------------------------------

public class RawMIT_SHMPutImageRequest extends RawExtensionRequest<MITSharedMemoryOpCode>
{
   /**
    * Non-null is relied on: equals, hashCode and traceExtensionRequestData call methods on did,
    * gcid and shmSeg without null checks, so a null in any of them surfaces there as a
    * NullPointerException.
    */
   @NotNull
   public final RawDRAWABLE   did;          // drawable XID

   @NotNull                                  
   public final RawGCONTEXT   gcid;         // GC

   /**
    * CARD16 values are held in a signed short, so anything above 32767 reads back negative in
    * Java; for example 40000 is stored as -25536, and code that needs the unsigned value has to
    * mask with 0xFFFF.
    */
   @CARD16                                   
   public final short         totalWidth;   // total width

   @CARD16                                   
   public final short         totalHeight;  // total height

   @CARD16                                   
   public final short         srcx;         // src x

   @CARD16                                   
   public final short         srcy;         // src y

   @CARD16                                   
   public final short         srcWidth;     // src width

   @CARD16                                   
   public final short         srcHeight;    // src height

   /**
    * INT16 is signed, so the short range of -32768 to 32767 matches it directly with no
    * reinterpretation.
    */
   @INT16                                    
   public final short         dstx;         // dst x

   @INT16                                    
   public final short         dsty;         // dst y

   /**
    * CARD8 is held in a signed byte, so 200 is stored as -56 and needs masking with 0xFF to
    * recover the unsigned value.
    */
   @CARD8                                    
   public final byte          depth;        // depth

   /**
    * Rendered in traces by looking the value up in the Imaging enumeration rather than printing it
    * as a plain number.
    */
   @CARD8                                    
   public final byte          format;

   /**
    * Rendered in traces through the XBoolean enumeration.
    */
   @CARD8                                    
   public final byte          sendEvent;

   /**
    * Marks a one-byte pad between sendEvent and shmSeg in the field order; being static it holds
    * no per-request value and takes no part in equals or hashCode.
    */
   @PAD8
   private final static int pad = 0;
                   
   @NotNull                                  
   public final RawSHMSEGMENT shmSeg;

   
   /**
    * CARD32 held in a signed int, so values from 0x80000000 up read back negative, for example
    * 0x80000000 as -2147483648.
    */
   @CARD32                                   
   public final int           offset;

//----------------------------------------------------------------------------------------------------------------------

   
   
   
   public RawMIT_SHMPutImageRequest(int oldClientIndex,
                                    long sequenceNumber,
                                    @NotNull RawDRAWABLE did,
                                    @NotNull RawGCONTEXT gcid,
                                    short totalWidth,
                                    short totalHeight,
                                    short srcx,
                                    short srcy,
                                    short srcWidth,
                                    short srcHeight,
                                    int dstx,
                                    int dsty,
                                    byte depth,
                                    byte format,
                                    byte sendEvent,
                                    @NotNull RawSHMSEGMENT shmSeg,
                                    int offset)
   {
      // Major and minor opcodes are fixed here, so callers supply only the client index and
      // sequence number.
      super(oldClientIndex,
            OpCode.MIT_SHM,
            MITSharedMemoryOpCode.MIT_SHMPutImage,
            sequenceNumber);

      this.did = did;
      this.gcid = gcid;
      this.totalWidth = totalWidth;
      this.totalHeight = totalHeight;
      this.srcx = srcx;
      this.srcy = srcy;
      this.srcWidth = srcWidth;
      this.srcHeight = srcHeight;
      // The int arguments are narrowed to their low 16 bits: -1 stays -1, but 70000 becomes 4464.
      this.dstx = (short)dstx;
      this.dsty = (short)dsty;
      this.depth = depth;
      this.format = format;
      this.sendEvent = sendEvent;
      this.shmSeg = shmSeg;
      this.offset = offset;
      
   }

//----------------------------------------------------------------------------------------------------------------------

   @Override
   public boolean equals(Object o)
   {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      // The superclass compares the state it holds before any field here is checked.
      if (!super.equals(o)) return false;

      RawMIT_SHMPutImageRequest that = (RawMIT_SHMPutImageRequest) o;

      // Primitive fields come first so cheap mismatches short-circuit before the object equals
      // calls; shorts and bytes compare as raw bits, so the signedness of their storage does not
      // matter.
      return depth == that.depth &&
             dstx == that.dstx &&
             dsty == that.dsty &&
             format == that.format &&
             offset == that.offset &&
             sendEvent == that.sendEvent &&
             srcHeight == that.srcHeight &&
             srcWidth == that.srcWidth &&
             srcx == that.srcx &&
             srcy == that.srcy &&
             totalHeight == that.totalHeight &&
             totalWidth == that.totalWidth &&
             did.equals(that.did) &&
             gcid.equals(that.gcid) &&
             shmSeg.equals(that.shmSeg);
   }

//----------------------------------------------------------------------------------------------------------------------

   @Override
   public int hashCode()
   {
      // Starts from the superclass hash and folds in each field with the usual multiplier of 31,
      // over exactly the fields equals compares, so equal requests hash equally; casting a short
      // or byte sign-extends it, so depth stored as -56 contributes -56.
      int result = super.hashCode();
      result = 31 * result + did.hashCode();
      result = 31 * result + gcid.hashCode();
      result = 31 * result + (int) totalWidth;
      result = 31 * result + (int) totalHeight;
      result = 31 * result + (int) srcx;
      result = 31 * result + (int) srcy;
      result = 31 * result + (int) srcWidth;
      result = 31 * result + (int) srcHeight;
      result = 31 * result + (int) dstx;
      result = 31 * result + (int) dsty;
      result = 31 * result + (int) depth;
      result = 31 * result + (int) format;
      result = 31 * result + (int) sendEvent;
      result = 31 * result + shmSeg.hashCode();
      result = 31 * result + offset;
      return result;
   }

//----------------------------------------------------------------------------------------------------------------------

   @NotNull
   @Override
   public MIT_SHMPutImageRequest createRealRequest(Client client)
   {
      // Passes this record itself, so the real request reads its values from these public final
      // fields.
      return new MIT_SHMPutImageRequest(client, this);
   }

//----------------------------------------------------------------------------------------------------------------------

   @Override
   protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
   {
      // Output follows the field declaration order; the static pad is not written.
      did.debugString(protocolDebugBuilder);
      gcid.debugString(protocolDebugBuilder);
      protocolDebugBuilder.decimal("totalWidth", totalWidth);
      protocolDebugBuilder.decimal("totalHeight", totalHeight);
      protocolDebugBuilder.decimal("srcx", srcx);
      protocolDebugBuilder.decimal("srcy", srcy);
      protocolDebugBuilder.decimal("srcWidth", srcWidth);
      protocolDebugBuilder.decimal("srcHeight", srcHeight);
      protocolDebugBuilder.decimal("dstx", dstx);
      protocolDebugBuilder.decimal("dsty", dsty);
      protocolDebugBuilder.decimal("depth", depth);
      protocolDebugBuilder.enumeration("format", format, Imaging.class);
      protocolDebugBuilder.enumeration("sendEvent", sendEvent, XBoolean.class);
      shmSeg.debugString(protocolDebugBuilder);
      protocolDebugBuilder.decimal("offset", offset);
   }

//----------------------------------------------------------------------------------------------------------------------

}
