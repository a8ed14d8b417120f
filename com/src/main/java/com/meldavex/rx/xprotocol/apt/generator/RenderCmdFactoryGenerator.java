/*
 * Generates, at annotation-processing time, a factory class for one GLX render command type. The
 * static generate entry point wraps the annotated element in a GLXRenderCommandElement, derives
 * the factory's qualified name from the command's package and simple name, and calls the inherited
 * generate(). The overridden generate(JavaFileBuilder) writes a public final class implementing
 * IRenderCmdFactory for the command type, with a singleton instance and readBody, writeBody,
 * decode and encode methods. Each method is built by asking every Field of the command to emit its
 * own code, in field order.
 */
package com.meldavex.rx.xprotocol.apt.generator;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;
import com.meldavex.rx.xprotocol.apt.element.GLXRenderCommandElement;
import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xprotocol.factory.glx.IRenderCmdFactory;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

/**
 * Generator for mapping Render Commands to Protocol structures.
 */
public final class RenderCmdFactoryGenerator extends ClassGenerator
{
    /**
     * RENDER_CLASS_PACKAGE and FACTORY_CLASS_PACKAGE work as a pair: getFactoryClassName swaps the
     * first for the second inside the command's package name, keeping any subpackage suffix.
     */
    private static final String RENDER_CLASS_PACKAGE = "com.meldavex.rx.xserver.clientconnector.request.GLX.render";

    private static final String RENDER_CLASS_PREFIX = "Raw";

    private static final String FACTORY_CLASS_PACKAGE = "com.meldavex.rx.xprotocol.factory.glx";

    private static final String FACTORY_CLASS_SUFFIX = "Factory";

    public static void generate(ProcessingEnvironment environment, TypeElement element)
    {
        GLXRenderCommandElement command = new GLXRenderCommandElement(environment, element);
        String className = getFactoryClassName(element);
        RenderCmdFactoryGenerator generator = new RenderCmdFactoryGenerator(environment, className, command);
        generator.generate();
    }

    /**
     * For RawFoo in com.meldavex.rx.xserver.clientconnector.request.GLX.render.sub, this returns
     * com.meldavex.rx.xprotocol.factory.glx.sub.FooFactory. A simple name without the Raw prefix
     * fails with RuntimeException. A package not containing RENDER_CLASS_PACKAGE passes through
     * unchanged, so the factory lands in the command's own package.
     */
    private static String getFactoryClassName(TypeElement element)
    {
        // The Raw render command name comes in as com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawXXX.
        // We want com.meldavex.rx.xprotocol.factory.glx.XXXFactory.

        if (!element.getSimpleName().toString().startsWith(RENDER_CLASS_PREFIX))
        {
            throw new RuntimeException("Class does not start with '" + RENDER_CLASS_PREFIX + "': " + element.getQualifiedName());
        }

        String simpleFactoryClassName = element.getSimpleName().toString().substring(RENDER_CLASS_PREFIX.length()) + FACTORY_CLASS_SUFFIX;
        // The cast requires a top-level class whose enclosing element is its package; a nested
        // command class would fail here with ClassCastException.
        String requestPackageName = ((PackageElement) element.getEnclosingElement()).getQualifiedName().toString();
        //replace the render command package with the factory package
        String factoryPackageName = requestPackageName.replace(RENDER_CLASS_PACKAGE, FACTORY_CLASS_PACKAGE);
        return factoryPackageName + "." + simpleFactoryClassName;
    }

    /**
     * Supplies the Java type, the opcode and the ordered Field list that every emit method walks.
     */
    private final GLXRenderCommandElement command;

    public RenderCmdFactoryGenerator(ProcessingEnvironment environment, String qualifiedClassName, GLXRenderCommandElement command)
    {
        super(environment, qualifiedClassName);
        this.command = command;
    }

    @Override
    protected void generate(JavaFileBuilder builder)
    {
        // Parameterising IRenderCmdFactory with the command type makes the generated command-typed
        // parameters and return types match the interface.
        TypeMirror factoryType = getDeclaredType(IRenderCmdFactory.class, command.getJavaType());

        builder.addImport(factoryType);
        builder.addImport(getDeclaredType(GLXRenderFactory.class));

        // Both annotation lines are printed before beginClass so they come ahead of the class
        // declaration; GLXRenderFactory carries the command's class literal.
        builder.iprintln("@SuppressWarnings(\"UnnecessaryCodeBlock\")");
        builder.iprintln("@" + GLXRenderFactory.class.getSimpleName() + "(" + getSimpleTypeName(command.getJavaType())
                         + ".class)");
        builder.beginClass(JavaFileBuilder.PUBLIC_FINAL, getSimpleClassName(), null, Collections.singletonList(factoryType));

        generateInstanceField(builder);

        builder.println();
        emitReadMethod(builder);

        builder.println();
        emitWriteMethod(builder);

        builder.println();
        emitDecodeMethod(builder);

        builder.println();
        emitEncodeMethod(builder);

        builder.endClass();
    }

    /**
     * Generate the shared static instance field of the factory.
     */
    public void generateInstanceField(JavaFileBuilder builder)
    {
        // Registers the name with the builder before printing the declaration. The generated
        // instance is created eagerly when the generated class is initialised, because it is a
        // static final field with an initializer.
        builder.addVariable("instance", false);
        builder.iprintln("public static final " + getSimpleClassName()
            + " instance = new " + getSimpleClassName() + "();");
    }

    private void emitReadMethod(JavaFileBuilder builder)
    {
        builder.beginMethod(
            JavaFileBuilder.PUBLIC,
            command.getSimpleJavaTypeName(),
            "readBody",
            Arrays.asList(
                new Parameter(getTypeMirror(TypeKind.INT), "length"),
                new Parameter(getDeclaredType(XByteBuffer.class), "buffer")));

        // Declare all of the local variables.
        List<CharSequence> localFieldNames = new ArrayList<>();
        // Field code is emitted in getFields order, and the constructor call below passes the
        // opcode, the length and then the collected names in that same order. The Raw command
        // constructor must declare its parameters that way for the generated code to compile.
        for (Field field : command.getFields())
        {
            // Ignore the local field name if this field is static; we don't need to pass it to the command packet
            // ctor.
            String localFieldName = field.emitReadFromBuffer(builder, false);
            // A null name means the field produced no local variable. Static fields still get
            // their read code emitted but are left out of the constructor call.
            if (localFieldName != null && !field.isStatic())
            {
                localFieldNames.add(localFieldName);
            }
        }

        builder.addImport(getDeclaredType(GLXRenderOpcode.class));
        builder.iprint("return new " + command.getSimpleJavaTypeName() + "(");

        builder.print("GLXRenderOpcode." + command.getOpCode().name() + ", ");
        builder.print("length");

        // emit the argument list
        if (!localFieldNames.isEmpty())
        {
            builder.print(", ");
            builder.printList(localFieldNames, ", ");
        }

        builder.println(");");

        builder.endMethod();
    }

    private void emitWriteMethod(JavaFileBuilder builder)
    {
        builder.beginMethod(
            JavaFileBuilder.PUBLIC,
            getTypeMirror(TypeKind.VOID),
            "writeBody",
            Arrays.asList(
                new Parameter(command.getJavaType(), "command"),
                new Parameter(getDeclaredType(XByteBuffer.class), "buffer")));

        // Each field's write is emitted with the command. prefix, in the same field order readBody
        // reads, so the wire layout matches on a round trip.
        for (Field field : command.getFields())
        {
            field.emitWriteToBuffer(builder, "command.");
        }

        builder.endMethod();
    }

    private void emitDecodeMethod(JavaFileBuilder builder)
    {
        builder.beginMethod(
            JavaFileBuilder.PUBLIC,
            command.getSimpleJavaTypeName(),
            "decode",
            Arrays.asList(
                new Parameter(getTypeMirror(TypeKind.INT), "length"),
                new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "seqNumCache"),
                new Parameter(getDeclaredType(RequestCache.class), "requestCache"),
                new Parameter(getDeclaredType(XDecodeBuffer.class), "buffer")));

        // Declare all of the local variables.
        List<CharSequence> localFieldNames = new ArrayList<>();
        for (Field field : command.getFields())
        {
            // Unlike readBody, decode keeps the names of static fields, so every non-null name
            // reaches the constructor. The cache arguments are the parameter names declared above
            // and must match them.
            String localFieldName = field.emitDecode(builder, "requestCache", "seqNumCache");
            if (localFieldName != null)
            {
                localFieldNames.add(localFieldName);
            }
        }

        builder.addImport(getDeclaredType(GLXRenderOpcode.class));
        builder.iprint("return new " + command.getSimpleJavaTypeName() + "(");

        builder.print("GLXRenderOpcode." + command.getOpCode().name() + ", ");
        builder.print("length");

        // emit the argument list
        if (!localFieldNames.isEmpty())
        {
            builder.print(", ");
            builder.printList(localFieldNames, ", ");
        }

        builder.println(");");

        builder.endMethod();
    }

    private void emitEncodeMethod(JavaFileBuilder builder)
    {
        builder.beginMethod(
            JavaFileBuilder.PUBLIC,
            getTypeMirror(TypeKind.VOID),
            "encode",
            Arrays.asList(
                new Parameter(command.getJavaType(), "command"),
                new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "seqNumCache"),
                new Parameter(getDeclaredType(RequestCache.class), "requestCache"),
                new Parameter(getDeclaredType(XEncodeBuffer.class), "buffer")));

        for (Field field : command.getFields())
        {
            // Fields are encoded in the same order decode reads them, and both use requestCache
            // and seqNumCache, so the caches change the same way on each side. Reordering fields
            // in one method alone would put the compressed stream out of step.
            field.emitEncode(builder, "command.", "requestCache", "seqNumCache");
        }

        builder.endMethod();
    }
}
