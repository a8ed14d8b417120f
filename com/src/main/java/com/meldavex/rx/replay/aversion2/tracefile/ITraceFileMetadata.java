/*
 * Read-side view of a loaded trace: format flags, per-client ranges, captured replies, and
 * factories that turn raw protocol data into request, reply, event and error objects, along with
 * the file's path, name and lock. It extends the timestamp-renderer context, so an implementation
 * can also be handed to timestamp rendering.
 */
package com.meldavex.rx.replay.aversion2.tracefile;

import com.meldavex.rx.replay.aversion2.tracefile.clientrange.IClientRange;
import com.meldavex.rx.replay.aversion2.view.ITimestampRendererContext;
import com.meldavex.rx.xclients.ClientAtomFactory;
import com.meldavex.rx.xprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetFBConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetVisualConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetKeyboardMappingReply;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.Nullable;

public interface ITraceFileMetadata extends ITimestampRendererContext {
    boolean isRXATrace();

    boolean isRX64BitTrace();

    /**
     * Takes an absolute client index and a packet's byte offset in the trace.
     */
    IClientRange getClientRange(int absoluteClientIndex, long packetOffset);

    ProtocolDebugContext getContext(long timeStampOffset);

    /**
     * May return null, so callers must check before use.
     */
    @Nullable
    RawGetKeyboardMappingReply getKeyboardMappingReply();

    /**
     * Both GLX lookups take the extension's opcode and may return null.
     */
    @Nullable
    RawGLXGetVisualConfigsReply getGlxVisuals(int glxOpcode);

    @Nullable
    RawGLXGetFBConfigsReply getGlxFBConfigs(int glxOpcode);

    /**
     * Two overloads: one keyed by file offset and request type byte, the other by opcode and
     * request length byte.
     */
    IRequestFactory getRequestFactory(int fileOffset, byte requestType);

    IRequestFactory getRequestFactory(OpCode reqOpcode, byte reqLength);

    IReplyFactory getReplyFactory(OpCode reqOpcode, Enum reqType);

    IEventFactory getEventFactory(int eventType, int aByte, int firstByte);

    /**
     * Its result can be passed straight to getErrorFactory, which accepts a null code.
     */
    ErrorCode getErrorCodeForProtocol(int protocolErrorCode);

    IErrorFactory getErrorFactory(@Nullable ErrorCode errorCode);

    ClientAtomFactory getAtomFactory(long clientId);

    IExtensionMap getExtensionMap();

    String getFilePath();

    String getFileName();

    Lock getFileLock();
}
