/*
 * Models a request envelope type and builds, through RequestElementFactory, the RequestElement for
 * the request type named in the value of @RequestEnvelope.
 */
package com.meldavex.rx.xprotocol.apt.element;

import com.meldavex.rx.xserver.clientconnector.annotations.RequestEnvelope;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;

public class RequestEnvelopeElement extends EnvelopeElement {

    private final RequestElement request;

    public RequestEnvelopeElement(ProcessingEnvironment processingEnv, TypeElement element) {
        super(processingEnv, element);
        DeclaredType requestType =
            (DeclaredType) getAnnotationValue(element, RequestEnvelope.class, "value");
        // The factory throws IllegalArgumentException when the referenced type lacks
        // @RequestProtocol.
        request =
            RequestElementFactory.create(processingEnv, (TypeElement) requestType.asElement());
    }

    public RequestElement getRequest() {
        return request;
    }
}
