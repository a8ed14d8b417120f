/*
 * Models a type annotated with @GLXRenderFactory and builds the GLXRenderCommandElement for the
 * command type named in the annotation's value during construction. The factory type itself is
 * exposed through its declared and simple type names. The command element carries the fields and
 * opcode used for generated code.
 */
package com.meldavex.rx.xprotocol.apt.element;

import com.meldavex.rx.xprotocol.apt.Environment;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;

public class GLXRenderCommandFactoryElement extends Environment {

    protected final TypeElement element;
    private final GLXRenderCommandElement command;

    public GLXRenderCommandFactoryElement(ProcessingEnvironment processingEnv, TypeElement element) {
        super(processingEnv);

        // Checked first, so an unannotated type fails with this message before any annotation
        // value is read.
        if (element.getAnnotation(GLXRenderFactory.class) == null)
            throw new
                IllegalArgumentException("Element does not have @GLXRenderFactory");

        this.element = element;

        DeclaredType eventType =
            (DeclaredType) getAnnotationValue(element, GLXRenderFactory.class, "value");

        command =
            new GLXRenderCommandElement(processingEnv, (TypeElement) eventType.asElement());
    }

    /**
     * @return The DeclaredType that the Java Annotation was on
     */
    public DeclaredType getJavaType() {
        return (DeclaredType) element.asType();
    }

    /**
     * @return The String representation of getJavaType() with just the simple type names
     */
    public String getSimpleJavaTypeName() {
        return getSimpleTypeName(element.asType());
    }

    public GLXRenderCommandElement getCommand() {
        return command;
    }
}
