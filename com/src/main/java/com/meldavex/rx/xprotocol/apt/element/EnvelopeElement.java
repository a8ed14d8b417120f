/*
 * Wraps an annotated envelope type and exposes its declared Java type. Subclasses check their own
 * annotation and build the protocol element that the envelope carries.
 */
package com.meldavex.rx.xprotocol.apt.element;

import com.meldavex.rx.xprotocol.apt.Environment;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;

public class EnvelopeElement extends Environment {

    protected final TypeElement element;

    public EnvelopeElement(ProcessingEnvironment processingEnv, TypeElement element) {
        super(processingEnv);
        this.element = element;
    }

    public DeclaredType getJavaType() {
        return (DeclaredType) element.asType();
    }
}
