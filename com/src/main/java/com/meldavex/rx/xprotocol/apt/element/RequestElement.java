/*
 * Models a request type for code generation, holding the opcode, minor opcode and header flags
 * that the factory reads from the annotation and passes in. The minor opcode is converted once to
 * its numeric code at construction. A non-null minor opcode marks an extension request and selects
 * which enum class describes the opcode. Field-based queries scan the fields parsed by the base
 * class.
 */
package com.meldavex.rx.xprotocol.apt.element;

import com.meldavex.rx.xprotocol.apt.element.enumcode.EnumToCode;
import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;

public class RequestElement extends ProtocolElement {

    private final OpCode opCode;
    private final Enum minorOpCode;
    private final int minorOpCodeCode;
    private final boolean synchronous;
    private final boolean constClientIndex;
    private final boolean constSequenceNumber;
    private final boolean bufferBacked;

    RequestElement(ProcessingEnvironment processingEnv, TypeElement requestElement,
            OpCode opCode, Enum minorOpCode, boolean synchronous,
            boolean constClientIndex, boolean constSequenceNumber, boolean bufferBacked) {
        super(processingEnv, requestElement);
        this.opCode = opCode;
        this.minorOpCode = minorOpCode;
        // Converted once here, so getMinorOpCodeCode needs no lookup.
        this.minorOpCodeCode = EnumToCode.getCode(minorOpCode);
        this.synchronous = synchronous;
        this.constClientIndex = constClientIndex;
        this.constSequenceNumber = constSequenceNumber;
        this.bufferBacked = bufferBacked;
    }

    /**
     * @return The enum that represents the {@link #getOpCode() opcode}, or
     * {@link #getMinorOpCode() minor opcode} if this is an extension request
     */
    public Class<? extends Enum> getOpCodeEnum() {
        // For example, a GLX request with a minor opcode returns that minor opcode's enum class,
        // while a core request returns the OpCode class.
        return minorOpCode != null ? minorOpCode.getClass() : getOpCode().getClass();
    }

    public OpCode getOpCode() {
        return opCode;
    }

    /**
     * @return Null if this is an X Core protocol request
     */
    public Enum getMinorOpCode() {
        return minorOpCode;
    }

    public int getMinorOpCodeCode() {
        return minorOpCodeCode;
    }

    /**
     * @return True if this type represents an extension request
     */
    public boolean isExtension() {
        return getMinorOpCode() != null;
    }

    /**
     * @return True if this is a synchronous request
     */
    public boolean isSynchronous() {
        return synchronous;
    }

    public boolean isConstClientIndex() {
        return constClientIndex;
    }

    public boolean isConstSequenceNumber() {
        return constSequenceNumber;
    }

    public boolean isConstDetail() {
        // A request whose type is a subtype of RawExtensionRequest always counts as constant
        // detail, even if one of its fields is marked as the detail.
        boolean extension =
            environment.getTypeUtils().isSubtype(
                element.asType(),
                environment.getElementUtils().getTypeElement(
                    RawExtensionRequest.class.getName()).asType());
        if (extension) return true;
        for (Field field : fields) if (field.isDetail()) return false;
        return true;
    }

    public boolean hasGLXSwappingMembers() {
        // True only for GLX_Render and X_GLsop_GenTextures under the GLX major opcode.
        return getOpCode() == OpCode.GLX &&
            (getMinorOpCode() == GLXOpCode.GLX_Render || getMinorOpCode() == GLXOpCode.X_GLsop_GenTextures);
    }

    public boolean isTranslate() {
        // Any field marked for translation makes the whole request need translation, and an empty
        // field list gives false.
        for (Field field : fields) if (field.isTranslate()) return true;
        return false;
    }

    public boolean isEnvelopeBufferBacked() {
        return bufferBacked;
    }

    @Override
    public int getHeaderSize() {
        return 4;
    }
}
