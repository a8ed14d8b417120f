/*
 * Models a type annotated with @FontServerError for the annotation processor, keeping the error
 * code from that annotation alongside what ProtocolElement holds. Instances come only from create,
 * which rejects unannotated types, and the header size is fixed at 8.
 */
package com.meldavex.rx.fsprotocol.apt.element;

import com.meldavex.rx.fsprotocol.annotations.FontServerError;
import com.meldavex.rx.fsprotocol.raw.error.FSErrorCode;
import com.meldavex.rx.xprotocol.apt.element.ProtocolElement;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;

import org.jetbrains.annotations.NotNull;

public final class FSErrorElement extends ProtocolElement {
    private final FSErrorCode errorCode;

    public @NotNull static FSErrorElement create(ProcessingEnvironment environment, TypeElement error) {
        if (error.getAnnotation(FontServerError.class) != null) {
            final FontServerError annotation = error.getAnnotation(FontServerError.class);
            return new FSErrorElement(environment, error, annotation.errorCode());
        }
        else {
            throw new IllegalArgumentException("Type not annotated with FontServerError");
        }
    }

    private FSErrorElement(ProcessingEnvironment environment, TypeElement element, FSErrorCode errorCode) {
        super(environment, element);
        this.errorCode = errorCode;
    }

    public FSErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public int getHeaderSize() {
        return 8;
    }
}
