package com.meldavex.rx.xserver.ddx;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.identifiable.definition.XSelectionType;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawGetXSelectionEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetXClipboardDataEvent;
import com.meldavex.rx.xserver.clientconnector.request.RawSetSelectionOwnerRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.IAtomTable;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.clipboard.CompoundTextUnicodeConverter;
import com.meldavex.rx.xserver.dix.clipboard.IUnicodeConverter;
import com.meldavex.rx.xserver.dix.clipboard.UnicodeConverterFactory;
import com.meldavex.rx.xserver.dix.request.SetSelectionOwnerRequest;
import com.meldavex.rx.xserver.dix.selection.Selection;
import com.meldavex.rx.xserver.dix.selection.SelectionManager;
import com.meldavex.rx.xserver.dix.structures.DataFormat;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xevent.SelectionNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.SelectionRequestEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.extensions.xinput.EventDeliveryData;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class to manage all the details of Cutting/Copying and pasting
 * between the native clipboard and the X server.  Clipboard behavior
 * is tuned using two system properties, as follows:
 *
 * ClipboardTransferSize
 * The size, in kilobytes, of the chunks in which clipboard contents are
 * sent to the servers.
 *
 * CutBufferLimit
 * The maximum number of kilobytes copied into the cut buffer.
 * A value of zero means "do not use the cut buffer."
 */
public class ClipboardManager implements ClipboardOwner, Serializable
{
    private static final Logger logger =  LogManager.getLogger();

    /**
     * The range keeps the product within int: the largest allowed value times 1024 cannot
     * overflow. The value is compared with character counts, not byte counts. For example, 4 gives
     * 4096 characters per chunk.
     */
    public static final int TRANSFER_SIZE_BYTES =
            1024 * SystemProperties.ClipboardTransferSize.getIntegerInRange(1,
                                                                            Integer.MAX_VALUE / 1024 );

    /**
     * 0 turns off the cut buffer update in javaStringToXSelection(). The range keeps the product
     * within int.
     */
    private static final int CUT_BUFFER_SIZE_BYTES =
            1024 * SystemProperties.CutBufferLimit.getIntegerInRange(0,
                                                                     Integer.MAX_VALUE / 1024);

    @OmitFromEqualsAndHashCode
    private final @NotNull XServer xserver;
    private final @NotNull Atom selectionAtomTiedToClipboard;   
    private final @NotNull Atom compoundTextAtom;
    private final @NotNull Atom stringAtom;
    private final @NotNull Atom cutBuffer0Atom;
    @OmitFromEqualsAndHashCode
    private final @NotNull IAtomTable atomFactory;
    /**
     * incrString is non-null exactly while fIncrSel is true. Both are set and cleared together.
     */
    private boolean fIncrSel = false;
    private StringBuilder incrString;
    @OmitFromEqualsAndHashCode
    private final SelectionManager selectionManager;
    @OmitFromEqualsAndHashCode
    private final Window rootWindow;
    private final @NotNull Atom[] managedClipboardAtoms = new Atom[3];
    private final @NotNull HandleWindowDeactivate deactivateStrategy;
    @OmitFromEqualsAndHashCode
    private final @NotNull GetXSelectionRunnable selectionRunnable;
    //
    // The following members are not serialized and are re-initialized by
    // initTransients() when an object of this class is deserialized.
    //
    // Protected by synchronizing on "this"
    @OmitFromEqualsAndHashCode
    private transient @NotNull List<String> activateClipboardStringList;
    @OmitFromEqualsAndHashCode
    private transient @NotNull String transferringClipboardString;
    //
    // State used while assembling incoming clipboard chunks in javaStringToXSelection().
    //
    private @Nullable UUID lastOriginatingServerID;
    /**
     * Non-null only between chunk 1 and the last chunk of a string being assembled.
     */
    private @Nullable StringBuilder clipboardStringBuilder;
    // clipboardString is the last completely received clipboard text.  It is never null.
    private @NotNull String clipboardString;
    /**
     * Zero means the managed selections are not held from a completed string, so there is nothing
     * to release.
     */
    private int lastOwnershipTime;
    /**
     * Null means the offered targets must be recomputed from clipboardString.
     */
    private @Nullable int[] clipboardTargetAtoms;


    public @NotNull Atom getSelectionAtomTiedToClipboard() {
        return(this.selectionAtomTiedToClipboard);
    }

    /**
     * Construct the ClipboardManager.
     * @param xserver The XServer that "owns" this clipboard manager
     */
    public ClipboardManager( @NotNull XServer xserver ) {
        this.xserver = xserver;
        this.atomFactory = xserver.getGlobals().getAtomFactory();
        XSelectionType xSelType = xserver.getSettings().getBoundClipboardSelection();
        this.selectionAtomTiedToClipboard = this.atomFactory.getDefinedAtomByValue(xSelType.toString());
        this.compoundTextAtom = this.atomFactory.getDefinedAtom( 80 );
        this.stringAtom = this.atomFactory.getDefinedAtom( 31 );
        this.cutBuffer0Atom = this.atomFactory.getDefinedAtom( 9 );
        this.selectionManager = xserver.getGlobals().getSelectionManager();
        // The root window of screen 0 is the requestor for outgoing selection requests and the
        // owner of the managed selections.
        this.rootWindow = xserver.getGlobals().getScreenManager().getScreens().get( 0 ).getRootWindow();
        // The cut buffer atom must stay in this array: isManagedSelection(cutBuffer0Atom) is
        // asserted before the cut buffer is written.
        this.managedClipboardAtoms[0] = atomFactory.getDefinedAtom( 1 );
        this.managedClipboardAtoms[1] = atomFactory.getDefinedAtom( 88 );
        this.managedClipboardAtoms[2] = cutBuffer0Atom;
        // Only a PRIMARY-bound clipboard fetches the selection when a window is deactivated. For
        // other selections, deactivation does nothing.
        this.deactivateStrategy = (xSelType ==XSelectionType.PRIMARY)
                                      ? new HandleWindowDeactivateForPrimary()
                                      : new HandleWindowDeactivateForOther();
        this.selectionRunnable = new GetXSelectionRunnable("Clipboard selection ownership changed, or selection value changed");
        this.lastOriginatingServerID = null;
        this.clipboardStringBuilder = null;
        this.clipboardString = "";
        this.lastOwnershipTime = 0;
        this.clipboardTargetAtoms = null;
        initTransients();
    }

    private void initTransients() {
        synchronized( this ) {
            this.activateClipboardStringList = new ArrayList<>();
        }
        this.transferringClipboardString = "";
    }

    /**
     * The transient queue and transfer string are not serialized, so they are created again here.
     * Otherwise they would be null after deserialization.
     */
    private void readObject( @NotNull ObjectInputStream in ) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        initTransients();
    }

    public boolean isIncrementalMode() {
        return( this.fIncrSel );
    }

    private void setIncrementalMode() {
        this.fIncrSel = true;
        this.incrString = new StringBuilder();
    }

    private void resetIncrementalMode() {
        this.fIncrSel = false;
        this.incrString = null;
    }

    /**
     * Always queues the string and always returns true. Each entry is consumed once, by
     * javaStringToXSelection() when chunk 1 of that string comes back to the originating server.
     */
    private synchronized boolean isNewClipboardString( @NotNull String data ) {
        assert data != null;
        boolean result = true;
        if( result ) {
            assert( this.activateClipboardStringList != null );
            this.activateClipboardStringList.add(data);
        }
        return( result );
    }

    private synchronized boolean isNoNewClipboardString() {
        assert( this.activateClipboardStringList != null );
        return( this.activateClipboardStringList.isEmpty() );
    }

    /**
     * Removes from the head, so strings come out in the order clipboardToXSelection() queued them.
     * Called with an empty queue it logs and throws IllegalStateException.
     */
    private synchronized String getNextActivateClipboardString() {
        assert( this.activateClipboardStringList != null );
        int size = this.activateClipboardStringList.size();
        switch(size) {
            case 0:
                String s = "Expected queued clipboard data, but the queue is empty";
                logger.error(s);
                throw new IllegalStateException( s );
            default:
                final String result = this.activateClipboardStringList.remove( 0 );
                return( result );
        }
    }

    /**
     * Copy the clipboard contents to the selection (normally XA_PRIMARY).
     * Only the input event server actually does anything here.
     */
    public void clipboardToXSelection() {
        logger.debug( "clipboardToXSelection {}", xserver.getServerIndex());

        // Only the input event server reads the native clipboard. The other servers receive the
        // text as chunks through javaStringToXSelection().
        if( !xserver.isInputEventServer() ) {
            return;
        }
        @NotNull java.util.UUID serverID = xserver.getServerID();
        assert serverID!=null;

        Transferable contents;
        // Failure to reach the native clipboard is not reported to the caller. The contents are
        // treated as absent and nothing is sent.
        try {
            contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents( null );
        }
        catch( IllegalStateException ise ) {
            contents = null;
            logger.warn( "clipboard was unavailable while getting contents", ise );
        }
        // No native clipboard implementation is available
        catch( NoClassDefFoundError ncd ) {
            contents = null;
        }
        // No display is available
        catch( HeadlessException ignore ) {
            contents = null;
        }
        catch( Throwable t) {
            contents = null;
            logger.warn( "Unexpected exception reading the native clipboard", t);
        }

        try {
            if( contents != null ) {
                if( contents.isDataFlavorSupported( DataFlavor.stringFlavor ) ) {
                    final String result = (String) contents.getTransferData( DataFlavor.stringFlavor );
                    synchronized( this ) {
                        // Queuing the string and sending its chunk 1 happen under the same lock as
                        // the check at 359. The queue order therefore matches the order in which
                        // chunk-1 events leave this server, and getNextActivateClipboardString()
                        // pairs each chunk 1 with its own string.
                        if( isNewClipboardString( result ) ) {
                            sendClipboardChunk( serverID, result, 1 );
                        }
                    }
                }
            }
        }
        catch( UnsupportedFlavorException ex ) {
        }
        catch( IOException ex ) {
            logger.error( "Error reading clipboard contents", ex );
        }
    }

    /**
     * Send a clipboard string chunk from the input server to all attached servers as a PseudoRawSetXClipboardDataEvent.
     * @param clipString the whole clipboard string the chunk is taken from
     * @param serverID   the server which owns it
     * @param chunkN - the chunk number to send
     */
    private void sendClipboardChunk( @NotNull @SuppressWarnings( "TypeMayBeWeakened" ) UUID serverID,
                                     @NotNull String clipString,
                                     int chunkN ) {
        assert serverID != null;
        assert clipString != null;
        int chunkCount = computeChunkCount( clipString.length() );
        assert chunkN<=chunkCount;
        // chunkN is 1-based. With 4096 per chunk and 10000 characters, chunk 3 starts at offset
        // 8192 with len 1808.
        int offset = (chunkN-1)*TRANSFER_SIZE_BYTES;
        int lenRemaining = clipString.length() - offset;
        int len = Math.min( TRANSFER_SIZE_BYTES, lenRemaining );
        // A string that fits in one chunk is passed as is. Otherwise the chunk is a substring, and
        // len together with chunkN of chunkCount lets each receiver append it in
        // javaStringToXSelection().
        PseudoRawSetXClipboardDataEvent event = new PseudoRawSetXClipboardDataEvent( (offset==0) && (len==lenRemaining)
                                                                                        ? clipString
                                                                                        : clipString.substring( offset,
                                                                                                                offset + len ),
                                                                                     len, chunkN, chunkCount, serverID );
        if( logger.isDebugEnabled() ) {
            logger.debug( "Sending PseudoRawSetXClipboardDataEvent to all servers with string" );
            logger.debug( clipString );
        }

        xserver.forwardSwingEvent( event );
    }

    /**
     * Compute the chunk count for a raw string with the give length
     * @param stringLength - the number of characters (not bytes!) in the raw string
     */
    protected static int computeChunkCount( int stringLength ) {
        // rounding up is not exactly pretty in integer arithmetic
        @SuppressWarnings( "IntegerDivisionInFloatingPointContext" ) int chunkCount = Math.max( 1, ( stringLength +
                                                                                             TRANSFER_SIZE_BYTES -
                                                                                             1 ) / TRANSFER_SIZE_BYTES );
        return( chunkCount );
    }

    /**
     * Assemble the clipboard string from its chunks; once the last chunk has arrived, update CUT_BUFFER0
     * and take ownership of the managed selections (normally XA_PRIMARY).
     */
    public void javaStringToXSelection( String str, UUID originatingServerID, int chunkN, int chunkOfM, int strSize )
            throws ErrorException {
        boolean isOriginatingServer = originatingServerID.equals( xserver.getServerID() );
        // Chunk 1 always starts a new assembly and records its originator, and drops any partly
        // assembled string from another server.
        if( chunkN == 1 ) {
            this.clipboardStringBuilder = new StringBuilder();
            this.lastOriginatingServerID = originatingServerID;
        }
        else {
            // Ignore chunks from any server other than the one we are currently assembling
            // clipboard data for.
            if( !originatingServerID.equals( this.lastOriginatingServerID ) ) {
                return;
            }
            assert this.clipboardStringBuilder!=null;
        }
        //
        // The originating server takes the chunk text from its own queued string
        // and sends the next chunk.
        //
        if( isOriginatingServer ) {
            if( chunkN==1 ) {
                this.transferringClipboardString = getNextActivateClipboardString();
            }
            // On the originating server the chunk text is taken from its own queued string, not
            // from the event, starting at the number of characters assembled so far. Chunks must
            // therefore arrive in order, and strSize must not run past the end of
            // transferringClipboardString.
            int offset = clipboardStringBuilder.length();
            try {
                str = this.transferringClipboardString.substring( offset, offset + strSize );
            }
            catch( StringIndexOutOfBoundsException e ) {
                logger.error( e.toString() );
                logger.info( "clipboardStringBuilder contains {} chars, string={}", offset, clipboardStringBuilder.toString() );
                logger.info( "transferringClipboardString contains {} chars, trying to copy offset {} to {}, string={}",
                             transferringClipboardString.length(), offset, offset + strSize, transferringClipboardString );
                logger.info( "Chunk {} of {}, strSize={}", chunkN, chunkOfM, strSize );
                synchronized( this ) {
                    int size = this.activateClipboardStringList.size();
                    logger.info( "activateClipboardStringList contains {} entries, next string={}",
                                 size,
                                 (size==0) ? "" : this.activateClipboardStringList.get( 0 ) );
                }
                throw e;
            }
            // Chunks are paced: the input event server sends chunk N+1 only after chunk N has come
            // back to it. This keeps at most one chunk of a string in flight.
            if( ( chunkN < chunkOfM ) &&
                xserver.isInputEventServer() ) {
                final String temp = this.transferringClipboardString;

                synchronized( this ) {
                    // If a newer string has been queued, its chunk 1 has already been sent, so the
                    // remaining chunks of this string are not sent. The newer transfer replaces
                    // it, and chunk 1 of the newer string resets the builder.
                    if( isNoNewClipboardString() ) {
                        sendClipboardChunk( originatingServerID, temp, chunkN + 1 );
                    }
                }
            }
        }

        assert this.clipboardStringBuilder!=null;
        this.clipboardStringBuilder.append( str );

        // After the last chunk, clipboardTargetAtoms is set to null so convertSelection()
        // recomputes the offered targets for the new text. Clearing the builder and the originator
        // makes the next transfer begin again at chunk 1.
        if( chunkN == chunkOfM ) {
            this.clipboardString = this.clipboardStringBuilder.toString();
            this.clipboardStringBuilder = null;
            this.clipboardTargetAtoms = null;
            this.lastOriginatingServerID = null;
            //
            // Update the cut buffer
            //
            if( CUT_BUFFER_SIZE_BYTES > 0 ) {
                assert isManagedSelection( cutBuffer0Atom );
                IUnicodeConverter converter = UnicodeConverterFactory.getConverter( stringAtom );
                assert converter != null;
                // The limit is applied to the character count before conversion. With
                // CutBufferLimit=2, a 3000-character string is cut to its first 2048 characters.
                byte[] values = converter.convertToByteArray( ( clipboardString.length() <= CUT_BUFFER_SIZE_BYTES )
                                                                  ? clipboardString
                                                                  : clipboardString.substring( 0, CUT_BUFFER_SIZE_BYTES ) );
                rootWindow.changeWindowProperty( cutBuffer0Atom, stringAtom, DataFormat.Format8, PropertyMode.Replace, values,
                                                 true );
            }
            // Make the root window the owner of the managed selections
            for( Atom managedAtom : managedClipboardAtoms ) {
                if( managedAtom != cutBuffer0Atom ) {
                    setSelectionOwnership( managedAtom, rootWindow.getXID().value(), 0 );
                }
            }
            this.lastOwnershipTime = xserver.getGlobals().getCurrentTime().getTimestamp();
        }
        else if( this.lastOwnershipTime != 0 ) {
            // Give up ownership while a new string is being assembled
            for( Atom managedAtom : managedClipboardAtoms ) {
                setSelectionOwnership( managedAtom, 0, this.lastOwnershipTime );
            }
            this.lastOwnershipTime = 0;
        }
    }

    /**
     * Set the ownership of a single selection. Pass owningWindowID=0 to assert no
     * ownership
     *
     * @param selectionAtom the selection being reassigned
     * @param owningWindowID who will own the subject Selection (0 means "no one")
     * @param timestamp the current time, or 0 to not use a timestamp
     * @throws ErrorException  if the request fails
     */
    private void setSelectionOwnership( @NotNull Atom selectionAtom, int owningWindowID, int timestamp )
            throws ErrorException {
        assert selectionAtom != null;

        RawWINDOW rawRootWindow = new RawWINDOW( owningWindowID );
        RawATOM atom = new RawATOM( selectionAtom.getKey() );
        RawTIMESTAMP time = new RawTIMESTAMP( timestamp );
        // The request is built as if the server's own client had sent it, with sequence 0. It then
        // runs through the normal request path, so the usual ownership rules and timestamp checks
        // apply.
        final RawSetSelectionOwnerRequest rr =
                new RawSetSelectionOwnerRequest( xserver.getClientManager().getServerClient().getClientIndex(), 0L,
                                                 rawRootWindow, atom, time );

        final SetSelectionOwnerRequest r = rr.createRealRequest( xserver.getClientManager().getServerClient() );
        r.runRequest();
    }

    /*
     * Called when a window is deactivated; the configured strategy decides whether
     * the selection is copied to the clipboard.
     */
    public void copyXSelectionToClipboardOnDeactivate( @NotNull final String windowName ) {
        assert windowName != null;
        deactivateStrategy.onDeactivate( windowName );
    }

    /*
     * Force the copying of the selection to the clipboard.
     */
    public void copyXSelectionToClipboard() {
        selectionRunnable.run();
    }


    /**
     * Request selection contents from the owner.
     */
    public void initiateSelectionRequest() {
        // Try TARGETS type first
        sendSelectionRequestEvent( selectionAtomTiedToClipboard, 84, 116 );
    }

    /**
     * Process response to TARGETS request.
     *
     * @param window the window specified as the requestor in this request
     * @param property the received property in which the targets were supplied
     */
    private void handleClipboardTargets( @NotNull Window window, @NotNull Property property ) {
        assert window != null;
        assert property != null;
        final int propType = property.getType().getKey();
        logger.debug( "handleClipboardTargets on server: {}", xserver.getServerIndex() );

        // Only a format-32 targets list is examined. A reply of any other type is treated as the
        // data itself.
        if( propType == 84 || propType == 4 ) {
            DataFormat format = property.getFormat();
            int size = format.getSize();
            if( size == 32 ) {
                int[] data = (int[]) property.getData();
                // Choose compound text or another supported text target if the owner offers one

                int atomTarget = 0;
                // There is no break here, so the last matching entry in the owner's list wins
                // among these keys, including 5 and 20.
                for( int item : data ) {
                    if( (item == 80)
                            || (item == 83)
                            || (item == 104)
                            || (item == 106)
                            || (item == 107)
                            || (item == 108)
                            || (item == 109)
                            || (item == 110)
                            || (item == 112)
                            || (item == 115) ) {
                        atomTarget = item;
                    }
                    else if( (item == 5) || (item == 20) ) {
                        atomTarget = item;
                    }
                }
                //
                // None of those is available, so look for
                // something else in order of (subjective) preference
                //
                if( atomTarget == 0 ) {
                    // Used only when the loop above found nothing. Here the first of 31 or 81 in
                    // the list wins. If none is found, no data request is sent and the clipboard
                    // is left unchanged.
                    for( int item : data ) {
                        if( ( item == 31 ) || ( item == 81 ) ) {
                            atomTarget = item;
                            break;
                        }
                    }
                }

                if( atomTarget != 0 ) {
                    sendSelectionRequestEvent( selectionAtomTiedToClipboard, atomTarget, 117 );
                }
            }
        }
        else {
            // May be we were given the data directly
            handleClipboardData( window, property );
        }
    }

    /**
     * Process the selection data received from the owner.
     * @param window the window specified as the requestor in this request
     * @param property the received property in which the data was supplied
     */
    public void handleClipboardData( @NotNull Window window, @NotNull Property property ) {
        assert window != null;
        assert property != null;
        final int propType = property.getType().getKey();
        logger.debug( "handleClipboardData on xserver: {}", xserver.getServerIndex() );

        // Properties whose format size does not match their type are left on the window and not
        // read.
        switch( propType ) {
            case 5:
            case 20: {
                if( property.getFormat().getSize() == 32 ) {
                    // Only the input event server passes these to updatePlatformClipboard(), which
                    // ignores types 5 and 20 anyway. Every server still deletes the property.
                    if( xserver.isInputEventServer() ) {
                        updatePlatformClipboard( property );
                    }
                    window.deleteWindowProperty( property.getPropertyName() );
                }
                break;
            }
            case 31:
            case 80:
            case 81:
            case 83:
            case 104:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 112:
            case 115: {
                if( property.getFormat().getSize() == 8 ) {
                    updatePlatformClipboard( property );
                    window.deleteWindowProperty( property.getPropertyName() );
                }
                break;
            }
            // Marks the start of an incremental transfer: later properties are appended to
            // incrString until one of size 0 arrives. Property 117 on the root window is deleted.
            case 118: {
                // Data will arrive incrementally
                setIncrementalMode();
                rootWindow.deleteWindowProperty( this.atomFactory.getAtom( 117 ) );
                break;
            }
            default:
                break;
        }
    }

    /**
     * Send a selection request for a clipboard window to the client
     * @param selectionAtom The root window property atom that defines the clipboard selection maintained by
     *                      the client
     * @param targetAtomKey The requested data type (target) given as an Atom key
     * @param propertyAtomKey The name of the window property where the data will be left.
     */
    private void sendSelectionRequestEvent( Atom selectionAtom, int targetAtomKey, int propertyAtomKey ) {
        Selection selection = selectionManager.findSelection( selectionAtom );
        Window ownerWindow = Selection.owningWindow( selection );
        // Nothing is sent when the selection has no owner or is owned by the root window. The
        // request would otherwise be answered with this manager's own data.
        if( (ownerWindow != null) && (ownerWindow != rootWindow) ) {
            Client ownerClient = selection.getClient();
            if( logger.isDebugEnabled() ) {
                logger.debug( "server {} Sending SelectionRequestEvent to client {}", xserver.getServerIndex(), ownerClient.getClientIndex() );
                logger.debug( "    Target is {}", targetAtomKey );
                if( propertyAtomKey==116) {
                    logger.debug( "    Property is XA_WRQ_SEL_TYPE ({}')'", propertyAtomKey );
                }
                if( propertyAtomKey==117) {
                    logger.debug( "    Property is XA_WRQ_SEL_DATA ({}')'", propertyAtomKey );
                }
            }
            // The request carries the selection's last-changed time. The reply arrives as a
            // SelectionNotifyEvent for the root window and is handled in handleSelectionNotify().
            final int timeStamp = selection.getLastTimeChanged().getTimestamp();
            XEvent xevent = new SelectionRequestEvent( timeStamp,
                                                       ownerWindow.getXID(),        // owner
                                                       rootWindow.getXID(),         // requestor
                                                       selectionAtom,
                                                       atomFactory.getAtom( targetAtomKey ),
                                                       atomFactory.getAtom( propertyAtomKey ) );
            final EventDeliveryData data = new EventDeliveryData( xevent );
            ownerClient.tryClientEvents( data, WindowEventRegistrations.NO_REGISTRATIONS, null );
            ownerClient.flushOutput( ownerClient.getSequence() );
        }
    }


    /**
     * Update the clipboard with data received from the client when requested
     * to update the selection
     * @param property data
     */
    @SuppressWarnings( "StatementWithEmptyBody" )
    private void updatePlatformClipboard( @NotNull Property property ) {

        assert property != null;
        Atom targetFormat = property.getType();
        // Properties of the type stringAtom are decoded with the compound text converter.
        if( targetFormat==stringAtom) {
            targetFormat = compoundTextAtom;
        }
        //
        // Properties of these integer types carry no text; everything else is converted
        // with the converter for its type, if there is one.
        //
        if( targetFormat!=atomFactory.getAtom( 20 ) && targetFormat!=atomFactory.getAtom( 5 )) {
            IUnicodeConverter converter = UnicodeConverterFactory.getConverter( targetFormat );
            String selectionString = converter==null ? null : converter.convertToUnicode( (byte[])property.getData() );

            if( isIncrementalMode() ) {
                assert this.incrString!=null;
                // In incremental mode an empty property ends the transfer. The accumulated text is
                // published and the mode is cleared. Pieces without a converter are skipped, not
                // appended.
                if( property.getSizeInBytes() == 0 ) {
                    updatePlatformClipboardContents( incrString.toString() );
                    resetIncrementalMode();
                }
                else if( selectionString != null ) {
                    incrString.append( selectionString );
                }
            }
            else if( selectionString != null ) {
                updatePlatformClipboardContents( selectionString );
            }
        }
    }

    private void updatePlatformClipboardContents( final String selectionString ) {

        // Only the input event server writes the native clipboard. The write is posted to the
        // Swing event thread, and an unavailable clipboard is logged there rather than reported to
        // the caller.
        if( xserver.isInputEventServer() ) {
            Runnable runner = new Runnable() {
                public void run() {
                    try {
                        StringSelection stringSelection = new StringSelection( selectionString );

                        Toolkit.getDefaultToolkit().getSystemClipboard().setContents( stringSelection, null );
                    }
                    catch( IllegalStateException | HeadlessException he ) {
                        logger.warn( "clipboard was unavailable while setting contents", he );
                    }
                }
            };
            SwingUtilities.invokeLater( runner );
        }
    }

    /**
     * Called when ownership of the system clipboard is lost (see {@link ClipboardOwner}).
     * Nothing needs to be done.
     *
     * @param clipboard .
     * @param contents  .
     */
    public void lostOwnership( Clipboard clipboard, Transferable contents ) {
    }

    /**
     * Set up the selection notify event and write the property value.
     * @param client the client that sent the convert selection request
     * @param selection the property which identifies the selection requested
     * @param target the property which specifies the best item type for the selection
     * @param property the property where the requestor wants the data to be placed
     * @param requestor the Window to receive the data
     * @param timestamp when the request was processed
     */
    @SuppressWarnings( "StatementWithEmptyBody" )
    private void convertSelection( @NotNull Client client, @NotNull Atom selection,
                                   @NotNull Atom target, @Nullable Atom property,
                                   @NotNull Window requestor, @NotNull TIMESTAMP timestamp ) {
        assert client != null;
        assert selection != null;
        assert target != null;
        assert requestor != null;
        assert timestamp != null;
        XEvent event;

        // If property is None, default to atom value of target
        Atom propertyToSet = (property != null)
                                 ? property
                                 : target;

        Atom selectionNotifyProperty = propertyToSet;
        int targetKey = target.getKey();

        // Computed at most once per clipboard string, because javaStringToXSelection() clears it
        // when a new string is complete.
        if( this.clipboardTargetAtoms == null ) {
            //
            // The supported targets are computed once per clipboard string; javaStringToXSelection()
            // resets them when the clipboard string changes.
            //
            this.clipboardTargetAtoms = getSupportedTargets();
        }
        switch( targetKey ) {
            case 84: {
                // request for list of clipboard target types
                requestor.changeWindowProperty( propertyToSet, xserver.getGlobals().getAtomFactory().getDefinedAtom( 4 ),
                                                DataFormat.Format32, PropertyMode.Replace, this.clipboardTargetAtoms,
                                                true );
                break;
            }
            case 85: {
                Selection selection2 = selectionManager.findSelection( selection );
                int[] timeStampArray = { selection2.getLastTimeChanged().getTimestamp() };
                requestor.changeWindowProperty( propertyToSet, xserver.getGlobals().getAtomFactory().getDefinedAtom( 19 ),
                                                DataFormat.Format32, PropertyMode.Replace, timeStampArray, true );
                break;
            }
            case 100: {
                requestor.changeWindowProperty( propertyToSet, target, DataFormat.Format32, PropertyMode.Replace,
                                                new int[]{ 1 }, true );
                break;
            }
            case 101:
            case 102:
            case 105: {
                // Reply with the length in bytes of the clipboard string as compound text
                IUnicodeConverter lengthConverter = UnicodeConverterFactory.getConverter( compoundTextAtom );
                assert lengthConverter != null;
                byte[] bytes = lengthConverter.convertToByteArray( clipboardString );
                requestor.changeWindowProperty( propertyToSet, target, DataFormat.Format32, PropertyMode.Replace,
                                                new int[]{ bytes.length }, true );
                break;
            }
            default: {
                if( clipboardTargetsContain( target ) ) {
                    IUnicodeConverter converter = UnicodeConverterFactory.getConverter( target );
                    if( converter != null ) {
                        // The compound text converter is set from the requesting client's server
                        // before conversion, so the encoding may differ between servers.
                        if( converter instanceof CompoundTextUnicodeConverter ) {
                            CompoundTextUnicodeConverter ctext = (CompoundTextUnicodeConverter) converter;
                            ctext.setCTextUTF8EncodingDisabled( client.getXserver().isCTextUTF8EncodingDisabled() );
                        }
                        byte[] ba = converter.convertToByteArray( clipboardString );
                        requestor.changeWindowProperty( propertyToSet, target, DataFormat.Format8, PropertyMode.Replace, ba, true );
                        // This break is reached only after data has been written. A target that is
                        // not offered, or that has no converter, falls through to a null notify
                        // property, which tells the requestor no data was stored.
                        break;
                    }
                    logger.error( "Could not create a Unicode Converter for a supported data type: " + target );
                }
                selectionNotifyProperty = null;
                break;
            }
        }

        // A SelectionNotifyEvent is always sent to the requesting client, whether or not data was
        // written.
        event = new SelectionNotifyEvent( timestamp.getValue(),
                                          requestor.getXID(),
                                          selection, target,
                                          selectionNotifyProperty );
        final EventDeliveryData data = new EventDeliveryData( event );
        client.tryClientEvents( data, WindowEventRegistrations.NO_REGISTRATIONS, null );
    }

    private boolean clipboardTargetsContain( Atom target ) {
        assert this.clipboardTargetAtoms != null;
        int targetKey = target.getKey();
        for( int atomKey : this.clipboardTargetAtoms ) {
            if( atomKey == targetKey ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return an array of all supported targets that are appropriate for the content of the clipboard string
     *
     * @return array of X Atoms supported for use in a TARGETS query response
     */
    private int[] getSupportedTargets() {
        int[] result;
        // Latin-1 text can be offered in every supported format. Other text is offered only
        // through the general purpose converters, so clipboardTargetsContain() refuses the other
        // targets.
        if( isPureLatin1( this.clipboardString ) ) {
            //
            // Latin-1 text can be offered in every supported format.
            //
            result = UnicodeConverterFactory.getAllConverters();
        }
        else {
            //
            // Otherwise only the general purpose converters are offered.
            //
            result = UnicodeConverterFactory.getGeneralPurposeConverters();
        }
        return result;
    }

    /**
     * Returns true if the contents of the supplied string can be encoded in ISO8859-1.
     *
     * @param stringData The string data to be tested.
     * @return true if the string consists only of characters that can be represented in ISO8859-1
     */
    protected static boolean isPureLatin1( String stringData ) {
        // REPORT makes any character that cannot be mapped raise an exception instead of being
        // replaced, so the result is false exactly then. An empty string returns true.
        Charset latin1 = Charset.forName("ISO8859-1");
        try {
            latin1.newEncoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).encode(
                    CharBuffer.wrap(stringData));
        }
        catch( CharacterCodingException ignore ) {
            return false;
        }
        return true;
    }

    /**
     * Answer a selection request if the selection is a managed selection owned by the root window.
     *
     * @param client The requesting client
     *               @param selection The window property that identifies the selection
     *               @param target Some information about the type of request
     *               @param property The window property in which the data will be delivered to the requestor
     *               @param requestor The window that receives the data
     *               @param timestamp The time at which the selection was requested
     *               @return true if the request was satisfied
     */
    public boolean checkSelection( @NotNull Client client,
                                   @NotNull Atom selection,
                                   @NotNull Atom target,
                                   @Nullable Atom property,
                                   @NotNull Window requestor,
                                   @NotNull TIMESTAMP timestamp ) {
        assert client != null;
        assert selection != null;
        assert target != null;
        assert requestor != null;
        assert timestamp != null;
        Selection selectionObj = selectionManager.findSelection( selection );
        Window owningWindow = Selection.owningWindow( selectionObj );
        // Answered here only when the selection is owned by the root window of the requestor's
        // screen. Returning false leaves the request to the caller's normal owner path.
        if( owningWindow != null ) {
            XID rootID = requestor.getScreen().getRootWindow().getXID();
            if( rootID == owningWindow.getXID() ) {
                // Only the managed selections are answered here; the cut buffer
                // is never the subject of a selection request.
                if( isManagedSelection( selection ) ) {
                    assert selection!=cutBuffer0Atom;
                    convertSelection( client, selection, target, property, requestor, timestamp );
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isManagedSelection( Atom atom ) {
        for( Atom managedAtom : managedClipboardAtoms ) {
            if( managedAtom == atom ) {
                return true;
            }
        }
        return false;
    }

    public void handleSelectionNotify( @NotNull SelectionNotifyEvent eventToSend, @NotNull Window vWindow ) {
        assert eventToSend != null;
        assert vWindow != null;

        // Only handle requests made by us for our selections
        if( !eventToSend.getRequestorID().equals( rootWindow.getXID() ) ) {
            return;
        }

        // Find out what we have come back with
        Property property = vWindow.findProperty( eventToSend.getProperty() );

        if( eventToSend.getTarget().getKey() == 84 ) {
            if( property != null ) {
                handleClipboardTargets( vWindow, property );
            }
            else {
                // No targets list was supplied; ask for compound text directly
                sendSelectionRequestEvent( selectionAtomTiedToClipboard, 80, 117 );
            }
        }
        else if( property != null ) {
            handleClipboardData( vWindow, property );
        }
        else {
            // The fallback order after an empty reply is 80, then 31, then 81, then stop. Any
            // other target ends the attempt.
            int keyOfNextAtomToTry = 0;    // By default, stop now...

            switch( eventToSend.getTarget().getKey() ) {
                case 31:
                    keyOfNextAtomToTry = 81;
                    break;
                case 80:
                    keyOfNextAtomToTry = 31;
                    break;
                case 81:
                    keyOfNextAtomToTry = 0;
                    break;
                default:
                    break;
            }
            if( keyOfNextAtomToTry != 0 ) {
                // Reissue the request with the specified data type.
                sendSelectionRequestEvent( selectionAtomTiedToClipboard, keyOfNextAtomToTry, 117 );
            }
        }

    }

    private interface HandleWindowDeactivate extends Serializable
    {
        void onDeactivate( String windowName );

        boolean equals( Object obj );

        int hashCode();
    }

    private static class HandleWindowDeactivateForOther implements HandleWindowDeactivate
    {
        private HandleWindowDeactivateForOther() {
        }

        /**
         * Any two instances of this class are equal. The class alone decides equality, so
         * ClipboardManager.equals() compares only which strategy was chosen.
         */
        public boolean equals( Object obj ) {
            return obj==this || (obj!=null && obj.getClass()==this.getClass());
        }

        public int hashCode() {
            return 0;
        }

        @Override
        public void onDeactivate( String windowName ) {
        }
    }

    private class HandleWindowDeactivateForPrimary implements HandleWindowDeactivate {
        private HandleWindowDeactivateForPrimary() {
        }

        public boolean equals( Object obj ) {
            return obj==this || (obj!=null && obj.getClass()==this.getClass());
        }

        public int hashCode() {
            return 0;
        }

        @Override
        public void onDeactivate( String windowName ) {
            // Queued as an input event rather than run directly, so the selection fetch happens on
            // the input event path.
            xserver.queueInputEvent( new GetXSelectionRunnable( "Window " + windowName + " deactivated..." ) );
        }
    }

    /**
     * Two runnables are equal when their debug messages are equal.
     */
    public class GetXSelectionRunnable implements Runnable, Serializable
    {
        private final @NotNull String debugMsg;

        public GetXSelectionRunnable( @NotNull final String debugMsg ) {
            this.debugMsg = debugMsg;
        }

        @Override
        public boolean equals( final Object o ) {
            if( this==o ) {
                return true;
            }
            if( o==null || getClass() != o.getClass() ) {
                return false;
            }

            GetXSelectionRunnable that = (GetXSelectionRunnable)o;

            return debugMsg.equals( that.debugMsg );
        }

        @Override
        public int hashCode() {
            return debugMsg.hashCode();
        }

        @Override
        public void run() {
            assert debugMsg != null;
            // Only the input event server asks for the selection. A root window owner means the
            // selection already holds this manager's own clipboard text, so nothing is fetched
            // back.
            if( xserver.isInputEventServer() ) {
                Selection selection2 =
                        selectionManager.findSelection( selectionAtomTiedToClipboard );
                Window ownerWindow = Selection.owningWindow( selection2 );
                if( (ownerWindow != null) && (ownerWindow != rootWindow) ) {
                    if( logger.isDebugEnabled() ) {
                        logger.debug( debugMsg );
                        logger.debug( "Sending PseudoRawGetXSelectionEvent from server {} to protocol router",
                                      xserver.getServerIndex() );
                    }
                    @SuppressWarnings( "DuplicateStringLiteralInspection" ) PseudoRawGetXSelectionEvent event = new PseudoRawGetXSelectionEvent();
                    xserver.forwardReply( event );
                }
            }
        }
    }

    /**
     * Fields marked to be left out, and the transient queue and transfer string, take no part in
     * equality or the hash code.
     */
    @Override
    public boolean equals( final Object o ) {
        if( this==o ) {
            return true;
        }
        if( o==null || getClass() != o.getClass() ) {
            return false;
        }

        final ClipboardManager that = (ClipboardManager)o;

        return fIncrSel==that.fIncrSel
                       && lastOwnershipTime==that.lastOwnershipTime
                       && clipboardString.equals( that.clipboardString )
                       && compoundTextAtom.equals( that.compoundTextAtom )
                       && cutBuffer0Atom.equals( that.cutBuffer0Atom )
                       && deactivateStrategy.equals( that.deactivateStrategy )
                       && selectionAtomTiedToClipboard.equals( that.selectionAtomTiedToClipboard )
                       && stringAtom.equals( that.stringAtom )
                       && Arrays.equals( clipboardTargetAtoms, that.clipboardTargetAtoms )
                       && Arrays.equals( managedClipboardAtoms, that.managedClipboardAtoms )
                       &&
                       (clipboardStringBuilder!=null
                                ? clipboardStringBuilder.equals( that.clipboardStringBuilder )
                                : that.clipboardStringBuilder==null)
                       && (incrString!=null ? incrString.equals( that.incrString ) : that.incrString==null)
                       &&
                       (lastOriginatingServerID!=null
                                ? lastOriginatingServerID.equals( that.lastOriginatingServerID )
                                : that.lastOriginatingServerID==null);

    }

    @Override
    public int hashCode() {
        int result = selectionAtomTiedToClipboard.hashCode();
        result = 31*result + compoundTextAtom.hashCode();
        result = 31*result + stringAtom.hashCode();
        result = 31*result + cutBuffer0Atom.hashCode();
        result = 31*result + Arrays.hashCode( managedClipboardAtoms );
        result = 31*result + deactivateStrategy.hashCode();
        result = 31*result + clipboardString.hashCode();
        result = 31*result + lastOwnershipTime;
        result = 31*result + (fIncrSel ? 1 : 0);
        result = 31*result + (incrString!=null ? incrString.hashCode() : 0);
        result = 31*result + (lastOriginatingServerID!=null ? lastOriginatingServerID.hashCode() : 0);
        result = 31*result + (clipboardStringBuilder!=null ? clipboardStringBuilder.hashCode() : 0);
        result = 31*result + (clipboardTargetAtoms!=null ? Arrays.hashCode( clipboardTargetAtoms ) : 0);
        return result;
    }

    /**
     * Discards any queued strings and the string being transferred.
     */
    public void onLostInputServer() {
        initTransients();
    }
}
