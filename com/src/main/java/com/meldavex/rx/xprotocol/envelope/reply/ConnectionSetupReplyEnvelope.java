/*
 * Converts an X connection setup reply between four forms. readBody parses the raw wire body, with
 * the header fields already read by the caller and padding skipped. decode parses the same fields
 * from a compressed stream that carries no padding. writeBody puts the raw body back with its
 * padding, and encode writes header and body to the compressed stream. Each path keeps the result
 * in a RawConnectionSetupReply wrapped in this envelope with a server index. The success byte
 * picks the layout everywhere, and fields move strictly in wire order, so encode and decode must
 * stay field-for-field in step.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDEPTH;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP_FORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSCREEN;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUAL;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawConnectionSetupReply;

/**
 * Envelope for the connection setup reply; the parsed content is reached through the inherited
 * response field, whose reply member every method below reads.
 */
public final class ConnectionSetupReplyEnvelope extends XResponseEnvelope< RawConnectionSetupReply >
{

    /**
     * Parses the body that follows the header: the caller passes the already-read success, detail
     * and version fields. cIndex goes into the reply and sIndex into the envelope. The buffer is
     * consumed in strict wire order, so each read, pad skips included, moves the position for
     * every later field; dropping one skip shifts everything after it.
     */
    public static ConnectionSetupReplyEnvelope readBody( final int sIndex, final int cIndex, final int success, final int detail, final int major, final int minor, final boolean ignoreErrorPad, final XByteBuffer data )
    {

        final RawConnectionSetupReply res;

        {
            final RawCONNECTION_SETUP_REPLY stub;
            // A success byte of 0 marks a refused connection; any other value takes the full-reply
            // branch.
            final boolean failed = success == 0;

            if( failed )
            {
                // On failure the detail byte carries the reason's length in bytes.
                final int reasonLength = detail;
                // the reason's trailing pad is consumed unless told to ignore it
                final String reason = data.getSTRING8( reasonLength, !ignoreErrorPad );
                // The failure stub keeps detail at 0 and records the decoded reason's length. It
                // puts the failure word count where the success branch puts its own count, and
                // every body field is zero or null.
                stub = new RawCONNECTION_SETUP_REPLY( success, 0, reason.length(), major, minor, RawConnectionSetupReply.calculateFailureLength( reason ), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, null, null, null, null, reason );
            }
            else
            {
                // Each CARD32 is narrowed to int; the cast keeps the 32-bit pattern, so a value
                // such as 0x80000000 is held as a negative int.
                final int releaseNumber = ( int )data.getCARD32();
                final int resourceIDBase = ( int )data.getCARD32();
                final int resourceIDMask = ( int )data.getCARD32();
                final int motionBufferSize = ( int )data.getCARD32();
                final int vendorLength = data.getCARD16();
                final int maxRequestLength = data.getCARD16();
                // Counts of screens and pixmap formats are single bytes, so each array below has 0
                // to 255 entries; a zero count leaves an empty array and its loop never runs.
                final int nScreens = data.getCARD8();
                final int nPixmapFormats = data.getCARD8();
                final int imageByteOrder = data.getCARD8();
                final int bitmapBitOrder = data.getCARD8();
                final int bitmapScanlineUnit = data.getCARD8();
                final int bitmapScanlinePad = data.getCARD8();
                // The byte cast wraps keycodes above 127, so a keycode of 200 is held as -56.
                final RawKEYCODE minKeycode = new RawKEYCODE( ( byte )data.getCARD8() );
                final RawKEYCODE maxKeycode = new RawKEYCODE( ( byte )data.getCARD8() );
                // Four pad bytes close the fixed part before the vendor string.
                data.skipPAD8( 4 );
                // Reads vendorLength bytes and, with true, also consumes the string's trailing
                // pad, as the failure branch does unless told to ignore it.
                final String vendor = data.getSTRING8( vendorLength, true );

                final RawPIXMAP_FORMAT pixmapFormats[] = new RawPIXMAP_FORMAT[nPixmapFormats];
                for( int i = 0; i < nPixmapFormats; i++ )
                {
                    final short depth = data.getCARD8();
                    final short bitsPerPixel = data.getCARD8();
                    final short scanlinePad = data.getCARD8();
                    // Each format takes 8 bytes on the wire: three data bytes then five pad bytes.
                    data.skipPAD8( 5 );
                    pixmapFormats[i] = new RawPIXMAP_FORMAT( depth, bitsPerPixel, scanlinePad );
                }

                final RawSCREEN replyScreens[] = new RawSCREEN[nScreens];
                for( int i = 0; i < nScreens; i++ )
                {
                    // Screens follow all pixmap formats, as on the wire; each screen nests its
                    // depths and each depth its visuals, so the whole tree is read depth-first.
                    final RawWINDOW rootWindow = new RawWINDOW( ( int )data.getCARD32() );
                    final RawCOLORMAP defColormapXId = new RawCOLORMAP( ( int )data.getCARD32() );
                    final int whitePixel = ( int )data.getCARD32();
                    final int blackPixel = ( int )data.getCARD32();
                    final RawSETofEVENT currentInputMask = new RawSETofEVENT( ( int )data.getCARD32() );
                    final int width = data.getCARD16();
                    final int height = data.getCARD16();
                    final int mmWidth = data.getCARD16();
                    final int mmHeight = data.getCARD16();
                    // The CARD16 colormap counts are narrowed to short, so values above 32767
                    // become negative.
                    final short minInstalledCmaps = ( short )data.getCARD16();
                    final short maxInstalledCmaps = ( short )data.getCARD16();
                    final RawVISUALID rootVisual = new RawVISUALID( ( int )data.getCARD32() );

                    final int backingStoreSupport = data.getCARD8();
                    final int saveUnderSupport = data.getCARD8();
                    final int rootDepth = data.getCARD8();
                    final int nAllowedDepths = data.getCARD8();
                    final RawDEPTH allowedDepths[] = new RawDEPTH[nAllowedDepths];
                    for( int j = 0; j < nAllowedDepths; j++ )
                    {
                        final int depth = data.getCARD8();
                        // A depth entry is a depth byte, one pad byte, a CARD16 visual count and
                        // four more pad bytes: 8 bytes before its visuals.
                        data.skipPAD8( 1 );
                        // nVisuals is a CARD16, so one depth can list up to 65535 visuals.
                        final int nVisuals = data.getCARD16();
                        data.skipPAD8( 4 );
                        final RawVISUAL rawVisuals[] = new RawVISUAL[nVisuals];
                        for( int k = 0; k < nVisuals; k++ )
                        {
                            final RawVISUALID visualID = new RawVISUALID( ( int )data.getCARD32() );
                            final int visualClass = data.getCARD8();
                            final int bitsPerRGBValue = data.getCARD8();
                            final int maxColormapEntries = data.getCARD16();
                            final int redMask = ( int )data.getCARD32();
                            final int greenMask = ( int )data.getCARD32();
                            final int blueMask = ( int )data.getCARD32();
                            // Each visual is 24 bytes: 4 + 1 + 1 + 2 + 3×4 data bytes plus these 4
                            // pad bytes.
                            data.skipPAD8( 4 );
                            rawVisuals[k] = new RawVISUAL( visualID, visualClass, bitsPerRGBValue, maxColormapEntries, redMask, greenMask, blueMask );
                        }
                        allowedDepths[j] = new RawDEPTH( depth, nVisuals, rawVisuals );
                    }
                    replyScreens[i] = new RawSCREEN( rootWindow, defColormapXId, whitePixel, blackPixel, currentInputMask, width, height, mmWidth, mmHeight, minInstalledCmaps, maxInstalledCmaps, rootVisual, backingStoreSupport, saveUnderSupport, rootDepth, nAllowedDepths, allowedDepths );

                }

                // The word count is derived from the parsed arrays rather than read from the
                // stream, so it equals what getSize later computes for this reply.
                final int alignmentPadLength = RawConnectionSetupReply.calculateSuccessLength( pixmapFormats, vendor, replyScreens );

                stub = new RawCONNECTION_SETUP_REPLY( success, detail, 0, major, minor, alignmentPadLength, releaseNumber, resourceIDBase, resourceIDMask, motionBufferSize, vendorLength, maxRequestLength, nScreens, nPixmapFormats, imageByteOrder, bitmapBitOrder, bitmapScanlineUnit, bitmapScanlinePad, minKeycode, maxKeycode, vendor, pixmapFormats, replyScreens, null );

            }

            // cIndex comes from the caller here, while decode takes it from xstate.index.
            res = new RawConnectionSetupReply( cIndex, stub );

        }

        return new ConnectionSetupReplyEnvelope( res, sIndex );
    }

    /**
     * Reads the whole reply, header included, from the compressed stream in exactly the order
     * encode writes it. Unlike readBody there are no pad reads, because encode emits none. The
     * client index comes from xstate and serverIndex goes to the envelope.
     */
    public static XResponseEnvelope decode( final int serverIndex, final ForwarderClientState xstate, final XDecodeBuffer buffer )
    {
        final int success = buffer.decodeCARD8asInt();
        // This byte is detail on success and the reason length on failure; encode writes exactly
        // one of the two into this slot.
        final int detail = buffer.decodeCARD8asInt();
        final int major = buffer.decodeCARD16();
        final int minor = buffer.decodeCARD16();

        final RawConnectionSetupReply res;

        {
            final RawCONNECTION_SETUP_REPLY stub;
            final boolean failed = success == 0;

            if( failed )
            {
                final int reasonLength = detail;
                // The reason's length comes from the stream, from the byte encode wrote after
                // success.
                final String reason = buffer.decodeString( reasonLength );
                stub = new RawCONNECTION_SETUP_REPLY( success, 0, reason.length(), major, minor, RawConnectionSetupReply.calculateFailureLength( reason ), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, null, null, null, null, reason );
            }
            else
            {
                final int releaseNumber = ( int )buffer.decodeCARD32();
                final int resourceIDBase = ( int )buffer.decodeCARD32();
                final int resourceIDMask = ( int )buffer.decodeCARD32();
                final int motionBufferSize = ( int )buffer.decodeCARD32();
                final int vendorLength = buffer.decodeCARD16();
                final int maxRequestLength = buffer.decodeCARD16();
                final int nScreens = buffer.decodeCARD8();
                final int nPixmapFormats = buffer.decodeCARD8();
                final int imageByteOrder = buffer.decodeCARD8();
                final int bitmapBitOrder = buffer.decodeCARD8();
                final int bitmapScanlineUnit = buffer.decodeCARD8();
                final int bitmapScanlinePad = buffer.decodeCARD8();
                final RawKEYCODE minKeycode = new RawKEYCODE( ( byte )buffer.decodeCARD8() );
                final RawKEYCODE maxKeycode = new RawKEYCODE( ( byte )buffer.decodeCARD8() );
                // The length passed comes from the vendorLength decoded above, so that field must
                // stay ahead of the string in both encode and decode.
                final String vendor = buffer.decodeString( vendorLength );

                final RawPIXMAP_FORMAT pixmapFormats[] = new RawPIXMAP_FORMAT[nPixmapFormats];
                for( int i = 0; i < nPixmapFormats; i++ )
                {
                    // No pad bytes follow the three format fields in this stream, unlike readBody.
                    final short depth = buffer.decodeCARD8();
                    final short bitsPerPixel = buffer.decodeCARD8();
                    final short scanlinePad = buffer.decodeCARD8();
                    pixmapFormats[i] = new RawPIXMAP_FORMAT( depth, bitsPerPixel, scanlinePad );
                }

                final RawSCREEN replyScreens[] = new RawSCREEN[nScreens];
                for( int i = 0; i < nScreens; i++ )
                {
                    final RawWINDOW rootWindow = new RawWINDOW( ( int )buffer.decodeCARD32() );
                    final RawCOLORMAP defColormapXId = new RawCOLORMAP( ( int )buffer.decodeCARD32() );
                    final int whitePixel = ( int )buffer.decodeCARD32();
                    final int blackPixel = ( int )buffer.decodeCARD32();
                    final RawSETofEVENT currentInputMask = new RawSETofEVENT( ( int )buffer.decodeCARD32() );
                    final int width = buffer.decodeCARD16();
                    final int height = buffer.decodeCARD16();
                    final int mmWidth = buffer.decodeCARD16();
                    final int mmHeight = buffer.decodeCARD16();
                    final short minInstalledCmaps = ( short )buffer.decodeCARD16();
                    final short maxInstalledCmaps = ( short )buffer.decodeCARD16();
                    final RawVISUALID rootVisual = new RawVISUALID( ( int )buffer.decodeCARD32() );

                    final int backingStoreSupport = buffer.decodeCARD8();
                    final int saveUnderSupport = buffer.decodeCARD8();
                    final int rootDepth = buffer.decodeCARD8();
                    final int nAllowedDepths = buffer.decodeCARD8();
                    final RawDEPTH allowedDepths[] = new RawDEPTH[nAllowedDepths];
                    for( int j = 0; j < nAllowedDepths; j++ )
                    {
                        final int depth = buffer.decodeCARD8();
                        // No pad reads around the visual count here, unlike readBody.
                        final int nVisuals = buffer.decodeCARD16();
                        final RawVISUAL rawVisuals[] = new RawVISUAL[nVisuals];
                        for( int k = 0; k < nVisuals; k++ )
                        {
                            final RawVISUALID visualID = new RawVISUALID( ( int )buffer.decodeCARD32() );
                            final int visualClass = buffer.decodeCARD8();
                            final int bitsPerRGBValue = buffer.decodeCARD8();
                            final int maxColormapEntries = buffer.decodeCARD16();
                            final int redMask = ( int )buffer.decodeCARD32();
                            final int greenMask = ( int )buffer.decodeCARD32();
                            final int blueMask = ( int )buffer.decodeCARD32();
                            rawVisuals[k] = new RawVISUAL( visualID, visualClass, bitsPerRGBValue, maxColormapEntries, redMask, greenMask, blueMask );
                        }
                        allowedDepths[j] = new RawDEPTH( depth, nVisuals, rawVisuals );
                    }
                    replyScreens[i] = new RawSCREEN( rootWindow, defColormapXId, whitePixel, blackPixel, currentInputMask, width, height, mmWidth, mmHeight, minInstalledCmaps, maxInstalledCmaps, rootVisual, backingStoreSupport, saveUnderSupport, rootDepth, nAllowedDepths, allowedDepths );

                }

                // Computed from the arrays just as in readBody, so both parse paths store the same
                // count for the same reply.
                final int alignmentPadLength = RawConnectionSetupReply.calculateSuccessLength( pixmapFormats, vendor, replyScreens );

                stub = new RawCONNECTION_SETUP_REPLY( success, detail, 0, major, minor, alignmentPadLength, releaseNumber, resourceIDBase, resourceIDMask, motionBufferSize, vendorLength, maxRequestLength, nScreens, nPixmapFormats, imageByteOrder, bitmapBitOrder, bitmapScanlineUnit, bitmapScanlinePad, minKeycode, maxKeycode, vendor, pixmapFormats, replyScreens, null );

            }

            // The client index is taken from the forwarder state rather than passed in.
            res = new RawConnectionSetupReply( xstate.index, stub );

        }

        return new ConnectionSetupReplyEnvelope( res, serverIndex );
    }

    public ConnectionSetupReplyEnvelope( final RawConnectionSetupReply res, final int serverIndex )
    {
        super( res, serverIndex );
    }

    @Override
    public boolean hasSequenceNumber()
    {
        return false;
    }

    @Override
    public int getSize()
    {
        final int s=response.reply.success;
        final boolean failed = s == 0;

        int len;

        if( failed )
        {
            len = RawConnectionSetupReply.calculateFailureLength( response.reply.reason );
        }
        else
        {
            len = RawConnectionSetupReply.calculateSuccessLength( response.reply.pixmapFormats, response.reply.vendor, response.reply.replyScreens );
        }

        return len << 2;

    }

    @Override
    public void writeBody( final OutputBuffer< XByteBuffer > out )
    {
        final XByteBuffer buffer = out.need( getSize() );
        writeBody( buffer );
    }

    /**
     * Writes the raw body in the order readBody parses it, pads included, but not the header
     * fields readBody takes as parameters. Each field sits behind its own success check. Together
     * they write the fixed fields, vendor, formats and screens when success is non-zero, and only
     * the padded reason when it is zero.
     */
    public void writeBody( final XByteBuffer out )
    {
        if( response.reply.success != 0 )
        {
            out.putCARD32( response.reply.releaseNumber );
        }
        if( response.reply.success != 0 )
        {
            out.putCARD32( response.reply.resourceIDBase );
        }
        if( response.reply.success != 0 )
        {
            out.putCARD32( response.reply.resourceIDMask );
        }
        if( response.reply.success != 0 )
        {
            out.putCARD32( response.reply.motionBufferSize );
        }
        if( response.reply.success != 0 )
        {
            out.putCARD16( response.reply.vendorLength );
        }
        if( response.reply.success != 0 )
        {
            out.putCARD16( response.reply.maxRequestLength );
        }
        if( response.reply.success != 0 )
        {
            out.putCARD8asInt( response.reply.nScreens );
        }
        if( response.reply.success != 0 )
        {
            out.putCARD8asInt( response.reply.nPixmapFormats );
        }
        if( response.reply.success != 0 )
        {
            out.putCARD8asInt( response.reply.imageByteOrder );
        }
        if( response.reply.success != 0 )
        {
            out.putCARD8asInt( response.reply.bitmapBitOrder );
        }
        if( response.reply.success != 0 )
        {
            out.putCARD8asInt( response.reply.bitmapScanlineUnit );
        }
        if( response.reply.success != 0 )
        {
            out.putCARD8asInt( response.reply.bitmapScanlinePad );
        }
        if( response.reply.success != 0 )
        {
            out.putCARD8( ( short )response.reply.minKeycode.value );
        }
        if( response.reply.success != 0 )
        {
            out.putCARD8( ( short )response.reply.maxKeycode.value );
        }
        if( response.reply.success != 0 )
        {
            // Restores the four pad bytes readBody skips after the keycodes.
            out.putPAD8( 4 );
        }
        if( response.reply.success != 0 )
        {
            // true writes the trailing pad, matching the true readBody passes when reading the
            // vendor.
            out.putSTRING8( response.reply.vendor, true );
        }

        if( response.reply.success != 0 )
        {
            for( final RawPIXMAP_FORMAT pixmapFormat : response.reply.pixmapFormats )
            {
                out.putCARD8( pixmapFormat.depth );
                out.putCARD8( pixmapFormat.bitsPerPixel );
                out.putCARD8( pixmapFormat.scanlinePad );
                // Five pad bytes bring each format to 8 bytes, as readBody expects.
                out.putPAD8( 5 );
            }
        }

        if( response.reply.success != 0 )
        {
            for( final RawSCREEN screen : response.reply.replyScreens )
            {
                out.putCARD32( screen.rootWindow.xid );
                out.putCARD32( screen.defColormapXId.xid );
                out.putCARD32( screen.whitePixel );
                out.putCARD32( screen.blackPixel );
                out.putCARD32( screen.currentInputMask.value );
                out.putCARD16( screen.width );
                out.putCARD16( screen.height );
                out.putCARD16( screen.mmWidth );
                out.putCARD16( screen.mmHeight );
                out.putCARD16( screen.minInstalledCmaps );
                out.putCARD16( screen.maxInstalledCmaps );
                out.putCARD32( screen.rootVisual.xid );
                out.putCARD8asInt( screen.backingStoreSupport );
                out.putCARD8asInt( screen.saveUnderSupport );
                out.putCARD8asInt( screen.rootDepth );
                out.putCARD8asInt( screen.nAllowedDepths );

                // The loops follow the stored arrays, not the count fields, so nAllowedDepths and
                // nVisuals written here must match the array lengths for a reader to stay aligned.
                for( final RawDEPTH depth : screen.allowedDepths )
                {
                    out.putCARD8asInt( depth.depth );
                    out.putPAD8( 1 );
                    out.putCARD16( depth.nVisuals );
                    // Fills the slot where readBody skips four pad bytes after the visual count.
                    out.putPAD32( 1 );

                    for( final RawVISUAL visual : depth.visuals )
                    {
                        out.putCARD32( visual.visualID.xid );
                        out.putCARD8asInt( visual.visualClass );
                        out.putCARD8asInt( visual.bitsPerRGBValue );
                        out.putCARD16( visual.maxColormapEntries );
                        out.putCARD32( visual.redMask );
                        out.putCARD32( visual.greenMask );
                        out.putCARD32( visual.blueMask );
                        // Fills the slot where readBody skips four pad bytes at the end of each
                        // visual.
                        out.putPAD32( 1 );
                    }

                }
            }
        }

        if( response.reply.success == 0 )
        {
            // A refused reply's body is only the reason with its trailing pad.
            out.putSTRING8( response.reply.reason, true );

        }
    }

    @Override
	public void encode(final SequenceNumberQueueEntry requestQueueEntry, final ForwarderClientState xstate, final XEncodeBuffer data) {

		data.encodeCARD8asInt(response.reply.success);

		// Exactly one of this write and the next happens, so the slot after success is always one
		// byte, which decode reads as detail.
		if (response.reply.success != 0) {
			data.encodeCARD8asInt(response.reply.detail);
		}

		// On failure the reason length takes the detail slot; decode uses it to size the reason
		// string.
		if (response.reply.success == 0) {
			data.encodeCARD8asInt(response.reply.reasonLength);
		}

		// Both version fields go out in both branches, as decode reads them before checking
		// success.
		data.encodeCARD16(response.reply.majorVersion);
		data.encodeCARD16(response.reply.minorVersion);

		if (response.reply.success != 0) {
			data.encodeCARD32(response.reply.releaseNumber);
		}
		if (response.reply.success != 0) {
			data.encodeCARD32(response.reply.resourceIDBase);
		}
		if (response.reply.success != 0) {
			data.encodeCARD32(response.reply.resourceIDMask);
		}
		if (response.reply.success != 0) {
			data.encodeCARD32(response.reply.motionBufferSize);
		}
		if (response.reply.success != 0) {
			data.encodeCARD16(response.reply.vendorLength);
		}
		if (response.reply.success != 0) {
			data.encodeCARD16(response.reply.maxRequestLength);
		}
		if (response.reply.success != 0) {
			data.encodeCARD8asInt(response.reply.nScreens);
		}
		if (response.reply.success != 0) {
			data.encodeCARD8asInt(response.reply.nPixmapFormats);
		}
		if (response.reply.success != 0) {
			data.encodeCARD8asInt(response.reply.imageByteOrder);
		}
		if (response.reply.success != 0) {
			data.encodeCARD8asInt(response.reply.bitmapBitOrder);
		}
		if (response.reply.success != 0) {
			data.encodeCARD8asInt(response.reply.bitmapScanlineUnit);
		}
		if (response.reply.success != 0) {
			data.encodeCARD8asInt(response.reply.bitmapScanlinePad);
		}
		if (response.reply.success != 0) {
			data.encodeCARD8((short) response.reply.minKeycode.value);
		}
		if (response.reply.success != 0) {
			data.encodeCARD8((short) response.reply.maxKeycode.value);
		}

		if (response.reply.success != 0) {
			// Sent without padding; decode pairs it with the vendorLength written above.
			data.encodeString(response.reply.vendor);
		}

		// pixmapFormats (PIXMAP_FORMAT) exists if and only if success

		if (response.reply.success != 0) {
			for (RawPIXMAP_FORMAT pixmapFormat : response.reply.pixmapFormats) {
				data.encodeCARD8(pixmapFormat.depth);
				data.encodeCARD8(pixmapFormat.bitsPerPixel);
				data.encodeCARD8(pixmapFormat.scanlinePad);
			}
		}

		if (response.reply.success != 0) {
			// Screens, depths and visuals go out depth-first with the same nesting as decode's
			// loops, so the counts encoded here must agree with the array lengths.
			for (RawSCREEN screen : response.reply.replyScreens) {
				data.encodeCARD32(screen.rootWindow.xid);
				data.encodeCARD32(screen.defColormapXId.xid);
				data.encodeCARD32(screen.whitePixel);
				data.encodeCARD32(screen.blackPixel);
				data.encodeCARD32(screen.currentInputMask.value);
				data.encodeCARD16(screen.width);
				data.encodeCARD16(screen.height);
				data.encodeCARD16(screen.mmWidth);
				data.encodeCARD16(screen.mmHeight);
				data.encodeCARD16(screen.minInstalledCmaps);
				data.encodeCARD16(screen.maxInstalledCmaps);
				data.encodeCARD32(screen.rootVisual.xid);
				data.encodeCARD8asInt(screen.backingStoreSupport);
				data.encodeCARD8asInt(screen.saveUnderSupport);
				data.encodeCARD8asInt(screen.rootDepth);
				data.encodeCARD8asInt(screen.nAllowedDepths);

				for (RawDEPTH depth : screen.allowedDepths) {
					data.encodeCARD8asInt(depth.depth);
					// No pad between depth and visual count here, matching decode.
					data.encodeCARD16(depth.nVisuals);

					for (RawVISUAL visual : depth.visuals) {
						data.encodeCARD32(visual.visualID.xid);
						data.encodeCARD8asInt(visual.visualClass);
						data.encodeCARD8asInt(visual.bitsPerRGBValue);
						data.encodeCARD16(visual.maxColormapEntries);
						data.encodeCARD32(visual.redMask);
						data.encodeCARD32(visual.greenMask);
						data.encodeCARD32(visual.blueMask);
					}

				}
			}
		}

		if (response.reply.success == 0) {
			// A failure stream ends with the reason, whose length went out as the second byte.
			data.encodeString(response.reply.reason);

		}

	}

}
