/*
 * Models a type annotated with @FontServerRequest, keeping the FSOpCode from that annotation.
 * Instances come only from create, which rejects unannotated types. The minor opcode is fixed at
 * null, extension status at false and the header size at 4.
 */
package com.meldavex.rx.fsprotocol.apt.element;

import com.meldavex.rx.fsprotocol.annotations.FontServerRequest;
import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;
import com.meldavex.rx.xprotocol.apt.element.ProtocolElement;
import com.meldavex.rx.xprotocol.apt.field.Field;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FSRequestElement extends ProtocolElement {
    private final FSOpCode opCode;

    public @NotNull static FSRequestElement create(ProcessingEnvironment environment, TypeElement request) {
        if (request.getAnnotation(FontServerRequest.class) != null) {
            final FontServerRequest annotation = request.getAnnotation(FontServerRequest.class);
            return new FSRequestElement(environment, request, annotation.opcode());
        }
        else {
            throw new IllegalArgumentException("Type not annotated with FontServerRequest");
        }
    }

    private FSRequestElement(ProcessingEnvironment environment, TypeElement element, FSOpCode opCode) {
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
     * Scans the inherited fields list and returns false at the first field whose isDetail is true.
     * It returns true when no field is a detail field, which includes an empty list.
     */
    public boolean isConstDetail() {
        for (Field field : fields) {
            if (field.isDetail()) return false;
        }
        return true;
    }
}
