/*
 * Collects GLX render command factory elements by the raw code of their opcode and emits a class
 * that implements IRenderCmdVector. The static generate builds the sorted map, and the instance
 * then writes the class. The class holds a public static instance field, then a getFactory method
 * that switches on opcode.getRawcode(). That switch has one case per code, each returning the
 * matching factory class's instance field. Codes with no factory fall through to default.
 */
package com.meldavex.rx.xprotocol.apt.generator;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;
import com.meldavex.rx.xprotocol.apt.element.GLXRenderCommandFactoryElement;
import com.meldavex.rx.xprotocol.factory.glx.IRenderCmdFactory;
import com.meldavex.rx.xprotocol.factory.glx.IRenderCmdVector;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.type.TypeMirror;

/**
 * Generates the render command vector, a singleton that maps the raw code of a GLX render opcode
 * to the shared instance of its render command factory.
 */
public final class RenderCmdVectorGenerator extends ClassGenerator {
    /**
     * Qualified name of the emitted class, passed to the base constructor.
     */
    private static final String VECTOR_CLASS_NAME = "com.meldavex.rx.xprotocol.factory.glx.RenderCmdVector";

    /**
     * Keyed by raw code; the sorted map makes the cases come out in ascending order.
     */
    private final Map<Integer, GLXRenderCommandFactoryElement> factoriesByCode;

    public static void generate(ProcessingEnvironment environment, List<GLXRenderCommandFactoryElement> factories) {
        Map<Integer, GLXRenderCommandFactoryElement> factoriesByCode = new TreeMap<>();
        for (GLXRenderCommandFactoryElement factory : factories) {
            // A later factory for the same code replaces the earlier one, since Java rejects
            // duplicate case labels.
            factoriesByCode.put(factory.getCommand().getOpCode().getRawcode(), factory);
        }
        RenderCmdVectorGenerator generator = new RenderCmdVectorGenerator(environment, factoriesByCode);
        generator.generate();
    }

    private RenderCmdVectorGenerator(ProcessingEnvironment environment, Map<Integer, GLXRenderCommandFactoryElement> factoriesByCode) {
        super(environment, VECTOR_CLASS_NAME);
        this.factoriesByCode = factoriesByCode;
    }

    @Override
    protected void generate(JavaFileBuilder builder) {
        TypeMirror vectorType = getDeclaredType(IRenderCmdVector.class);
        builder.addImport(vectorType);
        // No superclass is given; the class only implements the vector interface, whose import is
        // added just above.
        builder.beginClass(JavaFileBuilder.PUBLIC_FINAL, getSimpleClassName(), null, Collections.singletonList(vectorType));
        generateInstanceField(builder);
        builder.println();
        generateGetFactoryMethod(builder);
        builder.endClass();
    }

    public void generateInstanceField(JavaFileBuilder builder) {
        // Reserves the name instance before printing the field that uses it.
        builder.addVariable("instance", false);
        builder.iprintln("public static final " + getSimpleClassName() + " instance = new " + getSimpleClassName() + "();");
    }

    /**
     * Emits getFactory(GLXRenderOpcode opcode) as an override. The opcode type is imported first,
     * so the parameter prints under its simple name.
     */
    private void generateGetFactoryMethod(JavaFileBuilder builder) {
        builder.addImport(getDeclaredType(GLXRenderOpcode.class));
        builder.iprintln("@Override");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(IRenderCmdFactory.class), "getFactory",
                Collections.singletonList(new Parameter(getDeclaredType(GLXRenderOpcode.class), "opcode")));
        builder.iprintln("switch (opcode.getRawcode())");
        builder.beginBlock();
        for (Map.Entry<Integer, GLXRenderCommandFactoryElement> entry : factoriesByCode.entrySet()) {
            // Codes print as uppercase hex with at least four digits: raw code 1 gives case
            // 0x0001: and 255 gives case 0x00FF:. Wider codes print more digits.
            builder.iprintln("case " + String.format("0x%04X", entry.getKey()) + ":");
            // No break is needed because each case ends in a return; the indent change only shapes
            // the emitted text.
            builder.incrementIndent();
            GLXRenderCommandFactoryElement factory = entry.getValue();
            // Each factory type is imported so its simple name can be used in the return.
            builder.addImport(factory.getJavaType());
            // Each factory class exposes a shared static field named instance.
            builder.iprintln("return " + factory.getSimpleJavaTypeName() + ".instance;");
            builder.decrementIndent();
        }
        // Unlisted codes give null, so callers must check before use.
        builder.iprintln("default:");
        builder.incrementIndent();
        builder.iprintln("return null;");
        builder.decrementIndent();
        builder.endBlock();
        builder.endMethod();
    }
}
