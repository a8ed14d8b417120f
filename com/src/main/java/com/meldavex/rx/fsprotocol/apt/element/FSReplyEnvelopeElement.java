/*
 * Models a type annotated with @FontServerReplyEnvelope. During construction it resolves the class
 * named in that annotation's value into an FSReplyElement, so both types are checked together.
 */
package com.meldavex.rx.fsprotocol.apt.element;

import com.meldavex.rx.fsprotocol.annotations.FontServerReplyEnvelope;
import com.meldavex.rx.xprotocol.apt.element.EnvelopeElement;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;

import org.jetbrains.annotations.NotNull;

public final class FSReplyEnvelopeElement extends EnvelopeElement {
    private final FSReplyElement reply;

    public @NotNull static FSReplyEnvelopeElement create(ProcessingEnvironment environment, TypeElement envelope) {
        if (envelope.getAnnotation(FontServerReplyEnvelope.class) != null) {
            return new FSReplyEnvelopeElement(environment, envelope);
        }
        else {
            throw new IllegalArgumentException("Element does not have @FontServerReplyEnvelope");
        }
    }

    private FSReplyEnvelopeElement(ProcessingEnvironment environment, TypeElement envelope) {
        super(environment, envelope);

        // The class literal in value becomes a DeclaredType whose element goes to
        // FSReplyElement.create. If that class lacks @FontServerReply, construction of this
        // envelope throws IllegalArgumentException.
        final DeclaredType requestType = (DeclaredType) getAnnotationValue(envelope, FontServerReplyEnvelope.class, "value");
        this.reply = FSReplyElement.create(environment, (TypeElement) requestType.asElement());
    }

    public FSReplyElement getReply() {
        return reply;
    }
}
