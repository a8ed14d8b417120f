/*
 * Reassembles one OpenGL render command that a client sends as a numbered series of chunks, then
 * runs it. The partial command lives in the GLX context's `RenderLarge` slot, so chunks for one
 * context must arrive in order: number 1 opens the sequence, and each later chunk must be the next
 * number with the same total. Every chunk is checked before any data is appended, and any failed
 * check discards the pending sequence. On the last chunk the assembled command is built, executed,
 * and the slot is cleared whether or not execution succeeds.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXRenderLargeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.runnables.RunGLRenderCommand;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.RenderLarge;

/**
 * This command supports running large OpenGL render command requests by
 * breaking them up into multiple parts.
 */
public class GLXRenderLargeRequest extends GLXTaggedRequest<RawGLXRenderLargeRequest> {
    public GLXRenderLargeRequest(Client client, RawGLXRenderLargeRequest r) {
        super(client, r);
    }

    /**
     * Validates this chunk against the context's pending sequence, starting a new sequence on
     * chunk 1, appends the data, and executes the assembled command when the chunk number equals
     * the total.
     */
    @Override
    public void runRequest()
            throws ErrorException {

        GLXContext glXContext = getContextFromTag();
        RenderLarge large = glXContext.getLarge();
        RawGLXRenderLargeRequest.RenderCommandData commandData = null;

        try {
            // Chunk numbers are 1-based, so for a total of 3 only 1, 2 and 3 pass; 0 or 4 fails
            // here.
            if (raw.getRequestNumber() < 1 || raw.getRequestNumber() > raw.getRequestTotal()) {
                throw new ErrorException("Large request number is out of range", ErrorCode.GLXBadLargeRequest, raw.getRequestNumber());
            }

            // Lets max out what we are willing to accept to an INT32 max
            if (raw.getDataBytes() > Integer.MAX_VALUE) {
                throw new ErrorException("The CARD32 dataBytes length is actually only supported up to an INT32 maximum", ErrorCode.BadLength);
            }

            // A continuation chunk needs an open sequence with a matching position and total, and
            // its data must fit in what the first chunk declared.
            if (raw.getRequestNumber() > 1) {
                // The fallback of 1 is only used in the error message, since a null sequence is
                // rejected on the next line anyway.
                int expectedHunk = (large == null) ? 1 : large.getCurrentHunkCount() + 1;

                if (large == null || !(raw.getRequestNumber() == expectedHunk)) {
                    throw new ErrorException("Large request number is out of sequence; expected " + expectedHunk,
                            ErrorCode.GLXBadLargeRequest, raw.getRequestNumber());
                }

                // The total must stay the same across a sequence, so a client cannot lengthen or
                // shorten it halfway through.
                if (!(raw.getRequestTotal() == large.getExpectedHunkCount())) {
                    throw new ErrorException("Large request total mismatch; expected " + large.getExpectedHunkCount(),
                            ErrorCode.GLXBadLargeRequest, raw.getRequestTotal());
                }

                // Data beyond what the first chunk's command length left pending is rejected as
                // BadLength before it is appended.
                if (!(raw.getDataBytes() <= large.getPendingDataLength())) {
                    throw new ErrorException("Large request data (" + raw.getDataBytes() + ") will overflow command length"
                            + " (" + large.getPendingDataLength() + " pending)", ErrorCode.BadLength);
                }

                // The final chunk, padded, must exactly fill the remaining command length
                if (raw.getRequestNumber() == raw.getRequestTotal()) {
                    // The int cast holds because dataBytes was checked against Integer.MAX_VALUE
                    // above. For example, 10 data bytes with pad returning 2 must meet exactly 12
                    // pending bytes.
                    long dataBytesWithPad = raw.getDataBytes() + XByteBuffer.pad((int) raw.getDataBytes());
                    long pendingWithPad = large.getPendingDataLength();

                    if (!(dataBytesWithPad == pendingWithPad)) {
                        throw new ErrorException("Data bytes on the final Large request chunk (" + dataBytesWithPad + ") will "
                                + (dataBytesWithPad < pendingWithPad ? "underflow" : "overflow") + " the command length"
                                + " (" + pendingWithPad + " pending)", ErrorCode.BadLength);
                    }
                }
            } else {
                // A new chunk 1 replaces any unfinished sequence rather than failing, so a client
                // that abandoned a sequence can start over.
                if (large != null) {
                    // Discard any pending data from an incomplete earlier sequence
                    logger.warn("A prior GLXRenderLarge request was incomplete; expected {} chunks but received only {}",
                            large.getExpectedHunkCount(), large.getCurrentHunkCount());
                    clearLargeContext(glXContext);
                    large = null;
                }

                // The first chunk's first eight bytes carry the command length and opcode that
                // getCommandData decodes, so fewer bytes cannot be parsed.
                if (!(raw.getDataBytes() >= 8)) {
                    throw new ErrorException("The first GLXRenderLarge request in a sequence must contain"
                            + " at least 8 bytes of data for command length and op code",
                            ErrorCode.BadLength);
                }

                // finally, see if we can make sense of what is in those first eight bytes
                commandData = raw.getCommandData(client.getByteOrder());

                // The length later sizes the RenderLarge buffer through an int cast, so values
                // above the int range are refused here.
                if (commandData.length > Integer.MAX_VALUE) {
                    throw new ErrorException("The CARD32 command length is actually only supported up to an INT32 maximum", ErrorCode.BadLength);
                }

                // A null opCode means the raw opcode is not a known render command; the raw value
                // is reported in the error.
                if (commandData.opCode == null) {
                    throw new ErrorException("Unknown render command", ErrorCode.GLXBadLargeRequest, commandData.rawOpCode);
                }
            }
        } catch (ErrorException e) {
            // Any failed check drops the pending sequence, so the client's next chunk must restart
            // at number 1.
            clearLargeContext(glXContext);
            throw e;
        }

        // The buffer is created only after every check passes, so a rejected first chunk never
        // leaves a half-initialised sequence in the context.
        if(raw.getRequestNumber() == 1) {
            assert commandData != null; // implied by above pre-flight checks
            large = new RenderLarge(client.getByteOrder(), raw.getRequestTotal(), (int) commandData.length);
            glXContext.setLarge( large );
        }

        assert large != null;

        // The last argument tells append whether this chunk closes the sequence.
        large.append(raw.dataBytes, raw.data, raw.getRequestNumber() == raw.getRequestTotal());

        if (raw.getRequestNumber() == raw.getRequestTotal()) {
            try {
                RunGLRenderCommand.runGLRenderSequence(glXContext, new GLRenderCmd[] { large.getRenderCommand().createRealCmd() });
            } finally {
                // Clearing in finally ensures a command that throws does not leave its completed
                // buffer attached to the context.
                clearLargeContext(glXContext);
            }
        }
    }

    /**
     * Detaches any partial render sequence from the context by setting its slot to null.
     */
    protected void clearLargeContext(GLXContext glXContext) {
        glXContext.setLarge( null );
    }

}
