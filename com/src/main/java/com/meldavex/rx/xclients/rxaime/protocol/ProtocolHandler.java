/*
 * Runs the server side of XIM over an X connection. The constructor creates a communication window
 * under the root and interns the protocol atoms. setXi18nSelectionOwner then lists that window's
 * server atom in the root's XIM_SERVERS property and claims it as a selection. convertSelection
 * answers selection queries. clientMessage turns connect messages into IMEClient entries and hands
 * protocol bytes to the matching client. Extension events are forwarded, under the object's lock,
 * to the input context that has focus.
 */
package com.meldavex.rx.xclients.rxaime.protocol;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.lib.Xlib;
import com.meldavex.rx.xclients.protocol.request.ChangePropertyBuilder;
import com.meldavex.rx.xclients.protocol.request.GetPropertyBuilder;
import com.meldavex.rx.xclients.protocol.request.GetSelectionOwnerBuilder;
import com.meldavex.rx.xclients.protocol.request.SetSelectionOwnerBuilder;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawClientMessageEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawSelectionNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawSelectionRequestEvent;
import com.meldavex.rx.xserver.clientconnector.event.rxaim.RawXimInputMethodCaretPositionChangedEvent;
import com.meldavex.rx.xserver.clientconnector.event.rxaim.RawXimInputMethodTextChangedEvent;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetPropertyReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetSelectionOwnerReply;
import com.meldavex.rx.xserver.clientconnector.request.rxaim.RawXimEnableInputMethodRequestHandling;
import com.meldavex.rx.xserver.clientconnector.request.rxaim.RawXimRegisterImeRequest;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.window.WindowClass;
import com.meldavex.rx.xserver.protocol.Event;

import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class ProtocolHandler
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Sent as the fourth 32-bit word of the connect reply built in handleXConnectMessage.
     */
    public static final int XCM_DATA_LIMIT = 20;
    /**
     * Zero-length payload for ChangeProperty calls that touch XIM_SERVERS without adding an atom.
     */
    private static final int[] EMPTY_INT_ARRAY = new int[0];

    public final Xlib    xlib;
    public final XServerClient client;
    public final int rootWindowID;
    public final int imsWindowID;
    public final int atomXimServers;
    public final int atomLocales;
    public final int atomTransport;
    public final int atomTargets;
    public final int atomXimXConnect;
    public final int atomXimProtocol;
    public final int atomXimMoreData;

    /**
     * Keyed by each IMEClient's server communication window id. Protocol messages are looked up by
     * the window they arrived on, so only messages addressed to that window reach a client.
     */
    private final Map<Integer, IMEClient> clientMap;

    /**
     * The input context that receives commit and preedit events. It is read and written only
     * inside synchronized methods, and it is null while no context has focus.
     */
    @Nullable
    private XICInstance focusedIC;
    private final boolean removeSpotLocation;
    private final boolean logXimActivity;

    public ProtocolHandler(final Xlib xlib, final XServerClient client, final int rootWindowID, final boolean removeSpotLocation, final boolean logXimActivity)
    {
        this.xlib = xlib;
        this.client = client;
        this.rootWindowID = rootWindowID;
        // Must come after the assignments of xlib and rootWindowID, because createCommWindow reads
        // both fields.
        this.imsWindowID = createCommWindow();
        this.clientMap = new HashMap<>();

        this.atomXimServers = xlib.internAtom("XIM_SERVERS", false);
        this.atomLocales = xlib.internAtom("LOCALES", false);
        this.atomTransport = xlib.internAtom("TRANSPORT", false);
        this.atomTargets = xlib.internAtom("TARGETS", false);
        this.atomXimXConnect = xlib.internAtom("_XIM_XCONNECT", false);
        this.atomXimProtocol = xlib.internAtom("_XIM_PROTOCOL", false);
        this.atomXimMoreData = xlib.internAtom("_XIM_MOREDATA", false);
        this.removeSpotLocation = removeSpotLocation;
        this.logXimActivity = logXimActivity;
    }

    public int createCommWindow()
    {
        // Creates an InputOutput child of the root window and returns its id; the constructor
        // stores that id as imsWindowID.
        return xlib.createWindow(rootWindowID, 0, 0, 1, 1, 1, 0, WindowClass.InputOutput, WindowClass.CopyFromParent.ordinal(), true);
    }

    public void clientMessage(final RawClientMessageEvent event)
    {
        // Routes the message by its atom. Events whose atom matches none of the three XIM atoms
        // fall through and are ignored.
        if (event.atom.value == this.atomXimXConnect) {
            // Client causing event wants to begin XIM conversation
            handleXConnectMessage(event);
        } else if (event.atom.value == this.atomXimProtocol) {
            // XIM protocol message
            if (event.format == 8) {
                // With format 8, the whole protocol message travels inside the event as bytes.
                final byte[] buf = (byte[]) event.data;
                dispatch(buf, event.window.xid);
            } else if (event.format == 32) {
                final int[] data = (int[]) event.data;
                // With format 32, the event only points at a property: data[0] is the length and
                // data[1] is the property atom. A message with fewer than two words or a negative
                // length is therefore dropped before any lookup.
                if (data == null || data.length < 2 || data[0] < 0) {
                    logger.warn("Ignoring malformed XIM protocol message for window " + Integer.toHexString(event.window.xid));
                    return;
                }
                // The client is looked up first because the property to read lives on its server
                // communication window.
                final IMEClient imeClient = clientMap.get(event.window.xid);
                if (imeClient == null) {
                    logger.warn("Ignoring XIM protocol message for unknown window " + Integer.toHexString(event.window.xid));
                    return;
                }
                // Reads from offset 0 up to the length in data[0]. A null result drops the message
                // without logging.
                final byte[] buf = (byte[]) xlib.getWindowProperty(imeClient.getServerCommWindowID(), data[1], 0, data[0], true);
                if (buf == null) {
                    return;
                }
                dispatch(buf, event.window.xid);
            }
        } else if (event.atom.value == this.atomXimMoreData) {
            // Part of a multi-part XIM protocol message
            if (event.format == 8) {
            }
        }
    }

    /**
     * The key is the window the event arrived on. ByteBuffer.wrap shares the array without
     * copying, and the IMEClient decodes the message itself.
     */
    private void dispatch(final byte[] buf, final int serverCommWindowID)
    {
        final IMEClient imeClient = clientMap.get(serverCommWindowID);
        if (imeClient == null) {
            logger.warn("Ignoring XIM protocol message for unknown window " + Integer.toHexString(serverCommWindowID));
            return;
        }
        final XByteBuffer buffer = new XByteBuffer(ByteBuffer.wrap(buf));
        imeClient.dispatch(buffer);
    }

    private void handleXConnectMessage(final RawClientMessageEvent event)
    {
        final int[] eventData = (int[])event.data;
        if (eventData == null || eventData.length < 1) {
            logger.warn("Ignoring malformed XIM connect message");
            return;
        }
        // The first 32-bit word names the connecting client's own communication window, which
        // becomes the destination of the reply.
        final int newClient = eventData[0];
        final IMEClient imeClient = new IMEClient(newClient, this, removeSpotLocation, logXimActivity);
        // The client is registered before the window check below. A connect message sent to any
        // other window still adds a map entry, but gets no reply.
        clientMap.put(imeClient.getServerCommWindowID(), imeClient);

        if (event.window.xid != imsWindowID) {
            return;
        }

        final int majorVersion = 0;
        final int minorVersion = 0;
        // The reply words are, in order: our server communication window, major and minor version
        // 0, XCM_DATA_LIMIT, and a trailing 0. For example, a communication window 0x400005 gives
        // {0x400005, 0, 0, 20, 0}.
        final RawClientMessageEvent response = new RawClientMessageEvent((byte) 0, false, 0, 32, new RawWINDOW(newClient), new RawATOM(atomXimXConnect), new int[]{imeClient.getServerCommWindowID(), majorVersion, minorVersion, XCM_DATA_LIMIT, 0});
        xlib.sendEvent(newClient, EnumSet.noneOf(Event.class), response, true);
    }

    public void convertSelection(final RawSelectionRequestEvent event)
    {
        // TARGETS is answered with the two other supported targets as an atom list, written to the
        // property named by the selection atom.
        if (event.target.value == atomTargets) {
            // property type 4 is XA_ATOM
            new ChangePropertyBuilder(client, event.requestor.xid, event.selection.value, 4,
                    PropertyMode.Replace, new int[] {atomLocales, atomTransport}).send();
        } else if (event.target.value == atomLocales) {
            // The locale list comes from a system property. If it held "C", the property would
            // receive the bytes of "@locale=C", encoded in the platform default charset.
            final String supportedLocales = "@locale=" + SystemProperties.XIMLocales.get();
            new ChangePropertyBuilder(client, event.requestor.xid, event.target.value, atomLocales,
                    PropertyMode.Replace, supportedLocales.getBytes()).send();
        } else if (event.target.value == atomTransport) {
            // Only the X transport is offered. This reply and the locales reply both use the
            // target atom as the property name and as the type.
            new ChangePropertyBuilder(client, event.requestor.xid, event.target.value, atomTransport,
                    PropertyMode.Replace, "@transport=X/".getBytes()).send();
        } else {
            // Any other target throws, so no SelectionNotify is sent for it.
            throw new RuntimeException("unrecognized convertSelection target atom (" + event.target.value + ")");
        }

        final RawSelectionNotifyEvent e = new RawSelectionNotifyEvent(-1, false, 0, new RawTIMESTAMP((byte)0),
                event.requestor, event.selection, event.target, event.property);
        xlib.sendEvent(event.requestor.xid, EnumSet.noneOf(Event.class), e, true);
    }

    public void setXi18nSelectionOwner()
    {
        // opMode starts as Prepend, so our atom goes in front of any existing entries. found
        // records whether our atom is already in the list.
        boolean xServersCheckNeeded = true;
        PropertyMode opMode = PropertyMode.Prepend;
        boolean found = false;
        final String imeServerName = "@server=RXAIM";
        // The interned server name is both the entry in XIM_SERVERS and the selection that
        // imsWindowID must own.
        final int atomImeServerName = xlib.internAtom(imeServerName, false);

        // See if we're already in the list
        final RawGetPropertyReply reply = new GetPropertyBuilder(client, rootWindowID,
                atomXimServers, 0, 1000000).send();
        client.deleteResponse(reply);
        // Property type 0 means XIM_SERVERS does not exist, so there is nothing to scan and our
        // atom will be prepended.
        if (reply.protoType.value == 0) {
            // The property is unset, no need for a check
            xServersCheckNeeded = false;
        } else if ( !( reply.protoType.value == 4 && reply.protoFormat == 32 ) ) {
            // type 4 is XA_ATOM
            logger.warn("XIM_SERVERS is corrupted (type=" + reply.protoType.value + ", format=" + reply.protoFormat);
            // A property with the wrong type or format is overwritten with Replace instead of
            // being scanned.
            opMode = PropertyMode.Replace;
            xServersCheckNeeded = false;
        }

        // If we needed a check for existing atoms, do it
        if ( xServersCheckNeeded ) {
            // Only unitsSent entries are scanned. For example, with [A, B, ours] the loop matches
            // at i = 2, checks the owner and stops.
            final int[] data = (int[]) reply.data;
            for (int i = 0 ; i < reply.unitsSent ; i++) {
                if (data[i] == atomImeServerName) {
                    found = true;

                    // Check to see who owns this atom
                    final RawGetSelectionOwnerReply soreply = new GetSelectionOwnerBuilder(client, atomImeServerName).send();
                    client.deleteResponse(soreply);
                    final int owner = soreply.owner.xid;
                    // If we already own the selection, an empty ChangeProperty leaves the list
                    // contents as they are but still counts as a property change on the root,
                    // which the X server reports as PropertyNotify. A selection with no owner is
                    // claimed, and a selection owned by another window throws.
                    if (owner == imsWindowID) {
                        //we are already in the list
                        new ChangePropertyBuilder(client, rootWindowID, atomXimServers, 4,opMode, EMPTY_INT_ARRAY).send();
                    } else if (owner == 0) {
                        new SetSelectionOwnerBuilder(client, imsWindowID, atomImeServerName, 0).send();
                    } else {
                        throw new RuntimeException("another window (" + Integer.toHexString(owner) + ") owned our atom " + imeServerName);
                    }

                    break;
                }
            }
        }

        // When our atom is not listed, the selection is claimed and the atom is written with
        // opMode. When it is listed, an empty Append touches the property without altering it.
        if (!found) {
            // Not in our list, we'll have to add ourselves
            new SetSelectionOwnerBuilder(client, imsWindowID, atomImeServerName, 0).send();
            new ChangePropertyBuilder(client, rootWindowID, atomXimServers, 4,opMode, new int[] {atomImeServerName}).send();
        } else {
            // Already in the list, append nothing
            new ChangePropertyBuilder(client, rootWindowID, atomXimServers, 4,PropertyMode.Append, EMPTY_INT_ARRAY).send();
        }

        // Ownership is read back at the end, so any path that did not leave imsWindowID as the
        // owner throws here.
        final RawGetSelectionOwnerReply soreply = new GetSelectionOwnerBuilder(client, atomImeServerName).send();
        client.deleteResponse(soreply);
        if (soreply.owner.xid != imsWindowID) {
            throw new RuntimeException("could not set ownership of our atom " + atomImeServerName + " to our window " + Integer.toHexString(imsWindowID));
        }
    }

    public void registerImeWithXimExtension()
    {
        // The sequence number is taken from the client immediately before the request is sent.
        final RawXimRegisterImeRequest request = new RawXimRegisterImeRequest(client.getClientIndex(),
                client.getNextSequenceNumber());
        client.sendRequest(request);
    }

    public void enableInputMethodRequestHandling(final boolean enable, final int windowID, final int inputStyle,
                                                 final RawPOINT spotLocation,
                                                 final int foreground, final int background, final String fontSet)
    {
        // The enable flag goes on the wire as 1 or 0. The remaining arguments are passed through
        // unchanged for the given window.
        final RawXimEnableInputMethodRequestHandling request = new RawXimEnableInputMethodRequestHandling(client.getClientIndex(),
                client.getNextSequenceNumber(), enable?1:0, new RawWINDOW(windowID), inputStyle,
                spotLocation, foreground, background, fontSet);
        client.sendRequest(request);
    }


    public synchronized void setICFocus(final XICInstance xicInstance)
    {
        this.focusedIC = xicInstance;
    }

    public synchronized void unsetICFocus(final XICInstance xicInstance)
    {
        // Clears focus only when the caller is the focused context. A late unset from a context
        // that has already lost focus to another leaves the newer context in place.
        if (this.focusedIC == xicInstance) {
            this.focusedIC = null;
        }
    }

    public synchronized void commit(final String commitString)
    {
        // Runs under the same lock as the focus setters, so the focused context cannot change
        // between the null check and the call. Without focus, the string is dropped with a
        // warning.
        if (this.focusedIC != null) {
            this.focusedIC.commit(commitString);
        } else {
            logger.warn("Attempt to commit an IME string via XIM_COMMIT but no input context has focus -- is window manager running?");
        }
    }

    public synchronized void inputMethodCaretPositionChanged(final RawXimInputMethodCaretPositionChangedEvent rawXimInputMethodCaretPositionChangedEvent)
    {
        // Follows the same rule as commit: the event goes only to the focused context, and is
        // otherwise logged and dropped.
        if (this.focusedIC != null) {
            this.focusedIC.caretPositionChanged(rawXimInputMethodCaretPositionChangedEvent);
        } else {
            logger.warn("Attempt to commit an IME string via XIM_COMMIT but no input context has focus -- is window manager running?");
        }
    }

    public synchronized void inputMethodTextChanged(final RawXimInputMethodTextChangedEvent rawXimInputMethodTextChangedEvent)
    {
        if (this.focusedIC != null) {
            this.focusedIC.textChanged(rawXimInputMethodTextChangedEvent);
        } else {
            logger.warn("Attempt to commit an IME string via XIM_COMMIT but no input context has focus -- is window manager running?");
        }
    }
}
