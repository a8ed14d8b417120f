package com.meldavex.rx.xprotocol.apt.element;

import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.protocol.OpCode;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;

import org.jetbrains.annotations.Nullable;

public class ReplyElement extends ProtocolElement {

    public ReplyElement(ProcessingEnvironment processingEnv, TypeElement request) {
        super(processingEnv, request);
        if (request.getAnnotation(ReplyProtocol.class) == null)
            throw new
                IllegalArgumentException("Element does not have @ReplyProtocol");
    }

    /**
     * @return The enum that represents the {@link #getOpCode() opcode}, or
     * {@link #getMinorOpCode() minor opcode} if this is an extension request
     */
    public Class<? extends Enum> getOpCodeEnum() {
        Enum minorOpCode = getMinorOpCode();
        // Extension replies report the minor opcode's enum class, and core replies report the
        // OpCode class.
        return minorOpCode != null ?
            minorOpCode.getClass() :
            getOpCode().getClass();
    }

    public OpCode getOpCode() {
        return element.getAnnotation(ReplyProtocol.class).value();
    }

    /**
     * @return Null if this is an X Core protocol reply
     */
    @Nullable
    public Enum getMinorOpCode() {
        ReplyProtocol annotation = element.getAnnotation(ReplyProtocol.class);
        String minorOpCodeName = annotation.minorOpcode();
        // An empty name is the marker for a core reply with no minor opcode.
        if (minorOpCodeName == null || minorOpCodeName.equals(""))
            return null;
        String minorOpCodeClassName = annotation.minorOpCodeClass();
        // Resolves the named constant in the class named by minorOpCodeClass; this is recomputed
        // on every call, including each isExtension call.
        return getEnum(minorOpCodeClassName, minorOpCodeName);
    }

    /**
     * @return True if this type represents an extension reply
     */
    public boolean isExtension() {
        return getMinorOpCode() != null;
    }

    public boolean isConstDetail() {
        for (Field field : fields) if (field.isDetail()) return false;
        return true;
    }

    public boolean isEnvelopeBufferBacked() {
        return false; //This is always false for reply messages
    }

    @Override
    public int getHeaderSize() {
        // Replies use a fixed eight-byte header.
        return 8;
    }
}
