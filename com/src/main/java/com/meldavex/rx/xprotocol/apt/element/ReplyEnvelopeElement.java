/*
 * Models a type annotated with @ReplyEnvelope and builds the ReplyElement for the reply type named
 * in the annotation's value. Construction fails if either the envelope or the reply type lacks its
 * annotation.
 */
package com.meldavex.rx.xprotocol.apt.element;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyEnvelope;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;

public class ReplyEnvelopeElement extends EnvelopeElement {

    private final ReplyElement reply;

    public ReplyEnvelopeElement(ProcessingEnvironment processingEnv, TypeElement element) {
        super(processingEnv, element);
        if (element.getAnnotation(ReplyEnvelope.class) == null)
            throw new
                IllegalArgumentException("Element does not have @ReplyEnvelope");
        DeclaredType replyType =
            (DeclaredType) getAnnotationValue(element, ReplyEnvelope.class, "value");
        // Built once here, so each getReply call returns the same parsed reply.
        reply =
            new ReplyElement(processingEnv, (TypeElement) replyType.asElement());
    }

    public ReplyElement getReply() {
        return reply;
    }
}
