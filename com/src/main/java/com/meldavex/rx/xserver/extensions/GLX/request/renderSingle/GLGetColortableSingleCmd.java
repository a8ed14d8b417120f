/*
 * Sends the contents of a GL color table back to a client. run sets pack byte swapping from the
 * request and asks the renderer for the table's width. It then computes the byte size of one row
 * of that width in the requested format and type, and reads the table into an array of that size.
 * A negative size instead produces an empty reply, passed through safeBadLength with a message.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetColorTableReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXImageSize;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetColorTable;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

/**
 * Replies to a glGetColorTable single request.
 */
public class GLGetColortableSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetColorTable> {
	public GLGetColortableSingleCmd(Client client, RawGLsop_GetColorTable cmd) {
		super(client, cmd);
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext) throws ErrorException
	{
        IGLRender gl=glXContext.getGL();
        int[] width = new int[1];
        int clientIndex = this.getClientIndex();
        // This is set before the read so that the bytes glGetColorTable returns follow the
        // client's swap setting.
        gl.glPixelStorei(GLConstants.GL_PACK_SWAP_BYTES.getValue(), raw.swapBytes);

        gl.glGetColorTableParameteriv(raw.target, GLConstants.GL_COLOR_TABLE_WIDTH.getValue(),  width);

        // Height and depth are 1 because a color table is a single row of width entries.
        int size = GLXImageSize.getTexSize(raw.target, raw.format, raw.type, width[0],1,1);
        if (size >= 0)
        {
        	byte[] table = new byte[size];
        	gl.glGetColorTable(raw.target, raw.format, raw.type, table);

        	return new RawGLGetColorTableReply(clientIndex,sequenceNumber, width[0], table);
        }
        else
        {
        	return safeBadLength(glXContext, "bad glGetColorTable size", new RawGLGetColorTableReply(clientIndex, sequenceNumber));
        }
	}
}
