/*
 * Models a GLX render command type, reading its render opcode from @GLXRender and using a fixed
 * four-byte header ahead of the field sizes.
 */
package com.meldavex.rx.xprotocol.apt.element;

import com.meldavex.rx.xserver.clientconnector.annotations.GLXRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;

public class GLXRenderCommandElement extends ProtocolElement {

    public GLXRenderCommandElement(ProcessingEnvironment processingEnv, TypeElement requestElement) {
        super(processingEnv, requestElement);
    }

    public GLXRenderOpcode getOpCode() {
        return element.getAnnotation(GLXRender.class).value();
    }

    @Override
    public int getHeaderSize() {
        return 4;
    }
}
