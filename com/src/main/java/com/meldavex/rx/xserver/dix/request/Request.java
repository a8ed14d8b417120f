package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.nio.buffer.BufferTooLargeException;
import com.meldavex.rx.util.MemoryUtil;
import com.meldavex.rx.util.ThreadUtil;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawEndRequestEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawExceptionEvent;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.request.CommonRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.resource.ResourceClass;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.DrawableID;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.WindowID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

// Base class for requests that run on behalf of a client and report their errors back to it.

public abstract class Request<E extends RawRequest> extends CommonRequest implements Runnable
{
    protected static final Logger logger = LogManager.getLogger();

    @NotNull private static final String CAUGHT_EXCEPTION_MSG = "Caught exception while running: ";   // Centralized text to avoid mispellings.

    @NotNull protected final Client client;
    @NotNull protected final E raw;

    /**
     * The opcode and sequence number come from the raw request. The other constructor lets a
     * subclass supply its own.
     */
    protected Request(@NotNull Client client, @NotNull E r)
    {
        super(r.getOpcode(), r.getSequenceNumber());
        this.client = client;
        this.raw = r;
    }

    protected Request(@NotNull Client client, @NotNull OpCode opcode, long sequence, @NotNull E r)
    {
        super(opcode, sequence);
        this.client = client;
        this.raw = r;
    }

    public @NotNull Client getClient()
    {
        return client;
    }

    @Override
    public int getClientIndex()
    {
        return client.getClientIndex();
    }

    @Override
    public final void run()
    {
        // The finally block runs closeResources on every path, including the early return for a
        // closed client.
        try
        {
            // Subclasses that return true from isRunnableWhenClientClosed still run after their
            // client has closed.
            if (client.isClientClosed() && !isRunnableWhenClientClosed())
            {
                return;     // The client is closed, leave now and don't run the request.
            }

            XServer server = client.getXserver();
            server.logRequest(raw);
            // This is decided before the request runs. Pseudo requests never get an end marker.
            boolean endRequest = server.isTracing() && !raw.isPseudo();

            if (sequenceNumber != 0)                // A zero sequence number leaves the client's
            {                                       // sequence number unchanged.
                client.setSequence(sequenceNumber);
            }
            runRequest();
            // This line is reached only when runRequest succeeds. Error paths skip awakening other
            // clients.
            server.awakenClients();

            // The end marker is sent only while tracing, and only if the request wrote no reply.
            if (endRequest && !client.isReplyWritten())
            {
                PseudoRawEndRequestEvent event = new PseudoRawEndRequestEvent(client.getClientIndex(), client.getSequence());
                getClient().writeEvent(event);
            }
        }

        catch (BufferTooLargeException e)
        {
            // An oversized buffer goes back to the client as a BadAlloc error. The client stays
            // open.
            new ErrorException(e.getMessage(), ErrorCode.BadAlloc).sendAndLog(this);   // Get it to the client.
        }

        catch (ErrorException e)
        {
            e.sendAndLog(this);
        }

        catch (OutOfMemoryError e)      // Release the emergency memory
        {                               // and take the client down.
            // Emergency memory is released first so that the logging and event building in the
            // handler have room to allocate.
            MemoryUtil.releaseEmergencyMemory();
            handleUnexpectedException(e);
        }

        catch (Throwable t)                                     // We shouldn't be getting here. Log it, and force client shutdown.
        {
            handleUnexpectedException(t);
        }

        finally
        {
            closeResources();
        }
    }

    // Log what happened, tell the client, and shut down (usually) the client.
    private void handleUnexpectedException(@NotNull Throwable t)
    {
        logger.error(CAUGHT_EXCEPTION_MSG, t);
        StringBuilder builder = new StringBuilder(t.toString());
        ThreadUtil.appendStackTrace(builder, t.getStackTrace());
        IRawEvent event = new PseudoRawExceptionEvent(client.getClientIndex(), client.getSequence(), builder.toString());
        client.writeEvent(event);

        // The server's own client is never closed here. A client that is already destroyed is not
        // closed a second time.
        if (client.isServerClient()) {} // Todo: handleServerAbort()'ish type of thing to prevent a server that hasn't come up from coming up!
        else if (client.isClientDestroyed()) {}                 // Client is already closed or closing.
        else
        {
            closeRequestClient();       // Close only this client, not the entire server.
        }
    }

    protected boolean isRunnableWhenClientClosed()
    {
        return false;
    }

    protected void closeResources()     // Not all requests need this.
    {
        return;
    }

    public OpCode getClientRequestOpcode()
    {
        return getOpcode();
    }

    public void assertLegalNewResource(long id) throws ErrorException
    {
        // The id is narrowed to int before it is checked and reported.
        if (!client.isLegalNewID((int)id))
        {
            throw new ErrorException("Illegal new resource ID", ErrorCode.BadIDChoice, (int) id);
        }
    }

    // Verify that none of the bits in the value are outside the valid set.
    public final void editMask(int value, int invalidBits) throws ErrorException
    {
        // For example, value 0x30 with invalidBits 0x10 throws BadValue, while 0x20 passes.
        if ((value & invalidBits) != 0)
        {
            throw new ErrorException("Some bits in this mask value are set which must be zero", ErrorCode.BadValue, value);
        }
    }

    // Verify that none of the bits in the value are outside the valid set.
    public final @NotNull Mask getValidEventMask(int value, int invalidBits) throws ErrorException
    {
        // When X11R3 bugs are permitted, invalid bits are dropped instead of rejected. Value 0x30
        // with invalidBits 0x10 yields mask 0x20.
        if ((value & invalidBits) != 0 && !client.getXserver().isPermitX11R3Bugs())
        {
            final String x11r3BugsMsg = " (permitted under X11R3Bugs)";
            throw new ErrorException
                ("Some bits in this event mask are set which must be zero" + x11r3BugsMsg, ErrorCode.BadValue, value);
        }

        return new Mask(value & ~invalidBits);
    }

    public abstract void runRequest() throws ErrorException;

    @Override
    public final String debugString(ProtocolDebugContext context)
    {
        return raw.debugString(context);
    }

    // This routine is in the Request class to centralize repeated calls to gc->funcs->ValidateGC()
    protected void validateDrawableAndGC(@NotNull Drawable pDraw, @NotNull GC pGC) throws ErrorException
    {
        // Screens are compared by number, not by object.
        if (pDraw.getScreen().getMyNum() != pGC.getScreen().getMyNum())
        {
            throw new ErrorException("Drawable and GC are on different screens", ErrorCode.BadMatch);
        }

        if (pDraw.getDepth() != pGC.getDepth())
        {
            String msg = "The Drawable and GC have different depths: ";
            msg += "drawable is " + pDraw.getDepth() + ", GC is " + pGC.getDepth();
            throw new ErrorException(msg, ErrorCode.BadMatch);
        }

        // The GC is revalidated only when its serial number differs from the drawable's. Repeated
        // drawing to an unchanged drawable skips that work.
        if (!pGC.getSerialNumber().equals(pDraw.getSerialNumber()))
        {
            pGC.validateGC(pDraw);
        }
    }

    public @NotNull Drawable verifyGeometrable(@NotNull DrawableID did) throws ErrorException
    {
        // A null result means no resource of the drawable class has this id, and it is reported as
        // BadDrawable with that id.
        Drawable pDraw = (Drawable)client.lookupIDByClass(did, ResourceClass.rcDrawable);

        if (pDraw == null)
        {
            throw new ErrorException("bad drawable", ErrorCode.BadDrawable, did.value());
        }

        return pDraw;
    }

    // Like verifyGeometrable but only accept windows.
    public @NotNull Window verifyWindow(@NotNull WindowID wid) throws ErrorException
    {
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();

        // The lookup is by the exact window type, so a pixmap id fails here with BadWindow.
        Window pWin = (Window)client.lookupIDByType(wid, rtm.rtWindow);
        if (pWin == null)
        {
            throw new ErrorException("bad window", ErrorCode.BadWindow, wid.value());
        }

        return pWin;
    }

    public void sendReply(IRawReply reply)
    {
        client.writeReply(reply, getOpcode());
    }

    private void closeRequestClient()           // Close the client because of a bug caused by this request.
    {
        try
        {
            // Any failure while closing is caught, so the error handling never throws out of
            // run().
            getClient().closeDownClient();
            logger.error("Client " + getClientIndex() + " has been closed because an exception occurred while processing one of its requests");
        }

        catch (Throwable t)
        {
            logger.error(CAUGHT_EXCEPTION_MSG + "closeDownClient(): ", t);      // Log and abandon at this point.
        }
    }

    protected final int getServerAtom(String value)
    {
        return client.getServerAtom(value);
    }
}
