/*
 * Models a type annotated with @EventProtocol for code generation, reading the event code, header
 * flags, fixed size and XGE settings from that annotation on each call. Whether a detail byte
 * exists comes from the fields parsed by the base class. The sequence number and length parts of
 * the header come from annotation flags, and getHeaderSize combines them.
 */
package com.meldavex.rx.xprotocol.apt.element;

import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.MirroredTypeException;
import javax.lang.model.type.TypeMirror;

import org.jetbrains.annotations.Nullable;

public class EventElement extends ProtocolElement {

    public EventElement(ProcessingEnvironment processingEnv, TypeElement event) {
        super(processingEnv, event);
        if (event.getAnnotation(EventProtocol.class) == null)
            throw new
                IllegalArgumentException("Element does not have @EventProtocol");
        // Rejects a type whose fields include a detail byte while the annotation declares no
        // sequence number.
        if (!isConstDetail() && isConstSequenceNumber())
            throw new
                IllegalStateException("An event cannot have a detail byte if it does not have a sequence number");
    }

    public EventCode getEventCode() {
        return element.getAnnotation(EventProtocol.class).value();
    }

    public boolean isConstDetail() {
        // The detail is constant when no field is marked as the detail byte, so an empty field
        // list also counts as constant.
        for (Field field : fields) if (field.isDetail()) return false;
        return true;
    }

    public boolean isConstClientIndex() {
        return !element.getAnnotation(EventProtocol.class).hasClientIndex();
    }

    public boolean isConstSequenceNumber() {
        return !element.getAnnotation(EventProtocol.class).hasSequenceNumber();
    }

    public boolean isConstSendEvent() {
        return !element.getAnnotation(EventProtocol.class).hasSendEvent();
    }

    public boolean emitImplicitLengthField() {
        return element.getAnnotation(EventProtocol.class).emitImplicitLengthField();
    }

    public int fixedSize() {
        return element.getAnnotation(EventProtocol.class).fixedSize();
    }

    @Override
    public int getHeaderSize() {
        // Example: with a sequence number, variable-size fields and an implicit length field, the
        // header is 1 + 3 + 4 = 8; with none of these it is 1.
        return 1 + (isConstSequenceNumber() ? 0 : 3) +
            ((isConstSize() || !emitImplicitLengthField()) ? 0 : 4);
    }

    @Nullable
    public OpCode getXgeExtension() {
        OpCode value =
            element.getAnnotation(EventProtocol.class).xgeExtension();
        // RESERVED marks a non-XGE event, which is reported as null.
        if (value == OpCode.RESERVED) return null;
        assert !value.isCoreOpCode();
        return value;
    }

    public TypeMirror getXgeEventClass() {
        try {
            // Reading a Class value at annotation processing time throws with the type mirror
            element.getAnnotation(EventProtocol.class).xgeEventClass();
            throw new RuntimeException("Exception expected");
        } catch (MirroredTypeException e) {
            return e.getTypeMirror();
        }
    }

    public String getXgeEventCode() {
        return element.getAnnotation(EventProtocol.class).xgeEventCode();
    }
}
