package com.meldavex.rx.replay;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.reply.GLX.GLXGetFBConfigsReplyEnvelope;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetFBConfigsReply;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Replay's control client reads the playback server's GLX FBConfigs before playing: the reply
 * body is read with the reply length in 4-byte units, as the response reader hands it on.
 */
class GLXFBConfigsReplyTest {
    @Test
    void fbConfigListFillingTheReplyIsRead() {
        final int configs = 2;
        final int properties = 3;
        final ByteBuffer body = ByteBuffer.allocate(24 + configs * properties * 8).order(ByteOrder.LITTLE_ENDIAN);
        body.putInt(configs).putInt(properties).put(new byte[16]);
        for (int i = 0; i < configs * properties; i++) {
            body.putInt(0x8000 + i).putInt(i);
        }
        body.flip();
        final int replyLength = configs * properties * 2;

        final RawGLXGetFBConfigsReply reply = GLXGetFBConfigsReplyEnvelope.readBody(0, 1, 5, replyLength, new XByteBuffer(body))
                .getResponse();
        assertEquals(configs * properties, reply.frameBufferAttributesPairs.length);
        assertEquals(5, reply.frameBufferAttributesPairs[5].value);
    }
}
