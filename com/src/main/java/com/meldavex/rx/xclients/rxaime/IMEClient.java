package com.meldavex.rx.xclients.rxaime;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.ProtocolHandler;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.raw.IXimReply;
import com.meldavex.rx.xclients.rxaime.protocol.request.CloseRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.ConnectRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.DisconnectRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.IXimRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.OpenRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.XimError;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawClientMessageEvent;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.Event;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This handles a X client application that wants to use this IME for a local input method.
 *
 */
public class IMEClient
{
    /** This is the ID of the client window that created this connection */
    private final int clientWindowID;

    /** This is an ID to uniquely identify the client window.  It is not used with the X server.  */
    private final int connectID;

    /** This is the window used to receive replies and events from the client application */
    private final int serverCommWindowID;

    private final ProtocolHandler protocol;

    /** The byte order the client application is using to communicate with us */
    private ByteOrder byteOrder;

    /** This is the list of available XIMInstances provided by this IME to the current client application. */
    private final Map<Integer,XIMInstance> inputMethodMap;

    /** Flag determining if we should remove the spot location from the protocol before processing */
    private final boolean removeSpotLocation;

    /** The number of server atoms available for a window to receive requests and replies */
    private static final int MAX_SERVER_ATOMS = 21;

    /** This is the index of the next server atom to use.  Essentially current position in a circular queue of server atoms */
    private int serverAtomIndex;

    /** Flag to determine if we log X IME activity */
    public final boolean logXimActivity;

    /** The IDs of up to 21 different server atoms.  If more than 21 server
     *  atoms are required then the atoms are reused from the start. */
    private final int[] serverAtoms;

    /**
     * Shared by every IMEClient in the process, so connect IDs are unique across clients; the
     * first one issued is 1.
     */
    private static final AtomicInteger nextConnectID = new AtomicInteger(0);

    public IMEClient(int clientWindowID, ProtocolHandler protocol, boolean removeSpotLocation, boolean aLogXimActivity)
    {
        this.clientWindowID = clientWindowID;
        this.connectID = nextConnectID.incrementAndGet();
        this.protocol = protocol;
        // The communication window is created as soon as the client is constructed, and its ID
        // also forms part of the reply property atom names.
        this.serverCommWindowID = protocol.createCommWindow();
        this.serverAtoms = new int[MAX_SERVER_ATOMS];
        // Big-endian until a CONNECT request supplies the client's byte order; every later
        // dispatch and reply then uses that order.
        this.byteOrder = ByteOrder.BIG_ENDIAN;
        this.inputMethodMap = new HashMap<Integer, XIMInstance>();
        this.removeSpotLocation = removeSpotLocation;
        this.logXimActivity = aLogXimActivity;
    }

    public int getConnectID()
    {
        return connectID;
    }

    public int getClientWindowID()
    {
        return clientWindowID;
    }

    public int getServerCommWindowID()
    {
        return serverCommWindowID;
    }

    public ProtocolHandler getProtocol()
    {
        return protocol;
    }

    /**
     * A second instance with the same input method ID replaces the first.
     */
    public void addXimInstance(XIMInstance xim)
    {
        inputMethodMap.put(xim.getInputMethodID(), xim);
    }

    public XIMInstance getXimInstance(int inputMethodID)
    {
        return inputMethodMap.get(inputMethodID);
    }

    public void removeXimInstance(int inputMethodID)
    {
        inputMethodMap.remove(inputMethodID);
    }

    /**
     * This handles a new request/message from the client application.  It reads
     * the message and then runs the IXimRequest object.
     *
     * @param buffer bytes with the request/message from the client application
     */
    public void dispatch(XByteBuffer buffer)
    {
        // CONNECT's own header is read in the order in effect before it, which is big-endian for a
        // new client.
        buffer.order(byteOrder);
        int majorOpcode = buffer.getCARD8asInt();
        XimOpCode opcode = Enumerations.verifyEnum(XimOpCode.class, majorOpcode);
        int minorOpcode = buffer.getCARD8asInt();
        int length = buffer.getCARD16();
        IXimRequest request;

        // For all opcodes except CONNECT length is number of 4 byte segments
        if( opcode != XimOpCode.XIM_CONNECT )
        {
            // Length 3 gives a limit 12 bytes past the header. The limit keeps a request reader
            // from running into following data and lets the leftover check below catch short
            // reads.
            buffer.limit(buffer.position() + (length << 2));
        }
        
        switch( opcode )
        {
            case XIM_CONNECT:
                request = ConnectRequest.read(buffer, this);
                // Switched only after the CONNECT body is parsed, so the new order applies from
                // the next message and the CONNECT reply onward.
                byteOrder = ((ConnectRequest)request).raw.byteOrder;
                break;

            case XIM_OPEN:
                request = OpenRequest.read(buffer, this);
                break;

            case XIM_CLOSE:
                request = CloseRequest.read(buffer, this);
                break;
                
            case XIM_DISCONNECT:
                request = DisconnectRequest.read(buffer, this);
                break;

            case XIM_ERROR:
                request = XimError.read(buffer, this);
                break;

            case XIM_QUERY_EXTENSION:
            case XIM_ENCODING_NEGOTIATION:
            case XIM_SET_IM_VALUES:
            case XIM_GET_IM_VALUES:
            case XIM_CREATE_IC:
            case XIM_DESTROY_IC:
            case XIM_SET_IC_VALUES:
            case XIM_GET_IC_VALUES:
            case XIM_SET_IC_FOCUS:
            case XIM_UNSET_IC_FOCUS:
            case XIM_PREEDIT_START_REPLY:
            case XIM_PREEDIT_CARET_REPLY:
            case XIM_SYNC:
            case XIM_SYNC_REPLY:
            case XIM_RESET_IC:
            {
                // All these opcodes have 16 bit inputMethodID as the first field
                buffer.getBuffer().mark();
                // Mark and reset peek at the ID without consuming it, so parseRequest still sees
                // the whole body starting with the ID. The instance must already be registered
                // through addXimInstance.
                int inputMethodID = buffer.getCARD16();
                buffer.getBuffer().reset();
                XIMInstance im = getXimInstance(inputMethodID);
                request = im.parseRequest(opcode, minorOpcode, length, buffer);
                break;
            }

            default:
                throw new RuntimeException("IMEClient.dispatch(): unhandled opcode=" + opcode + ", minorOpcode=" + minorOpcode + ", length=" + length);
        }
        // Just run the request.
        request.runRequest();

        // Every request except CONNECT must consume its whole message
        if(opcode != XimOpCode.XIM_CONNECT && buffer.remaining() > 0)
        {
            // The request has already run by this point, so its effects stay in place even when
            // this exception is thrown.
            throw new RuntimeException("IMEClient.dispatch(): did not completely read buffer, opcode=" + opcode + ", minorOpcode=" + minorOpcode + ", length=" + length);
        }
    }

    /**
     * Sends a reply back to the client application.
     *
     * @param reply The reply to send back
     */
    public void sendReply(IXimReply reply)
    {
        // The reply is rewritten from scratch into a fresh buffer twice as large after each
        // overflow: 1024, then 2048, 4096 and so on. The reply's write must therefore be
        // repeatable.
        int size = 1024;
        while(true)
        {
            XByteBuffer buffer = new XByteBuffer(ByteBuffer.wrap(new byte[size]));
            buffer.order(byteOrder);

            try
            {
                reply.write(buffer);
                buffer.flip();
                // If the data fits in a single client message, just send it.
                RawClientMessageEvent response;
                // A format-8 ClientMessage carries 20 data bytes, so anything larger goes through
                // a window property.
                if( buffer.limit() <= 20 )
                {
                    response = new RawClientMessageEvent(0, false, 0, 8, new RawWINDOW(clientWindowID), new RawATOM(this.protocol.atomXimProtocol), buffer.getBuffer().array());
                }
                else
                {
                    // If too much data then write it to the property on the window and send a reply with the atom identifying the property.
                    int serverAtom = getNextServerAtom();
                    protocol.xlib.changeWindowProperty(clientWindowID, serverAtom, 31, PropertyMode.Replace, buffer.getBuffer().array());
                    // The first data word holds the reply length in bytes and the second holds the
                    // atom of the property that contains it.
                    response = new RawClientMessageEvent(
                        0, false, 0, 32, new RawWINDOW(clientWindowID),
                        new RawATOM(this.protocol.atomXimProtocol),
                        new int[] { buffer.limit(), serverAtom, 0, 0, 0 }
                    );
                }
                // An empty event mask sends the event to the client window itself.
                this.protocol.xlib.sendEvent(clientWindowID, EnumSet.noneOf(Event.class), response, true);
                return;
            }
            catch( BufferOverflowException boe )
            {
                size <<= 1;
            }
        }
    }

    /**
     * Returns the next atom from a circular set of MAX_SERVER_ATOMS property
     * atoms used for replying to messages, interning it on first use.
     *
     * @return the atom for the reply property
     */
    private int getNextServerAtom()
    {
        // Zero marks a slot whose atom has not been interned yet. Atoms are interned lazily, once
        // per slot.
        if(serverAtoms[serverAtomIndex] == 0)
        {
            StringBuilder sb = new StringBuilder();
            // A comm window 0x1a2 and index 3 give the name "_server1a2_3".
            sb.append("_server").append(Integer.toHexString(serverCommWindowID)).append('_').append(serverAtomIndex);
            serverAtoms[serverAtomIndex] = this.protocol.xlib.internAtom(sb.toString(), false);
        }

        // After 21 large replies the slots wrap around. The 22nd reply replaces the property
        // written by the first, so a client must read each reply before 21 more follow.
        int ret = serverAtoms[serverAtomIndex++];
        if(serverAtomIndex >= MAX_SERVER_ATOMS)
        {
            serverAtomIndex = 0;
        }

        return ret;
    }

    public void setICFocus(XICInstance xicInstance)
    {
        protocol.setICFocus(xicInstance);
    }
    
    public void unsetICFocus(XICInstance xicInstance)
    {
        protocol.unsetICFocus(xicInstance);
    }

    public boolean isRemoveSpotLocation()
    {
        return removeSpotLocation;
    }
}
