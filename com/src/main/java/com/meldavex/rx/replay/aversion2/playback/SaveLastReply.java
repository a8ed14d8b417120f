/*
 * An IRawReply that carries no protocol data, only a sequence number and a flag telling whether an
 * error is acceptable for that sequence. Response code and detail are always 0, and it reports
 * itself as not pseudo. The protected constructor limits creation to this package and subclasses.
 */
package com.meldavex.rx.replay.aversion2.playback;

import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import org.jetbrains.annotations.NotNull;

public class SaveLastReply implements IRawReply {
    // empty reply for a sequence that carries whether an error is acceptable for it

    private final int clientIndex;
    private final long sequence;
    private final boolean errorOK;

    protected SaveLastReply(long sequence, boolean errorOK) {
        // Always 0, whichever client the sequence belongs to.
        this.clientIndex = 0;
        this.sequence = sequence;
        this.errorOK = errorOK;
    }

    @Override
    public int getClientIndex() {
        return clientIndex;
    }

    @Override
    public int getResponseCode() {
        return 0;
    }

    @Override
    public byte getDetail() {
        return 0;
    }

    @Override
    public long getSequence() {
        return sequence;
    }

    public boolean isErrorOK() {
        return errorOK;
    }

    @Override
    public boolean isPseudo() {
        return false;
    }

    @Override
    public String debugString(ProtocolDebugContext protocolDebugContext, OpCode firstOpCode) {
        // firstOpCode is ignored; both overloads return the same text.
        return debugString(protocolDebugContext);
    }

    @NotNull
    @Override
    public String debugString(ProtocolDebugContext protocolDebugContext) {

        return "SaveLastReply for sequence " + sequence;

    }
}
