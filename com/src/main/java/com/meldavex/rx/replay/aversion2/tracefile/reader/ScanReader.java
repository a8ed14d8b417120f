package com.meldavex.rx.replay.aversion2.tracefile.reader;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.tracefile.TraceFileOpener;
import com.meldavex.rx.replay.aversion2.tracefile.packet.AtomPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BlobPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BlobPacketType;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BlobStartTimePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.ConnectionSetupReplyPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.ConnectionSetupRequestPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.EventPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.RegistryNameValuePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.ReplyPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.RequestPacket;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.raw.IRawXimProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.clientconnector.event.RawClientMessageEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCreateAtomEvent;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetFBConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetVisualConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetKeyboardMappingReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawInternAtomReply;
import com.meldavex.rx.xserver.clientconnector.reply.render.RawRenderQueryPictFormatsReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXGetFBConfigsRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXGetVisualConfigsRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawChangePropertyRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawInternAtomRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCreateAtomRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.PropertyTypeDebugFactory;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.XIMProtocolException;
import com.meldavex.rx.xserver.trace.TracePacketType;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * Implements scanPacket callback.  The callback populates atom information, session information etc. extracted from
 * the tracefile being read.
 */
public class ScanReader extends BaseScanReader {
   /**
    * The size is read once at construction, and endOfFile closes still-open client ranges at this
    * size even if the file grows later.
    */
   protected final long fileSize; // Size of the trace file, used to close client ranges still open at end of file.

   /*
    * The last ConnectionSetupRequestPacket seen for client index 1 is remembered so that a server reset detected by
    * a later atom packet can be placed at that connection setup request.
    */
   private long lastClient1ConnectionSetupRequestOffset = 0; // Offset of last ConnectionSetupRequestPacket received for client 1 if client 1 has a ConnectionSetupRequestPacket.
   private int lastClient1ConnectionSetupRequestIndex = 0; // Index of last ConnectionSetupRequestPacket received for client 1 if client 1 has a ConnectionSetupRequestPacket.

   private long queuedStartTime = 0; // If a StartTime BlobPacket is received, the value of time is queued until it can be handled.

   public ScanReader( TraceFileOpener fileOpener ) throws RXException {
      super( fileOpener );

      try {
         // An IOException becomes an unchecked exception, so construction fails outright and
         // fileSize is never left unassigned.
         fileSize = fileChannel.size();
      }
      catch ( IOException e ) {
         throw new RuntimeException( "Failed to read trace file size", e );
      }
   }

   @Override
   protected void scanPacket( int packetIndex, int protocolCount, BasePacket packet ) {
      // A protocol count of zero means the packet is in the header; captureAtomPacket relies on
      // this to avoid treating header atom 1 as a server reset.
      boolean inHeader = (protocolCount == 0);

      addPacketToSwingTable( packetIndex, packet );
      // Client ranges are updated before the type switch, so every packet opens or extends its
      // client's range, including types the switch ignores.
      setClientRange( packetIndex, packet );

      switch ( packet.header.getType() ) {
         case Data:
            // Registry settings packet; hand it to saveSettingsReferences.
            saveSettingsReferences( (RegistryNameValuePacket) packet );
            break;

         case ConnClientPacket:
            // Apply a start time queued from an earlier BlobStartTimePacket, relative to this packet's timestamp.
            handlePriorStartTime( packet.header.getTimestamp() );
            break;

         case RequestPacket:
         case GLXRequest:
            captureExtensionsUsed( (RequestPacket) packet );
            checkForClientName( (RequestPacket) packet );
            checkXimServerRegistration( (RequestPacket) packet );
            captureSessionAtoms( (RequestPacket) packet );
            checkForRWMClient( (RequestPacket) packet );
            break;

         case ConnectionInfoPacket:
            captureConnectionSetupReply( (ConnectionSetupReplyPacket) packet );
            break;

         case ReplyPacket:
         case GLXReply:
            captureKeyboardMappingReply( (ReplyPacket) packet );
            captureRenderPictureFormats( (ReplyPacket) packet );
            captureGlxVisuals( (ReplyPacket) packet );
            captureGlxFBConfigs( (ReplyPacket) packet );
            captureInternAtomReplies( (ReplyPacket) packet );
            break;

         case AtomPacket:
            captureAtomPacket( (AtomPacket) packet, inHeader, packetIndex );
            break;

         case EventPacket:
            // The instanceof guard skips a packet whose header says EventPacket but whose class
            // differs, instead of failing the cast.
            if ( packet instanceof EventPacket ) {
               checkServerResetEvent( (EventPacket) packet, protocolCount, packetIndex );
               checkXimClientRegistration( (EventPacket) packet );
               checkXimQuarkRegistration( (EventPacket) packet );
            }
            break;

         case ServerReset:
            fileOpener.serverWasReset( packet.header.getByteOffset(), packetIndex );
            break;

         case OpaqueBlob:
            handleBlobPacket( (BlobPacket) packet, packetIndex );
            break;
      }
   }


   /**
    * A connection setup request starts a range, a close indication ends one, and any other packet
    * extends the range of its client.
    */
   private void setClientRange( int packetIndex, BasePacket packet ) {
      if ( packet.header.getType() == TracePacketType.ConnClientPacket ) {
         registerClient( (ConnectionSetupRequestPacket) packet, packetIndex );
      }
      else if ( isCloseIndication( packet ) ) {
         // Discard range if not started and register close offset if started.
         fileOpener.unregisterClient( packet.header, packetIndex );
      }
      else {
         // Start range (if not started) and register other offsets if started.
         fileOpener.ensureClientRange( packet.header, packetIndex );
      }
   }

   /**
    * A close is either a CloseConnectionPacket or a PSEUDO_REQUEST whose detail equals the
    * PSEUDOClientGone ordinal.
    */
   private boolean isCloseIndication( BasePacket packet ) {
      boolean result = false;

      if ( packet.header.getType() == TracePacketType.CloseConnectionPacket) {
         result = true;
      }
      else if ( packet.header.getType() == TracePacketType.RequestPacket) {
         RequestPacket requestPacket = (RequestPacket) packet;

         if ( requestPacket.request.getOpcode() == OpCode.PSEUDO_REQUEST && requestPacket.request.getDetail() == PseudoRequestsOpCode.PSEUDOClientGone.ordinal() ) {
            result = true;
         }
      }

      return result;
   }

   /**
    * A connection setup request is the start of a client range.
    * @param packet ConnectionSetupRequestPacket.
    * @param packetIndex Index of request, stored for tracking opening and closing offsets.
    */
   private void registerClient( ConnectionSetupRequestPacket packet, int packetIndex ) {
      // Only client index 1 is tracked, and each later setup request overwrites the earlier one,
      // so a reset is placed at the most recent one.
      if ( packet.header.getClientIndex() == 1 ) {
         // Note last ConnectionSetupRequestPacket offset/index for client index 1. See comment at declaration of fields.
         lastClient1ConnectionSetupRequestOffset = packet.header.getByteOffset();
         lastClient1ConnectionSetupRequestIndex = packetIndex;
      }

      // Ignore clients that have already been registered.
      if ( fileOpener.getClientRange( packet.header.getClientIndex(), packet.header.getByteOffset() ).getStartingIndex() == 0 ) {
         fileOpener.registerClient( packet.header, packet.request.rawByteOrder, packetIndex );
      }
   }

   @Override
   protected void endOfFile( int lastPacketIndex ) {
      // Ranges are closed one past the last packet index, e.g. a last index of 41 closes them at
      // 42.
      fileOpener.closeOpenRanges( fileSize, lastPacketIndex + 1 );
   }

   /**
    * perform Blob Packet handling which varies due to the subtype of packet.
    * @param packet The packet to process.
    * @param packetIndex the index of this packet, used when reporting a server reset.
    */
   private void handleBlobPacket( BlobPacket packet, int packetIndex ) {
      // The first StartTime blob is queued until the next ConnClientPacket supplies a timestamp.
      // Once a start time is set, any further StartTime blob marks a server reset at the blob. A
      // second blob that arrives before the start time is set replaces the queued value.
      if ( packet.eSubType == BlobPacketType.StartTime ) {
         if ( fileOpener.getStartTimeMillisUTC() == 0 ) {
            queuedStartTime = ( (BlobStartTimePacket) packet ).getStartTimeMillis();
         }
         else {
            fileOpener.serverWasReset( packet.header.getByteOffset(), packetIndex );
         }
      }
   }

   protected void addPacketToSwingTable( int packetIndex, BasePacket packet ) {
      // Hook for subclasses; does nothing here.
   }

   protected void saveSettingsReferences( RegistryNameValuePacket packet) {
      // Hook for subclasses; does nothing here.
   }


   /**
    * A BlobStartTimePacket was encountered while no start time was set yet, and its start time was queued in
    * queuedStartTime.  The start time is set relative to the given offset.  queuedStartTime is valid when it is
    * non-zero.
    */
   private void handlePriorStartTime( long timeOffsetInMillis ) {
      // Zero means nothing is queued, so a start time of exactly 0 cannot be queued. Example: a
      // queued value of 1,000,000 and a timestamp of 2,500 set the start time to 997,500.
      if ( queuedStartTime != 0 ) {
         fileOpener.setStartTimeMillisUTC( queuedStartTime - timeOffsetInMillis );
         // Clearing the queue applies the start time only once, at the first ConnClientPacket
         // after the blob.
         queuedStartTime = 0;
      }
   }

   // The capture methods below hold fileLock while updating the fileOpener.

   /**
    * Captures extensions used by looking at the opcode of a request packet.
    *
    * @param packet Request input.
    */
   private void captureExtensionsUsed( RequestPacket packet ) {
      OpCode opcode = packet.request.opcode;
      // Only non-core opcodes are marked as extensions.
      if ( !opcode.isCoreOpCode() ) {
         fileLock.lock();
         try {
            fileOpener.getVectors().markExtensionInProtocol( opcode );
         } finally {
            fileLock.unlock();
         }
      }
   }

   /**
    * Capture connection setup reply input packet.
    * @param packet Packet to capture.
    */
   private void captureConnectionSetupReply( ConnectionSetupReplyPacket packet ) {
      // Failed connection setups (success 0) are ignored. Among successful ones only the first is
      // kept.
      if ( packet.reply.success == 0 ) {
         return;
      }

      fileLock.lock();
      try {
         if ( fileOpener.getConnectionSetupReply() == null ) {
            fileOpener.setConnectionSetupReply( packet.reply );
         }
      } finally {
         fileLock.unlock();
      }
   }
   /**
    * Capture picture formats reply input packet.
    * @param packet Packet to capture.
    */
   private void captureRenderPictureFormats( ReplyPacket packet ) {
      if ( packet.reply instanceof RawRenderQueryPictFormatsReply) {
         fileLock.lock();
         try {
            // The first render picture formats reply wins; later ones are ignored.
            if ( fileOpener.getRenderPictureFormats() == null ) {
               fileOpener.setRenderPictureFormats( (RawRenderQueryPictFormatsReply) packet.reply );
            }
         } finally {
            fileLock.unlock();
         }
      }
   }

   /**
    * Capture the visual config reply input packet.
    * @param packet Packet to capture.
    */
   private void captureGlxVisuals( ReplyPacket packet ) {
      if ( packet.reply instanceof RawGLXGetVisualConfigsReply ) {
         // The screen comes from the request that this reply answers, so visuals are kept per
         // screen, with the first reply for each screen winning.
         int traceScreen = ( (RawGLXGetVisualConfigsRequest) packet.requestPacket.request ).screen;

         fileLock.lock();
         try {
            if ( fileOpener.getGlxVisuals( traceScreen ) == null ) {
               fileOpener.setGlxVisuals( traceScreen, (RawGLXGetVisualConfigsReply) packet.reply );
            }
         } finally {
            fileLock.unlock();
         }
      }
   }

   /**
    * Capture the FB config reply input packet.
    * @param packet Packet to capture.
    */
   private void captureGlxFBConfigs( ReplyPacket packet ) {
      if ( packet.reply instanceof RawGLXGetFBConfigsReply ) {
         // As for visuals, the first FB configs reply for each screen wins.
         int traceScreen = ( (RawGLXGetFBConfigsRequest) packet.requestPacket.request ).screen;

         fileLock.lock();
         try {
            if ( fileOpener.getGlxFBConfigs( traceScreen ) == null ) {
               fileOpener.setGlxFBConfigs( traceScreen, (RawGLXGetFBConfigsReply) packet.reply );
            }
         } finally {
            fileLock.unlock();
         }
      }
   }

   /**
    * Capture Atom Replies input packet.
    * @param packet Packet to capture.
    */
   private void captureInternAtomReplies( ReplyPacket packet ) {
      if ( packet.reply instanceof RawInternAtomReply) {
         RawInternAtomReply atomReply = (RawInternAtomReply) packet.reply;
         RawInternAtomRequest atomRequest = (RawInternAtomRequest) packet.requestPacket.request;
         if ( atomRequest != null ){
            // A reply carrying atom 0 is not recorded. Other atoms are recorded against the
            // reply's offset, paired with the name from the request.
            if ( atomReply.atom.value != 0 ) {
               recordAtom( atomReply.atom.value, atomRequest.value, packet.header.getByteOffset() );
            }
         }
      }
   }

   /**
    * Capture keyboard mapping reply.
    * @param replyPacket Current packet.
    */
   private void captureKeyboardMappingReply( ReplyPacket replyPacket ) {
      if ( replyPacket.reply instanceof RawGetKeyboardMappingReply) {
         fileLock.lock();
         try {
            // The first keyboard mapping reply wins; later ones are ignored.
            if ( fileOpener.getKeyboardMappingReply() == null ) {
               fileOpener.setKeyboardMappingReply( (RawGetKeyboardMappingReply) replyPacket.reply );
            }
         } finally {
            fileLock.unlock();
         }
      }
   }

   /**
    * Check for a server reset: a create atom event with an empty atom name after the start of protocol.
    * @param packet Current packet
    * @param protocolCount Current protocol count.
    * @param packetIndex Current packet index
    */
   private void checkServerResetEvent( EventPacket packet, int protocolCount, int packetIndex ) {
      if ( packet.event instanceof PseudoRawCreateAtomEvent ) {
         PseudoRawCreateAtomEvent atomEvent = (PseudoRawCreateAtomEvent) packet.event;

         // An empty-named create atom event counts as a reset only when the protocol count is
         // greater than 1. With a count of 0 or 1 it is ignored.
         if ( protocolCount > 1 && atomEvent.atomName.length() == 0 ) {
            fileOpener.serverWasReset( packet.header.getByteOffset(), packetIndex );
         }
      }
   }


   /**
    * Check for client name input.
    * @param packet Current packet to check.
    */
   private void checkForClientName( RequestPacket packet ) {
      if ( !( packet.request instanceof RawChangePropertyRequest ) ) {
         return;
      }

      RawChangePropertyRequest rcpr = (RawChangePropertyRequest) packet.request;
      Atom atom = fileOpener.getAtomFactory( packet.header.getByteOffset() ).getAtom( rcpr.propertyAtom.value );
      // The name is taken only from 8-bit format data.
      if ( atom != null && ( atom.getKey() == 39 || atom.getKey() == 159 )  // 39 is WM_NAME
           && rcpr.rawFormat == 8 ) {
         fileOpener.setClientName( packet.header, rcpr.data, rcpr.dataLength );
      }
   }

   /**
    * Check for XIM server registrations, those can be detected by the request "Change property" of the
    * "XIM_SERVERS" property on a window owned by the server.
    * @param packet Current packet to check.
    */
   private void checkXimServerRegistration( RequestPacket packet ) {
      if ( !( packet.request instanceof RawChangePropertyRequest ) ) {
         return;
      }

      RawChangePropertyRequest rawRequest = (RawChangePropertyRequest) packet.request;
      RawCONNECTION_SETUP_REPLY rawCSR = fileOpener.getConnectionSetupReply();

      // The connection setup reply is needed to map window IDs to client indexes.  Skip this packet until it is known.
      if ( rawCSR == null ) {
         return;
      }

      // Only windows belonging to client index 0 (the server's own windows) are of interest.
      if ( rawCSR.getClientIndex( rawRequest.windowID.xid ) != 0 ) {
         return;
      }

      Atom atom = fileOpener.getAtomFactory( packet.header.getByteOffset() ).getAtom( rawRequest.propertyAtom.value );
      // The atom is matched by its name, not its key.
      if ( atom != null && atom.getValue().equals( "XIM_SERVERS" ) ) {
         fileOpener.registerXIMServer( packet.header );
      }
   }

   /**
    * Capture Session Atoms input packet.
    * @param packet Current packet to check.
    */
   private void captureSessionAtoms( RequestPacket packet ) {
      if ( !( packet.request instanceof RawCreateAtomRequest ) ) {
         return;
      }

      RawCreateAtomRequest atomRequest = (RawCreateAtomRequest) packet.request;

      if ( atomRequest.key.value == 0) {
         return;
      }

      recordAtom( atomRequest.key.value, atomRequest.name, packet.header.getByteOffset() );
   }

   /**
    * Check for the Reflection window manager client.
    *
    * @param packet packet to check.
    */
   private void checkForRWMClient( RequestPacket packet ) {
      if ( packet.request.getOpcode() == OpCode.REFLECTION_WINDOW_MANAGER) {
         fileOpener.setRWMClient( packet.header );
      }

   }

   /**
    * Check for XIM client registration.
    *
    * @param packet The packet to check.
    */
   private void checkXimClientRegistration( EventPacket packet ) {
      if ( packet.event instanceof RawClientMessageEvent ) {
         RawClientMessageEvent cme = (RawClientMessageEvent) packet.event;
         Atom atom = fileOpener.getAtomFactory( packet.header.getByteOffset() ).getAtom( cme.atom.value );
         if ( atom != null && atom.getValue().equals( "_XIM_XCONNECT" ) ) {
            fileOpener.registerXimClient( packet );
         }
      }
   }

   /**
    * Check for XIM Quark Registration
    *
    * @param packet Current packet to check.
    */
   private void checkXimQuarkRegistration( EventPacket packet ) {
      if ( packet.event instanceof RawClientMessageEvent) {
         RawClientMessageEvent cme = (RawClientMessageEvent) packet.event;
         Atom atom = fileOpener.getAtomFactory( packet.header.getByteOffset() ).getAtom( cme.atom.value );
         if ( atom != null && atom.getValue().equals( "_XIM_PROTOCOL" ) ) {
            byte[] previousData = null;
            byte opcode = 0;

            // Prior event data takes precedence over prior property data, and the opcode is the
            // first byte of whichever is used.
            if ( packet.priorXimEventData != null ) {
               previousData = packet.extractPriorXimEventData();
               opcode = previousData[ 0 ];
            }
            else if ( packet.priorXimPropertyData != null ) {
               previousData = packet.extractPriorXimPropertyData();
               opcode = previousData[ 0 ];
            }

            byte[] currentData = null;
            if ( cme.format == 8 ) {
               currentData = (byte[]) cme.data;
               // An opcode byte of 0 is treated as "not found", so the current format-8 data
               // supplies it. With no prior data and a format other than 8, the opcode stays 0 and
               // nothing is registered.
               if ( opcode == 0 ) {
                  opcode = currentData[ 0 ];
               }
            }

            // Only XIM_OPEN_REPLY is parsed. A parse failure or a null result aborts the scan with
            // an unchecked exception.
            if ( opcode == XimOpCode.XIM_OPEN_REPLY.ordinal() ) {
               ProtocolDebugContext context = packet.getContext( fileOpener );

               // The byte order is taken from the range of the event's client that contains this
               // packet's offset.
               ByteOrder order = fileOpener.getClientRange( packet.event.getClientIndex(), packet.header.getByteOffset() ).getByteOrder();
               XByteBuffer bb = PropertyTypeDebugFactory.createXimProtocolByteBuffer( previousData, order, currentData );
               String quarkTableError = "Quark table in XIM_OPEN_REPLY cannot be interpreted";
               IRawXimProtocol openReply;
               try {
                  openReply = PropertyTypeDebugFactory.createRawXimProtocolObject( bb, context );
               }
               catch ( XIMProtocolException e ) {
                  throw new RuntimeException( quarkTableError, e );
               }
               if ( openReply != null ) {
                  fileOpener.registerQuarkTable( packet, openReply );
               }
               else {
                  throw new RuntimeException( quarkTableError );
               }
            }
         }
      }
   }

   /**
    * Capture atom packet input.
    * @param packet The current packet.
    * @param inHeader boolean telling if the packet is in the header or not.
    * @param packetIndex The current packet index
    */
   private void captureAtomPacket( AtomPacket packet, boolean inHeader, int packetIndex ) {
      // Atom 1 after the header means a server reset, except in RXA traces. The reset is placed at
      // the last client 1 setup request if one was seen (nonzero offset), otherwise at this
      // packet.
      if ( packet.atomNumber == 1 && !inHeader ) {
         if ( !fileOpener.isRXATrace() ) {
            if ( lastClient1ConnectionSetupRequestOffset != 0 ) {
               fileOpener.serverWasReset( lastClient1ConnectionSetupRequestOffset, lastClient1ConnectionSetupRequestIndex );
            }
            else {
               fileOpener.serverWasReset( packet.header.getByteOffset(), packetIndex );
            }
         }
      }
      // The atom is recorded whether or not a reset was signalled.
      recordAtom( packet.atomNumber, packet.value, packet.header.getByteOffset() );
   }

   /**
    * Record an atom for a time range where atom has the given atomID and value
    * @param atomID The Atom number.
    * @param atomValue The atom value.
    * @param packetOffset The packet offset in which this was encountered.
    */
   private void recordAtom( int atomID, String atomValue, long packetOffset ) {
      fileLock.lock();
      try {
         // The atom factory is chosen by offset, so an atom belongs to the range containing the
         // packet where it was seen.
         fileOpener.getAtomFactory( packetOffset ).makeAtom( atomID, atomValue );
      } finally {
         fileLock.unlock();
      }
   }

}
