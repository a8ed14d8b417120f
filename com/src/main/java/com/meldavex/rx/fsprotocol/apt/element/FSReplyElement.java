/*
 * Models a type annotated with @FontServerReply, keeping the FSOpCode from that annotation.
 * Instances come only from create, which rejects unannotated types. The minor opcode is fixed at
 * null, extension status at false and the header size at 4.
 */
package com.meldavex.rx.fsprotocol.apt.element;

import com.meldavex.rx.fsprotocol.annotations.FontServerReply;
import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;
import com.meldavex.rx.xprotocol.apt.element.ProtocolElement;
import com.meldavex.rx.xprotocol.apt.field.Field;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FSReplyElement extends ProtocolElement {
    private final FSOpCode opCode;

    public @NotNull static FSReplyElement create(ProcessingEnvironment environment, TypeElement reply) {
        if (reply.getAnnotation(FontServerReply.class) != null) {
            final FontServerReply annotation = reply.getAnnotation(FontServerReply.class);
            return new FSReplyElement(environment, reply, annotation.opcode());
        }
        else {
            throw new IllegalArgumentException("Type not annotated with FontServerReply");
        }
    }

    private FSReplyElement(ProcessingEnvironment environment, TypeElement element, FSOpCode opCode) {
        super(environment, element);
        this.opCode = opCode;
    }

    public FSOpCode getOpCode() {
        return opCode;
    }

    public @Nullable Enum getMinorOpCode() {
        return null;
    }

    public boolean isExtension() {
        return false;
    }

    @Override
    public int getHeaderSize() {
        return 4;
    }

    /**
     * Scans the inherited fields list and returns false at the first field that reports isDetail.
     * It returns true when no field does, including when the list is empty.
     */
    public boolean isConstDetail() {
        for (Field field : fields) {
            if (field.isDetail()) return false;
        }
        return true;
    }
}
