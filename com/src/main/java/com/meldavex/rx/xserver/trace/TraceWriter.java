package com.meldavex.rx.xserver.trace;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.IndexManager;
import com.meldavex.rx.session.nio.AbstractRXResponseWriter;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.session.nio.XRequestWriter;
import com.meldavex.rx.xprotocol.envelope.XErrorEnvelope;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.ConnectionSetupReplyEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCloseClientEvent;
import com.meldavex.rx.xserver.clientconnector.request.RawConnectionSetupRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientGoneRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCreateClientRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.IAtomTable;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.extensionmap.ClientExtensionMap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Writes serialized X requests and responses to a trace output buffer.
 */
public class TraceWriter {
  private static final Logger logger = LogManager.getLogger();

  /**
   * The output buffer.
   */
  @NotNull private final OutputBuffer<XByteBuffer> output;

  /**
   * The time the writer started (relative).
   */
  private final long startTime;

  /**
   * The X request writer.
   */
  @NotNull private final XRequestWriter requestWriter;

  /**
   * The X response writer.
   */
  @NotNull private final MyResponseWriter responseWriter;

  /**
   * Trace state for each client, keyed by the client index.
   */
  @NotNull private final IndexManager<TraceClientState> clients = new IndexManager<TraceClientState>();

  /**
   * The timing supplier utility
   */
  @NotNull private final TraceWriterTimingSupplier timingSupplier;

  @NotNull private final List<TraceEnvironmentValue> environmentValues;

  /**
   * Constructor.
   *
   * @param output OutputBuffer - the output stream
   * @param clients TraceClientState - state data for the currently known clients
   * @param timingSupplier TraceWriterTimingSupplier - provides the timing values necessary for writing
   * @param environmentValues List(TraceEnvironmentValue) - values for capturing the writer's environment
   * @param rxA boolean - whether to use the default request writer instead of the X scope extension map
   */
  public TraceWriter(@NotNull OutputBuffer<XByteBuffer> output, @NotNull List<TraceClientState> clients,
                     @NotNull TraceWriterTimingSupplier timingSupplier, @NotNull List<TraceEnvironmentValue> environmentValues,
                     boolean rxA) {
    if (output == null) reportNullArgument(0);
    if (clients == null) reportNullArgument(1);
    if (timingSupplier == null) reportNullArgument(2);
    if (environmentValues == null) reportNullArgument(3);

    this.responseWriter = new MyResponseWriter();
    this.output = output;
    this.timingSupplier = timingSupplier;
    this.environmentValues = environmentValues;
    this.startTime = timingSupplier.getRelativeStartTime();
    // When rxA is true, the default request writer is used. Otherwise the writer is built from the
    // X scope extension map.
    if (rxA)
      this.requestWriter = new XRequestWriter();
    else
      this.requestWriter = new XRequestWriter(ClientExtensionMap.buildForXScope());

    // Each state is stored under its own index, so the indices of clients passed in are kept.
    for (TraceClientState state : clients) {
      this.clients.set(state.index, state);
    }
  }

  /**
   * Writes the header/initialization data to the root trace file.
   *
   * @param atomFactory IAtomTable - the atom table whose atoms should be written
   * @param settingsXml String to include current settings.xml
   * @param factoryXml String to include factory settings.xml
   * @param monitorsDescriptionXml XML describing the monitors
   * @throws java.io.IOException if there is a communication issue with the output stream
   */
  public void writeFileHeader(@NotNull IAtomTable atomFactory, final String settingsXml, final String factoryXml,
                              final String monitorsDescriptionXml)
    throws IOException {
    if (atomFactory == null) reportNullArgument(4);
    // The file header is a fixed 8 bytes: four single bytes (reserved, packet type, reserved,
    // trace version), then a CARD32 with the start time in whole seconds.
    final XByteBuffer buffer = output.need(8);

    buffer.putCARD8asInt(0); // reserved
    buffer.putCARD8asInt(TracePacketType.TimeStamp.ordinal());
    buffer.putCARD8asInt(0); // reserved
    buffer.putCARD8asInt(TraceVersion.VERSION_10_1.ordinal());
    // Milliseconds are divided down to seconds, so 5,000 ms is written as 5.
    buffer.putCARD32(timingSupplier.getAbsoluteStartTime() / 1000); // Time_t

    // The build properties, environment, settings, monitors and atoms follow the header in this
    // order, and each becomes its own record.
    writeNameValuePair(TraceBuildProperties.instance);
    writeEnvironment();
    writeSettings(settingsXml, factoryXml);
    writeMonitorsDescription(monitorsDescriptionXml);
    writeAtoms(atomFactory);
  }

  /**
   * Writes the given XRequest to the trace file.
   *
   * @param envelope XRequestEnvelope - the request
   */
  public void writeRequest(@NotNull XRequestEnvelope envelope) {
    if (envelope == null) reportNullArgument(5);

    // The create-client state must be registered before the unknown-client check below, so the
    // create request itself is traced for that client.
    if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOCreateClient))
      onCreateClientRequest((RawCreateClientRequest)envelope.getRequest());
    else if (envelope.isConnectionSetupRequest())
      onConnectionSetupRequest((RawConnectionSetupRequest)envelope.getRequest());

    int clientIndex = envelope.getClientIndex();
    // Client index 0 is always accepted. The writer uses it for records that belong to no client.
    if (clientIndex != 0 && clients.get(clientIndex) == null) {
      logger.warn("Attempt to trace request for unknown client: " + envelope);
    } else if (envelope.isConnectionSetupRequest()) {
      writeRecordHeader(envelope.getClientIndex(), TracePacketType.ConnClientPacket);
      // Padding in place of the sequence number and length
      output.need(4).putPAD8(4);
      requestWriter.write(envelope, output);
    } else {
      writeRecordHeader(envelope.getClientIndex(), TracePacketType.RequestPacket);
      XByteBuffer requestBuffer = output.need(4);
      // Only the low 16 bits of the sequence number are kept, so 65537 is written as 1.
      requestBuffer.putCARD16asShort((short)envelope.getSequenceNumber());

      // The request size in bytes becomes a count of 4-byte units, so 20 bytes is written as 5. A
      // count above 0xFFFF (over 262,140 bytes) does not fit in 16 bits, and 0 is written instead.
      int size = envelope.getSize() >> 2;
      if (size > 0xFFFF)
        requestBuffer.putCARD16(0);
      else
        requestBuffer.putCARD16asShort((short)size);
      requestWriter.write(envelope, output);
    }

    // Client-gone handling runs after the write, so the request is recorded before the client's
    // state can be removed.
    if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOClientGone))
      onClientGoneRequest((RawClientGoneRequest)envelope.getRequest());
  }

  /**
   * Writes the given XResponse to the trace file.
   *
   * @param envelope XResponseEnvelope - the response
   */
  public void writeResponse(@NotNull XResponseEnvelope envelope) {
    if (envelope == null) reportNullArgument(6);

    int clientIndex = envelope.getClientIndex();
    if (clientIndex != 0 && clients.get(clientIndex) == null) {
      logger.warn("Attempt to trace response for unknown client: " + envelope);
    } else if (envelope.isReply()) {
      writeRecordHeader(envelope.getClientIndex(), TracePacketType.ReplyPacket);
      responseWriter.write(envelope, output);
    } else if (envelope.isConnectionSetupReply()) {
      writeRecordHeader(envelope.getClientIndex(), TracePacketType.ConnectionInfoPacket);
      responseWriter.write(envelope, output);
    } else if (envelope.isEvent(EventCode.CloseClient)) {
      writeRecordHeader(envelope.getClientIndex(), TracePacketType.CloseConnectionPacket);
      // Only the record header is written for a close-client event. No body follows.
      onCloseClientEvent((PseudoRawCloseClientEvent)envelope.getResponse());
    } else {
      writeRecordHeader(envelope.getClientIndex(), TracePacketType.EventPacket);
      responseWriter.write(envelope, output);
    }
  }

  /**
   * Writes a close record for every client not already closed, forgets all clients, then marks the
   * reset with a server-level record.
   */
  public void reset() {
    for (TraceClientState state : clients) {
      if (!state.closed) {
        writeRecordHeader(state.index, TracePacketType.CloseConnectionPacket);
      }
    }

    clients.clear();

    writeRecordHeader(0, TracePacketType.ServerReset);
  }

  private void writeEnvironment() {
    for (TraceEnvironmentValue value : environmentValues) {
      writeRecordHeader(0, TracePacketType.EnvValuePacket);
      // Two CARD16 fields (type and length) come before the string bytes. The string's length()
      // sets both the reserved size and the length field.
      XByteBuffer traceBlock = output.need(4 + value.value.length());
      traceBlock.putCARD16(value.type.ordinal());
      traceBlock.putCARD16(value.value.length());
      traceBlock.putSTRING8(value.value, false);
    }
  }

  private void writeSettings(final String current_settings_xml, final String factory_settings_xml)
    throws IOException {
    writeData(new TraceCurrentSettings(current_settings_xml));
    writeData(new TraceDefaultSettings(factory_settings_xml));
  }

  private void writeMonitorsDescription(final String monitors_xml)
    throws IOException {
    writeData(new TraceMonitorsDescription(monitors_xml));
  }

  /**
   * Writes all of the cached atoms to the file, according to the atom table.
   *
   * @param atomFactory IAtomTable the atom table
   */
  private void writeAtoms(@NotNull IAtomTable atomFactory) {
    if (atomFactory == null) reportNullArgument(7);

    // Atoms are numbered from 1; stop at the first missing one
    int index = 1;
    Atom atom;
    // Atoms are read until the first index with no atom. Any atoms after a gap are not written.
    while (null != (atom = atomFactory.getAtom(index))) {
      writeAtom(atom);
      index++;
    }
  }

  /**
   * Writes a packet header for the given client index.
   *
   * @param clientIndex int - the client index
   * @param packetType TracePacketType - the packet type
   */
  private void writeRecordHeader(int clientIndex, @NotNull TracePacketType packetType) {
    if (packetType == null) reportNullArgument(8);

    // + 6 bytes
    final XByteBuffer buffer = output.need(6);
    buffer.putCARD8asInt(clientIndex);
    buffer.putCARD8asInt(packetType.ordinal());
    // The timestamp is the offset from this writer's start on the relative clock, not an absolute
    // time.
    buffer.putCARD32(timingSupplier.getRelativeProtocolTime() - startTime);
  }

  /**
   * Write an <B>arbitrary</B> data block.
   *
   * @param dataPair TraceEncodedNameValuePair the data
   * @throws IOException if the encoding charset is not supported
   */
  private void writeData(@NotNull TraceEncodedNameValuePair dataPair)
    throws IOException {
    if (dataPair == null) reportNullArgument(9);

    try {
      // The value is encoded before the header is written. An unsupported charset therefore throws
      // before any bytes of the record are emitted.
      final byte[] encoding = dataPair.getValue().getBytes(dataPair.getEncodingCharsetName());
      writeRecordHeader(0, TracePacketType.Data);
      // Data record format:
      // +  2 data type
      // +  2 name length
      // +  2 encoding name length
      // +  4 data length
      // ---
      // 10 bytes plus the name, the encoding name and the data
      final int length = 10 + dataPair.getName().length() + dataPair.getEncodingCharsetName().length() + encoding.length;
      final XByteBuffer buffer = output.need(length);
      buffer.putCARD16(dataPair.getType().ordinal());
      buffer.putCARD16(dataPair.getName().length());
      buffer.putCARD16(dataPair.getEncodingCharsetName().length());
      buffer.putInt(encoding.length);

      buffer.putSTRING8(dataPair.getName(), false);
      buffer.putSTRING8(dataPair.getEncodingCharsetName(), false);

      buffer.put(encoding);
    } catch (UnsupportedEncodingException x) {
      throw new IOException(x);
    }

  }

  /**
   * Write a key-value pair record.
   *
   * @param pair TraceNameValuePair the name-value pair to write
   */
  private void writeNameValuePair(@NotNull TraceNameValuePair pair) {
    if (pair == null) reportNullArgument(10);
    writeRecordHeader(0, TracePacketType.RegistryNameValue);

    // The 6 bytes are three CARD16 fields. The value length is written before the name length, but
    // the name bytes come before the value bytes.
    final int length = 6 + pair.getName().length() + pair.getValue().length();
    final XByteBuffer buffer = output.need(length);
    buffer.putCARD16(pair.getType().ordinal());
    buffer.putCARD16(pair.getValue().length());
    buffer.putCARD16(pair.getName().length());
    buffer.putSTRING8(pair.getName(), false);
    buffer.putSTRING8(pair.getValue(), false);
  }

  /**
   * Writes the given {@link Atom} to the file as a standalone record.
   *
   * @param atom Atom the atom to serialize
   */
  private void writeAtom(@NotNull Atom atom) {
    if (atom == null) reportNullArgument(11);
    writeRecordHeader(0, TracePacketType.AtomPacket);
    // + 4 bytes atom
    // + 4 bytes name Length
    // ---
    // 8 bytes plus the value as a STRING8

    final int length = 8 + atom.getValue().length();
    final XByteBuffer buffer = output.need(length);
    buffer.putINT32(atom.getKey());
    buffer.putINT32(atom.getValue().length());
    buffer.putSTRING8(atom.getValue(), false);
  }

  /**
   * Sent when the server receives a PseudoCreateClientRequest.
   *
   * @param request RawCreateClientRequest the request
   */
  private void onCreateClientRequest(@NotNull RawCreateClientRequest request) {
    if (request == null) reportNullArgument(12);
    logger.debug("Adding client status for client index {}", request.getClientIndex());
    if (clients.get(request.getClientIndex()) != null)
      logger.warn("Client status already exists for index: " + request.getClientIndex());
    // A duplicate create is only logged, and the existing state is then replaced with a fresh one.
    final TraceClientState state = new TraceClientState(request.getClientIndex());
    clients.set(state.index, state);
  }

  /**
   * Sent when the server receives a ConnectionSetupRequest.
   *
   * @param request RawConnectionSetupRequest the request
   */
  private void onConnectionSetupRequest(@NotNull RawConnectionSetupRequest request) {
    if (request == null) reportNullArgument(13);
    final TraceClientState state = clients.get(request.getClientIndex());
    if (state != null) {
      byte b = request.rawByteOrder.rawByteOrder;
      // Only 'l' selects little-endian. Any other byte is taken as big-endian.
      state.byteOrder = (b == 'l') ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    } else {
      logger.warn("Client status doesn't exist for index: " + request.getClientIndex());
    }
  }

  /**
   * Sent when the server receives a PseudoClientGoneRequest.
   *
   * @param request RawClientGoneRequest the request
   */
  private void onClientGoneRequest(@NotNull RawClientGoneRequest request) {
    if (request == null) reportNullArgument(14);
    final TraceClientState state = clients.get(request.getClientIndex());
    if (state != null) {
      state.gone = true;
      // State is removed only after both the gone request and a destroying close event have been
      // seen, in either order.
      if (state.destroyed) {
        logger.debug("Removing client status for client index {}", request.getClientIndex());
        clients.remove(request.getClientIndex());
      }
    } else {
      logger.warn("Client status doesn't exist for index: " + request.getClientIndex());
    }
  }

  /**
   * Sent when the server sends a PseudoCloseClientEvent.
   *
   * @param event PseudoRawCloseClientEvent the event
   */
  private void onCloseClientEvent(@NotNull PseudoRawCloseClientEvent event) {
    if (event == null) reportNullArgument(15);
    final TraceClientState state = clients.get(event.getClientIndex());
    if (state != null) {
      state.closed = true;
      state.destroyed = (event.destroyed != 0);
      // This is the other half of the removal rule in onClientGoneRequest. A close event that does
      // not destroy the client keeps its state.
      if (state.gone && state.destroyed) {
        logger.debug("Removing client status for client index {}", event.getClientIndex());
        clients.remove(event.getClientIndex());
      }
    } else {
      logger.warn("Client status doesn't exist for index: " + event.getClientIndex());
    }
  }

  /**
   * Writes the header and body of each response to the trace output.
   */
  private class MyResponseWriter extends AbstractRXResponseWriter {
    /**
     * {@inheritDoc}
     */
    public final void write(@NotNull XResponseEnvelope envelope, OutputBuffer<XByteBuffer> output) {
      if (envelope == null) reportNullArgument(0);

      if (envelope.isReply()) {
        writeReplyHeader((XReplyEnvelope)envelope, output);
      } else if (envelope.isError()) {
        writeErrorHeader((XErrorEnvelope)envelope, output);
      } else if (envelope.isConnectionSetupReply()) {
        writeConnectionSetupReplyHeader((ConnectionSetupReplyEnvelope)envelope, output);
        TraceWriter.this.writeRecordHeader(envelope.getClientIndex(), TracePacketType.ConnectionInfoPacket);
      } else {
        writeEventHeader((XEventEnvelope)envelope, output);
      }
      // The body always follows whichever header was written above.
      envelope.writeBody(output);
    }

    /**
     * The argument index is ignored. The message always names "envelope" of write.
     */
    private static void reportNullArgument(int arg) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[] {"envelope", "com/meldavex/rx/xserver/trace/TraceWriter$MyResponseWriter", "write"}));
    }
  }

  /**
   * Maps an argument index to the parameter and method named in the message. Index 0, used by the
   * constructor, and any unlisted index fall to the defaults "output" and "<init>".
   */
  private static void reportNullArgument(int arg) {
    String argName, methodName;
    switch (arg) {
    case 1:
      argName = "clients";
      break;
    case 2:
      argName = "timingSupplier";
      break;
    case 3:
      argName = "environmentValues";
      break;
    case 4:
    case 7:
      argName = "atomFactory";
      break;
    case 5:
    case 6:
      argName = "envelope";
      break;
    case 8:
      argName = "packetType";
      break;
    case 9:
    case 10:
      argName = "pair";
      break;
    case 11:
      argName = "atom";
      break;
    case 12:
    case 13:
    case 14:
      argName = "request";
      break;
    case 15:
      argName = "event";
      break;
    default:
      argName = "output";
      break;
    }
    switch (arg) {
    case 4:
      methodName = "writeFileHeader";
      break;
    case 5:
      methodName = "writeRequest";
      break;
    case 6:
      methodName = "writeResponse";
      break;
    case 7:
      methodName = "writeAtoms";
      break;
    case 8:
      methodName = "writeRecordHeader";
      break;
    case 9:
      methodName = "writeData";
      break;
    case 10:
      methodName = "writeNameValuePair";
      break;
    case 11:
      methodName = "writeAtom";
      break;
    case 12:
      methodName = "onCreateClientRequest";
      break;
    case 13:
      methodName = "onConnectionSetupRequest";
      break;
    case 14:
      methodName = "onClientGoneRequest";
      break;
    case 15:
      methodName = "onCloseClientEvent";
      break;
    default:
      methodName = "<init>";
      break;
    }
    throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[] {argName, "com/meldavex/rx/xserver/trace/TraceWriter", methodName}));
  }
}
