package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.util.BuildProperties;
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
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Depth;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.screen.ScreenInfo;
import com.meldavex.rx.xserver.dix.screen.ScreenManager;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.imageformats.PixmapFormat;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Encapsulate an X11 Connection Setup reply.
 */
public class RawConnectionSetupReply extends RawReply
{
    /**
     * Wire sizes in bytes of the fixed part of an X11 SCREEN, DEPTH and VISUAL record. All three
     * are multiples of 4, so any sum of them divides evenly into 4-byte units.
     */
    private static final int SCREEN_RECORD_SIZE = 40;
    private static final int DEPTH_RECORD_SIZE = 8;
    private static final int VISUAL_RECORD_SIZE = 24;

    /**
     * This is a helper method used to calculate the length of successful
     * Connection Setup replies.
     *
     * @param vendor the name of the vendor
     * @param screens the array of RawScreens
     * @param pixmapFormats the array of pixmap formats
     * @return The number of 4 byte blocks that the attributes should occupy.
     */
    public static int calculateSuccessLength(@NotNull RawPIXMAP_FORMAT[] pixmapFormats, String vendor, RawSCREEN[] screens)
    {
        int pixmapFormatsLength = pixmapFormats.length;
        int vendorLength = vendor.length();
        int pad = XByteBuffer.pad(vendorLength);
        int screenLength = getLengthOfScreenList(screens);
        // The result is in 4-byte units following the 8-byte reply prefix. It counts 8 units of
        // fixed fields, 2 units per 8-byte pixmap format, then the vendor string padded to a
        // multiple of 4, then the screens. Example: a 19-char vendor pads to 20; two formats; one
        // screen with one depth of one visual gives 40 + 8 + 24 = 72. The total is 8 + 4 + 92/4 =
        // 35.
        return (8 + (2 * pixmapFormatsLength) + ((vendorLength + pad + screenLength) >> 2));
    }

    /**
     * Get the length of the encoded array of screens.  This is used to help determine the
     * length of the Connection Setup reply.  This requires some simple traversal of the array in order
     * to compute the value.
     *
     * @param screens the array of raw, encoded screens
     * @return the length of the encoded array of screens.
     */
    private static int getLengthOfScreenList(RawSCREEN[] screens)
    {
        int result = 0;
        for (RawSCREEN screen : screens)
        {
            result += SCREEN_RECORD_SIZE;
            for (RawDEPTH depth: screen.allowedDepths)
            {
                result += DEPTH_RECORD_SIZE;
                for (RawVISUAL visual : depth.visuals) result += VISUAL_RECORD_SIZE;
            }
        }
        return result;
    }

    /**
     * Get the length of a Connection Setup reply on Failure.
     *
     * @param reason the reason given
     * @return the length of the message
     */
    public static int calculateFailureLength(String reason)
    {
        int lengthOfReason = reason.length();
        int pad = XByteBuffer.pad(lengthOfReason);
        // Unlike calculateSuccessLength, this is a byte count, not 4-byte units. A 10-character
        // reason gives 10 + 2 = 12.
        return (lengthOfReason + pad);
    }

    /**
     * create a raw reply object for the given client
     * @param sender the client
     * @return a raw object which encodes a reply.
     */
    public static RawConnectionSetupReply forClient(Client sender)
    {
        // This is the status byte of the reply. X11 sends 1 for success and 0 for failure, so this
        // builds a successful setup.
        int replyFailed = 1;
        int unused = 0;
        int replyReason = 0;
        int replyMajorVersion = 11;
        int replyMinorVersion = 0;
        String vendor = "Example Vendor Inc.";
        // The mask covers 22 contiguous low bits. The client forms IDs from bits inside this mask
        // combined with the resource base, so the base must leave these bits clear.
        int resourceIDmask = 4194303; // 0x3FFFFF
        int motionBufferSize = 100;
        int xdrUnpadSize = 65535;
        int nRoots = 0; // will be filled in later.
        int nFormats = 0;

        ScreenInfo screenInfo = sender.getXserver().getScreenInfo();
        ScreenManager screenManager = sender.getXserver().getGlobals().getScreenManager();

        ServerImageFormats formats = ServerImageFormats.instance;

        nFormats = formats.getPixmapFormats().size();
        // The array is sized from this count and then filled by iterating the same format list.
        // The two must match, or the fill overruns the array or leaves null slots.
        RawPIXMAP_FORMAT pixmapFormats[] = getRawPixmapFormats(nFormats);

        RawSCREEN[] roots = getRawRoots(screenManager);
        nRoots = roots.length;

        // Packs the product version into one number: major 3, minor 2, build 45 give 302 and then
        // 3020045. A minor version above 99 or a build number above 9999 spills into the
        // neighbouring digits.
        int majorMinorVersion = (BuildProperties.getProductMajorVersion() * 100)+BuildProperties.getProductMinorVersion();
        int releaseNumber = majorMinorVersion * 10000 + BuildProperties.getBuildNumber();

        int imageByteOrder = screenInfo.getImageByteOrder();
        int bitmapBitOrder = screenInfo.getBitmapBitOrder();
        int bitmapScanlineUnit = screenInfo.getBitmapScanlineUnit();
        int bitmapScanlinePad = screenInfo.getBitmapScanlinePad();
        // X11 keycodes lie in 8..255. The cast keeps 255 as the byte 0xFF, although Java reads it
        // as -1.
        RawKEYCODE minKeycode = new RawKEYCODE((byte)8);
        RawKEYCODE maxKeycode = new RawKEYCODE((byte)255);

        // This is the same formula as calculateSuccessLength, but the screen bytes are counted
        // from the screen manager rather than from roots. Both walk the same screens, so they must
        // see the same counts for the length to match the encoded data.
        int length = 8 + (2 * nFormats)
                + ((vendor.length() + XByteBuffer.pad(vendor.length()) + getLengthOfScreenList(screenManager)) >> 2);

        RawCONNECTION_SETUP_REPLY reply = new RawCONNECTION_SETUP_REPLY(
                replyFailed,
                unused,
                replyReason,
                replyMajorVersion,
                replyMinorVersion,
                length,
                releaseNumber,
                sender.getResourceIDbase(),
                resourceIDmask,
                motionBufferSize,
                vendor.length(),
                xdrUnpadSize,
                nRoots,
                nFormats,
                imageByteOrder,
                bitmapBitOrder,
                bitmapScanlineUnit,
                bitmapScanlinePad,
                minKeycode,
                maxKeycode,
                vendor,
                pixmapFormats,
                roots,
                null /* fill reason */);

        RawConnectionSetupReply result = new RawConnectionSetupReply(sender.getClientIndex(), reply);

        return result;
    }

    /**
     * compute length of Screens.  This involves some tree traversal, since we need to add the
     * respective depths for each Visual associated with each depth and each
     * respective screen.
     *
     * @param screenManager the screens.
     * @return the TOTAL length of all the Screens.
     */
    private static int getLengthOfScreenList(ScreenManager screenManager)
    {
        int result = 0;
        // This counts up to getNumScreens(), but getRawRoots sizes its array from getScreens().
        // The two must agree for the declared length to match the encoded screens.
        for (int scrIndex = 0; scrIndex < screenManager.getNumScreens(); scrIndex++)
        {
            IScreen screen = screenManager.getScreens().get(scrIndex);
            result += SCREEN_RECORD_SIZE;
            for (int depthIndex = 0; depthIndex < screen.getAllowedDepths().size(); depthIndex++)
            {
                Depth depth = screen.getAllowedDepths().get(depthIndex);
                result += DEPTH_RECORD_SIZE;
                for (int visualIndex = 0; visualIndex < depth.getVisuals().size(); visualIndex++)
                {
                    result += VISUAL_RECORD_SIZE;
                }
            }
        }
        return result;
    }

    /**
     * construct an array of the raw pixmap formats from a list of pixmap formats.
     *
     * @param numPixmapFormats the number of pixmap formats (just an optimization)
     * @return an array of the raw pixmap formats (which pretend to be structs)
     */
    private static RawPIXMAP_FORMAT[] getRawPixmapFormats(int numPixmapFormats)
    {
        RawPIXMAP_FORMAT[] result = new RawPIXMAP_FORMAT[numPixmapFormats];
        int index = 0;
        for (PixmapFormat format : ServerImageFormats.instance.getPixmapFormats())
        {
            result[index++] = new RawPIXMAP_FORMAT(
                    format.getDepth(),
                    format.getBitsPerPixel(),
                    format.getScanlinePad());
        }
        return result;
    }

    /**
     * Construct the raw encoded Screen data from a screen manager.  This is more complicated than
     * I would like, since it encodes the tree of structures into an array of structs (which pretend to be structs).
     *
     * @param screenManager the screens
     * @return the array of raw encoded screens (which pretend to be structs).
     */
    private static RawSCREEN[] getRawRoots(ScreenManager screenManager)
    {
        // Flattens the screen, depth, visual tree into nested arrays in encoding order. Each count
        // passed beside an array is taken from the same list that fills it.
        RawSCREEN[] replyScreens = new RawSCREEN[screenManager.getScreens().size()];

        // Get all the screens.
        int index = 0;
        for (IScreen screen: screenManager.getScreens())
        {
            // Create all the depths
            RawDEPTH[] depths = new RawDEPTH[screen.getAllowedDepths().size()];
            int index2 = 0;

            // add each of the depths to the screen, then add the visuals as well.
            for (Depth depth: screen.getAllowedDepths())
            {
                int index3 = 0;

                // add the visuals.
                RawVISUAL[] visuals = new RawVISUAL[depth.getVisuals().size()];
                for (Visual visual: depth.getVisuals())
                {
                    // Visual class here, and backing-store support below, go on the wire as enum
                    // ordinals. Those enums must therefore be declared in X11 protocol order
                    // (visual classes StaticGray 0 through DirectColor 5).
                    visuals[index3++] = new RawVISUAL(
                            new RawVISUALID(visual.getXID().value()),
                            visual.getVisualClass().ordinal(),
                            visual.getBitsPerRGBValue(),
                            visual.getMaxColormapEntries(),
                            visual.getRedMask(),
                            visual.getGreenMask(),
                            visual.getBlueMask()
                    );
                }

                // add the depth.
                depths[index2++] = new RawDEPTH(
                        depth.getDepth(),
                        visuals.length,
                        visuals
                );
            }

            // add the screen.
            replyScreens[index++] = new RawSCREEN(
                    new RawWINDOW(screen.getRootWindow().getIDvalue()),
                    new RawCOLORMAP(screen.getDefColormap().getXID().value()),
                    screen.getWhitePixel(),
                    screen.getBlackPixel(),
                    new RawSETofEVENT(new Mask(screen.getRootWindow().getAllEventsMask().getCore()).get()),
                    screen.getWidth(),
                    screen.getHeight(),
                    screen.getMmWidth(),
                    screen.getMmHeight(),
                    screen.getMinInstalledCmaps(),
                    screen.getMaxInstalledCmaps(),
                    new RawVISUALID(screen.getRootVisual().getXID().value()),
                    screen.getBackingStoreSupport().ordinal(),
                    screen.isSaveUnderSupport() ? 1 : 0,
                    screen.getRootDepth(),
                    screen.getAllowedDepths().size(),
                    depths);
        }
        return replyScreens;
    }

    /**
     * generate a failed connection setup reply for the given message.
     * @param fill the reason for failure.
     * @param sender the client which sent the message
     * @return a RawConnectionSetupReply decoding the failure
     */
    public static RawConnectionSetupReply failedForReason(RXMsg fill, int sender)
    {
        // 0 is the X11 failure status. A failed reply carries only the reason, so every success
        // field below is zero or null.
        int replyFailed = 0;
        int unused = 0;
        String reason = fill.getMessage();
        int replyReason = reason.length();
        int replyMajorVersion = 11;
        int replyMinorVersion = 0;
        // The reason length is rounded up to 4-byte units: 10 characters give (10 + 3) >> 2 = 3
        // units, or 12 bytes.
        int replyAdditionalDataLength = (replyReason + 3) >> 2;

        int releaseNumber = 0;
        int resourceIDbase = 0;
        int resourceIDmask = 0;
        int motionBufferSize = 0;
        int vendorLength = 0;
        int xdrUnpadSize = 0;
        int nRoots = 0;
        int nFormats = 0;
        int imageByteOrder = 0;
        int bitmapBitOrder = 0;
        int bitmapScanlineUnit = 0;
        int bitmapScanlinePad = 0;
        RawKEYCODE minKeycode = null;
        RawKEYCODE maxKeycode = null;
        String vendor = null;
        RawPIXMAP_FORMAT[] pixmapFormats = null;
        RawSCREEN[] roots = null;

        RawCONNECTION_SETUP_REPLY reply = new RawCONNECTION_SETUP_REPLY(
                replyFailed,
                unused,
                replyReason,
                replyMajorVersion,
                replyMinorVersion,
                replyAdditionalDataLength,
                releaseNumber,
                resourceIDbase,
                resourceIDmask,
                motionBufferSize,
                vendorLength,
                xdrUnpadSize,
                nRoots,
                nFormats,
                imageByteOrder,
                bitmapBitOrder,
                bitmapScanlineUnit,
                bitmapScanlinePad,
                minKeycode,
                maxKeycode,
                vendor,
                pixmapFormats,
                roots,
                reason);

        RawConnectionSetupReply result = new RawConnectionSetupReply(sender, reply);
        return result;
    }

    @NotNull
    public final RawCONNECTION_SETUP_REPLY reply;

    public RawConnectionSetupReply(int sender, @NotNull RawCONNECTION_SETUP_REPLY reply)
    {
        // A connection setup reply answers no numbered request; it is tagged with its own event
        // code instead of Reply.
        super(sender, EventCode.ConnectionSetupReply.ordinal());
        this.reply = reply;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawConnectionSetupReply that = (RawConnectionSetupReply) o;

        return reply.equals(that.reply);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + reply.hashCode();
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        reply.debugString(t);
    }

    @Override
    public OpCode getMajorOpCode()
    {
        return OpCode.CONNECTION_SETUP;
    }
}
