/*
 * Models a type annotated with @EventEnvelope and builds the EventElement for the event type named
 * in the annotation's value. The envelope and its event are therefore validated together at
 * construction.
 */
package com.meldavex.rx.xprotocol.apt.element;

import com.meldavex.rx.xserver.clientconnector.annotations.EventEnvelope;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;

public class EventEnvelopeElement extends EnvelopeElement {

    private final EventElement event;

    public EventEnvelopeElement(ProcessingEnvironment processingEnv, TypeElement element) {
        super(processingEnv, element);
        if (element.getAnnotation(EventEnvelope.class) == null)
            throw new
                IllegalArgumentException("Element does not have @EventEnvelope");
        DeclaredType eventType =
            (DeclaredType) getAnnotationValue(element, EventEnvelope.class, "value");
        assert eventType != null;
        // EventElement's constructor throws if the referenced type lacks @EventProtocol.
        event =
            new EventElement(processingEnv, (TypeElement) eventType.asElement());
    }

    public EventElement getEvent() {
        return event;
    }
}
