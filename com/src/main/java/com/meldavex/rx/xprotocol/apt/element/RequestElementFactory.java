/*
 * Builds RequestElement instances from types annotated with @RequestProtocol, reading the opcode,
 * synchronous flag and header flags from the annotation. The has-flags are inverted into const
 * flags. A non-empty minor opcode name is resolved to an enum constant. Its enum class is the
 * first type argument of the nearest superclass not marked @AbstractProtocol.
 */
package com.meldavex.rx.xprotocol.apt.element;

import com.meldavex.rx.xprotocol.apt.Environment;
import com.meldavex.rx.xserver.clientconnector.annotations.AbstractProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.RequestProtocol;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeMirror;

import org.jetbrains.annotations.Nullable;

public class RequestElementFactory {

    private RequestElementFactory() {}

    public static RequestElement create(ProcessingEnvironment processingEnv, TypeElement requestElement) {
        if (requestElement.getAnnotation(RequestProtocol.class) != null) {
            RequestProtocol annotation = requestElement.getAnnotation(RequestProtocol.class);

            return new RequestElement(
                processingEnv, requestElement, annotation.opcode(),
                getMinorOpCode(requestElement, annotation.minorOpcode()),
                annotation.synchronous(), !annotation.hasClientIndex(),
                !annotation.hasSequenceNumber(), annotation.bufferBackedEnvelope());
        }
        // Reached for any type lacking @RequestProtocol.
        throw new IllegalArgumentException("Type not annotated with RequestProtocol or SubclassWireProtocol");
    }

    @Nullable
    private static Enum getMinorOpCode(TypeElement requestElement, @Nullable String minorOpCodeName) {
        // A null or empty name means a core request, so no superclass lookup happens.
        if (minorOpCodeName == null || minorOpCodeName.equals("")) return null;
        DeclaredType superType = getExtensionRequestSuperType(requestElement);
        // Example: for a request extending an @AbstractProtocol base that itself extends a generic
        // class, that class's first type argument name becomes the enum class name.
        String minorOpCodeClassName = ((TypeMirror) superType.getTypeArguments().get(0)).toString();
        return Environment.getEnum(minorOpCodeClassName, minorOpCodeName);
    }

    /**
     * @param requestElement The request element to find the super type of
     * @return The first superclass type that is not annotated with @AbstractProtocol
     */
    private static DeclaredType getExtensionRequestSuperType(TypeElement requestElement) {

        // Walk up past the @AbstractProtocol superclasses
        DeclaredType superType =
            (DeclaredType) requestElement.getSuperclass();
        // Each step casts the next superclass to DeclaredType until one without @AbstractProtocol
        // is found.
        while (superType.asElement().getAnnotation(AbstractProtocol.class) != null) {
            superType =
                (DeclaredType) ((TypeElement) superType.asElement()).getSuperclass();
        }
        return superType;
    }
}
