/*
 * Models a type annotated with @FontServerRequestEnvelope. During construction it resolves the
 * class named in that annotation's value into an FSRequestElement, so both types are checked
 * together.
 */
package com.meldavex.rx.fsprotocol.apt.element;

import com.meldavex.rx.fsprotocol.annotations.FontServerRequestEnvelope;
import com.meldavex.rx.xprotocol.apt.element.EnvelopeElement;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;

import org.jetbrains.annotations.NotNull;

public final class FSRequestEnvelopeElement extends EnvelopeElement {
    private final FSRequestElement request;

    public @NotNull static FSRequestEnvelopeElement create(ProcessingEnvironment environment, TypeElement envelope) {
        if (envelope.getAnnotation(FontServerRequestEnvelope.class) != null) {
            return new FSRequestEnvelopeElement(environment, envelope);
        }
        else {
            throw new IllegalArgumentException("Element does not have @FontServerRequestEnvelope");
        }
    }

    private FSRequestEnvelopeElement(ProcessingEnvironment environment, TypeElement envelope) {
        super(environment, envelope);
        // The class literal in value becomes a DeclaredType whose element goes to
        // FSRequestElement.create. If that class lacks @FontServerRequest, this constructor throws
        // IllegalArgumentException, and a value that is not a DeclaredType fails the cast.
        final DeclaredType requestType = (DeclaredType) getAnnotationValue(envelope, FontServerRequestEnvelope.class, "value");
        this.request = FSRequestElement.create(environment, (TypeElement) requestType.asElement());
    }

    public FSRequestElement getRequest() {
        return request;
    }
}
