/*
 * Models a type annotated with @FontServerEventEnvelope. During construction it resolves the class
 * named in that annotation's value into an FSEventElement, so both types are checked together.
 */
package com.meldavex.rx.fsprotocol.apt.element;

import com.meldavex.rx.fsprotocol.annotations.FontServerEventEnvelope;
import com.meldavex.rx.xprotocol.apt.element.EnvelopeElement;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;

import org.jetbrains.annotations.NotNull;

public final class FSEventEnvelopeElement extends EnvelopeElement {
    private final FSEventElement event;

    public @NotNull static FSEventEnvelopeElement create(ProcessingEnvironment environment, TypeElement envelope) {
        if (envelope.getAnnotation(FontServerEventEnvelope.class) != null) {
            return new FSEventEnvelopeElement(environment, envelope);
        }
        else {
            throw new IllegalArgumentException("Element does not have @FontServerEventEnvelope");
        }
    }

    private FSEventEnvelopeElement(ProcessingEnvironment environment, TypeElement envelope) {
        super(environment, envelope);
        // The value is a class literal read as a DeclaredType, and its element goes to
        // FSEventElement.create. If the referenced class lacks @FontServerEvent, this constructor
        // throws IllegalArgumentException, and a value that is not a DeclaredType fails the cast.
        final DeclaredType eventType = (DeclaredType) getAnnotationValue(envelope, FontServerEventEnvelope.class, "value");
        this.event = FSEventElement.create(environment, (TypeElement) eventType.asElement());
    }

    public FSEventElement getEvent() {
        return event;
    }
}
