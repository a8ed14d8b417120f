/*
 * Models a type annotated with @FontServerErrorEnvelope. During construction it resolves the class
 * named in that annotation's value into an FSErrorElement, so both types are checked together.
 */
package com.meldavex.rx.fsprotocol.apt.element;

import com.meldavex.rx.fsprotocol.annotations.FontServerErrorEnvelope;
import com.meldavex.rx.xprotocol.apt.element.EnvelopeElement;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;

import org.jetbrains.annotations.NotNull;

public final class FSErrorEnvelopeElement extends EnvelopeElement {
    private final FSErrorElement error;

    public @NotNull static FSErrorEnvelopeElement create(ProcessingEnvironment environment, TypeElement envelope) {
        if (envelope.getAnnotation(FontServerErrorEnvelope.class) != null) {
            return new FSErrorEnvelopeElement(environment, envelope);
        }
        else {
            throw new IllegalArgumentException("Element does not have @FontServerErrorEnvelope");
        }
    }

    private FSErrorEnvelopeElement(ProcessingEnvironment environment, TypeElement envelope) {
        super(environment, envelope);
        // The value is a class literal read as a DeclaredType, and its element goes to
        // FSErrorElement.create. If the referenced class lacks @FontServerError, this constructor
        // throws IllegalArgumentException, and a value that is not a DeclaredType fails the cast.
        final DeclaredType errorType = (DeclaredType) getAnnotationValue(envelope, FontServerErrorEnvelope.class, "value");
        this.error = FSErrorElement.create(environment, (TypeElement) errorType.asElement());
    }

    public FSErrorElement getError() {
        return error;
    }
}
