/*
 * Carries a pseudo request made of an array of Visual objects, a screen number, a GLX resource to
 * add and a drawable id to delete, and converts it between the plain X wire body (readBody,
 * writeBody), a compressed bit stream (decode, encode) and a playback copy with remapped ids
 * (translate). The visuals travel as a length-prefixed byte array of Java serialization; an
 * envelope builds that array once in getSerializedVisualsToAdd and reuses it for getSize,
 * writeBody and encode, so the declared size and the bytes written agree. Envelopes read from
 * either format keep the received bytes, so forwarding them again does not re-serialize. Both read
 * paths deserialize through VISUALS_FILTER, and each reader must consume fields in exactly the
 * order its writer produced them.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_Resource;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawResourceIDRequest;
import com.meldavex.rx.xserver.ddx.javami.BufferedImageType;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.structures.VisualID;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.visual.PixelChannel;
import com.meldavex.rx.xserver.dix.visual.PixelSpec;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.io.ObjectInputFilter;
import java.nio.BufferUnderflowException;
import java.util.List;

public final class ResourceIDRequestEnvelope extends XRequestEnvelope<RawResourceIDRequest>
{
  /**
   * Admits only the classes of the Visual array that getSerializedVisualsToAdd writes.
   */
  private static final ObjectInputFilter VISUALS_FILTER = ObjectInputFilter.allowFilter(List.of(Visual[].class, Visual.class,
      VisualID.class, XID.class, VisualClass.class, BufferedImageType.class, Enum.class, PixelSpec.class, PixelChannel.class)::contains,
      ObjectInputFilter.Status.REJECTED);

  /**
   * Computes header plus body length: the 20 fixed bytes are the 4-byte header, screen number 4,
   * client index 2, name length 2, drawable xid 4 and delete id 4, then the 4-byte length prefix,
   * the visuals bytes and the type name, each with its pad. For 37 visual bytes and a 9-character
   * name this gives 20 + 41 + 9 plus the two pads.
   */
  public static int getSize(RawResourceIDRequest request, byte[] serializedVisualsToAdd)
  {
    int size = 20;
    size += 4 + serializedVisualsToAdd.length;
    size += XByteBuffer.pad(serializedVisualsToAdd.length);
    size += request.drawableToAdd.resourceTypeName.length();
    size += XByteBuffer.pad(request.drawableToAdd.resourceTypeName.length());
    return size;
  }

  /**
   * Binds the PSEUDO_REQUEST major opcode and ResourceID minor opcode to this envelope's static
   * readers; the request carries no sequence number and is not synchronous.
   */
  public static final IRequestFactory<RawResourceIDRequest> factory = new IRequestFactory<RawResourceIDRequest>()
  {
    public OpCode getMajorOpCode()
    {
      return OpCode.PSEUDO_REQUEST;
    }

    public Enum getMinorOpCode()
    {
      return PseudoRequestsOpCode.ResourceID;
    }

    public boolean hasSequenceNumber()
    {
      return false;
    }

    public boolean isSynchronous()
    {
      return false;
    }

    public ResourceIDRequestEnvelope create(RawResourceIDRequest request)
    {
      return new ResourceIDRequestEnvelope(request);
    }

    // Only the buffer is used; the client index, sequence number and detail byte play no part in
    // parsing this body.
    public ResourceIDRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodyLength, XByteBuffer buffer) throws ErrorException
    {
      return ResourceIDRequestEnvelope.readBody(bodyLength, buffer);
    }

    public ResourceIDRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
      return ResourceIDRequestEnvelope.decode(clientCache, buffer);
    }

    // Builds a new request in which only the drawable xid and the delete id pass through the
    // translator; the visuals, screen number, client index and type name are copied as they are,
    // and the input request is not modified.
    public RawResourceIDRequest translate(RawResourceIDRequest request, ITranslator translator)
    {
      int drawableToAdd_xid = translator.translateXID(request.drawableToAdd.xid.xid);
      RawDRAWABLE drawableToAdd_drawable = new RawDRAWABLE(drawableToAdd_xid);
      RawGLX_Resource drawableToAdd = new RawGLX_Resource(request.drawableToAdd.clientIndex, request.drawableToAdd.resourceTypeNameLength,
          request.drawableToAdd.resourceTypeName, drawableToAdd_drawable);
      int drawableToDelete_id = translator.translateXID(request.drawableToDelete.id);
      RawGLX_DRAWABLE drawableToDelete = new RawGLX_DRAWABLE(drawableToDelete_id);
      return new RawResourceIDRequest(request.visualsToAdd, request.visualsScreenNbr, drawableToAdd, drawableToDelete);
    }
  };

  /**
   * Passing null defers serialization of the visuals until the first call that needs the bytes.
   */
  public static ResourceIDRequestEnvelope create(Visual[] visualsToAdd, int visualsScreenNbr, RawGLX_Resource drawableToAdd, RawGLX_DRAWABLE drawableToDelete)
  {
    RawResourceIDRequest request = new RawResourceIDRequest(visualsToAdd, visualsScreenNbr, drawableToAdd, drawableToDelete);
    byte[] serializedVisualsToAdd = null;
    return new ResourceIDRequestEnvelope(request, serializedVisualsToAdd);
  }

  public static ResourceIDRequestEnvelope readBody(int length,
      XByteBuffer buffer) throws ErrorException
  {
    // The unsigned CARD32 is cast to int, so a value above Integer.MAX_VALUE turns negative and is
    // caught by the range test; a length larger than the remaining bytes is also refused before
    // the array is allocated.
    int serializedVisualsToAddLength = (int)buffer.getCARD32();
    if(serializedVisualsToAddLength < 0 || serializedVisualsToAddLength > buffer.remaining())
    {
      throw new BufferUnderflowException();
    }
    byte[] serializedVisualsToAdd = new byte[serializedVisualsToAddLength];
    buffer.get(serializedVisualsToAdd);
    // The raw bytes are kept in the new envelope alongside the deserialized array, so writing the
    // envelope again reproduces them unchanged.
    Visual[] visualsToAdd = (Visual[])CompressionUtility.deserialize(serializedVisualsToAdd, false, VISUALS_FILTER);
    // Padding is skipped only after the visuals have been read, since its amount depends on their
    // length.
    buffer.skipPad(serializedVisualsToAddLength, 4);
    int visualsScreenNbr = buffer.getCARD32asInt();
    int drawableToAdd_clientIndex = buffer.getCARD16();
    int drawableToAdd_resourceTypeNameLength = buffer.getCARD16();
    String drawableToAdd_resourceTypeName = buffer.getSTRING8(drawableToAdd_resourceTypeNameLength, true);
    int drawableToAdd_xid = buffer.getCARD32asInt();
    RawDRAWABLE drawableToAdd_drawable = new RawDRAWABLE(drawableToAdd_xid);
    RawGLX_Resource drawableToAdd = new RawGLX_Resource(drawableToAdd_clientIndex, drawableToAdd_resourceTypeNameLength, drawableToAdd_resourceTypeName, drawableToAdd_drawable);
    int drawableToDelete_id = buffer.getCARD32asInt();
    RawGLX_DRAWABLE drawableToDelete = new RawGLX_DRAWABLE(drawableToDelete_id);
    RawResourceIDRequest request = new RawResourceIDRequest(visualsToAdd, visualsScreenNbr, drawableToAdd, drawableToDelete);
    return new ResourceIDRequestEnvelope(request, serializedVisualsToAdd);
  }

  /**
   * Writes the body in the order readBody expects: length prefix, visual bytes, pad to four,
   * screen number, client index, name length, name, drawable xid, delete id.
   */
  public static void writeBody(RawResourceIDRequest request, XByteBuffer buffer, byte[] serializedVisualsToAdd)
  {
    buffer.putCARD32(serializedVisualsToAdd.length);
    buffer.put(serializedVisualsToAdd);
    buffer.putPad(serializedVisualsToAdd.length, 4);
    buffer.putCARD32asInt(request.visualsScreenNbr);
    buffer.putCARD16(request.drawableToAdd.clientIndex);
    buffer.putCARD16(request.drawableToAdd.resourceTypeNameLength);
    buffer.putSTRING8(request.drawableToAdd.resourceTypeName, true);
    buffer.putCARD32asInt(request.drawableToAdd.xid.xid);
    buffer.putCARD32asInt(request.drawableToDelete.id);
  }

  public static ResourceIDRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer)
  {
    // Reads the length with the same arguments encode used to write it, so the two calls must
    // change together.
    int serializedVisualsToAddLength = buffer.decodeCARD32asInt(32, 8);
    byte serializedVisualsToAdd[] = buffer.decodeLISTofINT8(serializedVisualsToAddLength);
    Visual[] visualsToAdd = (Visual[])CompressionUtility.deserialize(serializedVisualsToAdd, false, VISUALS_FILTER);
    int visualsScreenNbr = buffer.decodeCARD32asInt();
    int drawableToAdd_clientIndex = buffer.decodeCARD16();
    int drawableToAdd_resourceTypeNameLength = buffer.decodeCARD16();
    String drawableToAdd_resourceTypeName = buffer.decodeString(drawableToAdd_resourceTypeNameLength);
    int drawableToAdd_xid;
    // A flag bit of 1 means the drawable xid was written with 32 bits, 0 means 29 bits; both forms
    // go through the client's drawableCache, so encode and decode must update that cache in the
    // same order to stay in step.
    if(buffer.readLowOrderNBits(1) == 1)
    {
      drawableToAdd_xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
    }
    else
    {
      drawableToAdd_xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
    }
    RawDRAWABLE drawableToAdd_drawable = new RawDRAWABLE(drawableToAdd_xid);
    RawGLX_Resource drawableToAdd = new RawGLX_Resource(drawableToAdd_clientIndex, drawableToAdd_resourceTypeNameLength, drawableToAdd_resourceTypeName, drawableToAdd_drawable);
    int drawableToDelete_id;
    // The delete id uses the same flag scheme but bypasses the drawable cache, matching encode.
    if(buffer.readLowOrderNBits(1) == 1)
    {
      drawableToDelete_id = buffer.decodeCARD32asInt(32);
    }
    else
    {
      drawableToDelete_id = buffer.decodeCARD32asInt(29);
    }
    RawGLX_DRAWABLE drawableToDelete = new RawGLX_DRAWABLE(drawableToDelete_id);
    RawResourceIDRequest request = new RawResourceIDRequest(visualsToAdd, visualsScreenNbr, drawableToAdd, drawableToDelete);
    return new ResourceIDRequestEnvelope(request, serializedVisualsToAdd);
  }

  public static void encode(RawResourceIDRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer, byte[] serializedVisualsToAdd)
  {
    buffer.encodeCARD32asInt(serializedVisualsToAdd.length, 32, 8);
    buffer.encodeLISTofINT8(serializedVisualsToAdd);
    buffer.encodeCARD32asInt(request.visualsScreenNbr);
    buffer.encodeCARD16(request.drawableToAdd.clientIndex);
    buffer.encodeCARD16(request.drawableToAdd.resourceTypeNameLength);
    buffer.encodeString(request.drawableToAdd.resourceTypeName);
    // A flag bit tells whether the id needs all 32 bits or fits in 29
    if((request.drawableToAdd.xid.xid & (~0x1FFFFFFF)) != 0)
    {
      // The mask keeps the top three bits: 0x20000001 has bit 29 set and takes the 32-bit form
      // with flag 1, while 0x1FFFFFFF takes the 29-bit form with flag 0.
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(request.drawableToAdd.xid.xid, clientCache.requestCache.drawableCache, 32);
    }
    else
    {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.drawableToAdd.xid.xid, clientCache.requestCache.drawableCache, 29);
    }
    // Same width test for the delete id, written without the drawable cache so the decoder reads
    // it the same way.
    if((request.drawableToDelete.id & (~0x1FFFFFFF)) != 0)
    {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(request.drawableToDelete.id, 32);
    }
    else
    {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.drawableToDelete.id, 29);
    }
  }

  /**
   * Null until getSerializedVisualsToAdd fills it, unless a reader supplied the bytes it received;
   * once set it is not replaced.
   */
  private byte[] serializedVisualsToAdd;

  /**
   * Leaves the serialized visuals null so they are produced on first use.
   */
  public ResourceIDRequestEnvelope(RawResourceIDRequest request)
  {
    super(request);
    this.serializedVisualsToAdd = null;
  }

  public ResourceIDRequestEnvelope(RawResourceIDRequest request, byte[] serializedVisualsToAdd)
  {
    super(request);
    this.serializedVisualsToAdd = serializedVisualsToAdd;
  }

  /**
   * Returns {@code false}.
   */
  public boolean hasSequenceNumber()
  {
    return false;
  }

  /**
   * Returns the total number of bytes in the request (header plus body) as they are written to the wire.
   */
  public int getSize()
  {
    // May trigger serialization of the visuals, since their byte length is part of the size.
    return getSize(request, getSerializedVisualsToAdd());
  }

  /**
   * Writes the body to the specified output buffer.
   */
  public void writeBody(OutputBuffer<XByteBuffer> output)
  {
    byte[] serializedVisualsToAdd = getSerializedVisualsToAdd();
    // The 4-byte header counted by getSize is not written here, so 4 is subtracted; a size of 76
    // requests 72 bytes from the output.
    int size = getSize(request, serializedVisualsToAdd) - 4;
    XByteBuffer buffer = output.need(size);
    writeBody(request, buffer, serializedVisualsToAdd);
  }

  /**
   * Encodes the request, but does not encode the request opcode and the
   * request length.
   * @param clientCache  the client cache.
   * @param requestCache the request cache.
   * @param buffer       the encode buffer to which the request is written.
   */
  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
  {
    byte[] serializedVisualsToAdd = getSerializedVisualsToAdd();
    encode(request, clientCache, requestCache, buffer, serializedVisualsToAdd);
  }

  /**
   * Synchronized so that concurrent callers serialize at most once and all receive the same array,
   * keeping getSize and the written bytes consistent.
   */
  private synchronized byte[] getSerializedVisualsToAdd()
  {
    if(serializedVisualsToAdd == null)
    {
      serializedVisualsToAdd = CompressionUtility.serialize(request.visualsToAdd, false).getBuf();
    }
    return serializedVisualsToAdd;
  }
}
