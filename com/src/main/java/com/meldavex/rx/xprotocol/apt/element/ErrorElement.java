/*
 * Models a type annotated with @ErrorProtocol and rejects any type without that annotation. Its
 * header size is fixed at four bytes, which the base class adds to the summed field sizes.
 */
package com.meldavex.rx.xprotocol.apt.element;

import com.meldavex.rx.xserver.clientconnector.annotations.ErrorProtocol;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;

public class ErrorElement extends ProtocolElement {

    public ErrorElement(ProcessingEnvironment processingEnv, TypeElement element) {
        super(processingEnv, element);
        if (element.getAnnotation(ErrorProtocol.class) == null)
            throw new
                IllegalArgumentException("Element does not have @ErrorProtocol");
    }

    @Override
    public int getHeaderSize() {
        return 4;
    }
}
