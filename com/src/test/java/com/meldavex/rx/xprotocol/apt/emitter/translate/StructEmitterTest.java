/*
 * Compiles small annotated classes held in strings with the system javac and checks the translate
 * and size code that the struct emitters generate for them. Each test gives javac an anonymous
 * processor; in the round where the source type is a root element, the processor builds a Struct
 * model with FieldFactory, writes a helper class through JavaFileBuilder, and javac then compiles
 * that class in a later round. The first test only requires the whole compilation to succeed. The
 * second test also loads the compiled classes from the output directory and calls the generated
 * size method by reflection with sample values.
 */
package com.meldavex.rx.xprotocol.apt.emitter.translate;

import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;
import com.meldavex.rx.xprotocol.apt.field.FieldFactory;
import com.meldavex.rx.xprotocol.apt.type.Struct;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The translate and size code the emitters write for a struct, compiled by javac within an
 * annotation processing round, as the protocol processors compile the envelopes they generate.
 */
class StructEmitterTest {
    @Test
    void translatedStructWithAParamCompiles() throws Exception {
        // Struct under test: a CARD32 field marked @PARAM and a CARD32 field marked
        // @TRANSLATE("XID"), with a public constructor that takes both in field order, so
        // generated code can build a new instance.
        final String sized = "package t; import com.meldavex.rx.xserver.clientconnector.annotations.*;\n"
                + "public class Sized { @PARAM @CARD32 public final int size; @CARD32 @TRANSLATE(\"XID\") public final int xid;\n"
                + "    public Sized(int size, int xid) { this.size = size; this.xid = xid; } }";
        // javac checks that a public class is declared in a file of the same name, and it takes
        // that name from this URI's path, so the path must be t/Sized.java.
        final JavaFileObject source = new SimpleJavaFileObject(URI.create("string:///t/Sized.java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return sized;
            }
        };
        // A fresh temporary directory for each run, so classes and sources written by other runs
        // are not in it.
        final Path out = Files.createTempDirectory("translate");
        final StringWriter diagnostics = new StringWriter();
        final JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // Both -d and -s point at the temporary directory, so the class of Sized, the generated
        // SizedCopy source and its class all land there. Passing the test's own classpath makes
        // the annotations, ITranslator and the emitter types resolvable while javac compiles.
        final JavaCompiler.CompilationTask task = javac.getTask(diagnostics, null, null, List.of("-classpath",
                System.getProperty("java.class.path"), "-d", out.toString(), "-s", out.toString()), null, List.of(source));
        task.setProcessors(List.of(new AbstractProcessor() {
            @Override
            public Set<String> getSupportedAnnotationTypes() {
                // Declaring interest in "*" makes javac call process in every round, including
                // rounds whose sources carry no annotations.
                return Set.of("*");
            }

            @Override
            public SourceVersion getSupportedSourceVersion() {
                return SourceVersion.latestSupported();
            }

            @Override
            public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
                final TypeElement type = processingEnv.getElementUtils().getTypeElement("t.Sized");
                // getTypeElement finds t.Sized in every round, but only in the first round is it a
                // root element. The check therefore writes SizedCopy once, and the generated class
                // does not trigger a second write in the round that compiles it.
                if (round.getRootElements().contains(type)) {
                    // public static Sized copy(Sized value, ITranslator translator), built by the emitter
                    final DeclaredType sizedType = (DeclaredType) type.asType();
                    final Struct struct = new Struct(processingEnv, sizedType, new FieldFactory(processingEnv));
                    final JavaFileBuilder builder = new JavaFileBuilder("t.SizedCopy");
                    builder.beginClass(JavaFileBuilder.PUBLIC, "SizedCopy", null, null);
                    // The translator parameter type is looked up by name. getTypeElement returns
                    // null if ITranslator is not on the classpath given above, and asType would
                    // then throw.
                    builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, sizedType, "copy", List.of(new Parameter(sizedType, "value"),
                            new Parameter(processingEnv.getElementUtils().getTypeElement(ITranslator.class.getName()).asType(), "translator")));
                    // The emitted statements must declare a local named by the third argument,
                    // because the next line returns copy. Compilation only succeeds if that local,
                    // the @PARAM field and the translated XID field together give valid Java.
                    new StructEmitter(struct).emitTranslate(builder, true, "copy", "value", "translator");
                    builder.iprintln("return copy;");
                    builder.endMethod();
                    builder.endClass();
                    try {
                        builder.write(processingEnv);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
                // Returning false leaves the annotations unclaimed, so any other processor can
                // still handle them.
                return false;
            }
        }));
        // call returns false when any compile error occurred, whether in Sized or in the generated
        // class; the collected diagnostics become the failure message.
        assertTrue(task.call(), diagnostics.toString());
    }

    @Test
    void variableFormatSizeCountsOnlyAWrittenCase() throws Exception {
        // A CARD8 format field of fixed size, followed by data whose layout depends on the value
        // of format. Case 8 is 4 CARD8 items and case 16 is 2 CARD16 items; no other value has a
        // case.
        final String formatted = "package t; import com.meldavex.rx.xserver.clientconnector.annotations.*;\n"
                + "public class Formatted { @CARD8 public final int format;\n"
                + "    @VARIABLE_FORMAT_ARRAY(switchExpr = \"that.format\", cases = {\n"
                + "        @VARIABLE_FORMAT_ARRAY_CASE(value = 8, objectArray = @OBJECT_ARRAY(value = \"4\", rawType = WireTypeEnum.CARD8)),\n"
                + "        @VARIABLE_FORMAT_ARRAY_CASE(value = 16, objectArray = @OBJECT_ARRAY(value = \"2\", rawType = WireTypeEnum.CARD16))})\n"
                + "    public final Object data;\n"
                + "    public Formatted(int format, Object data) { this.format = format; this.data = data; } }";
        final JavaFileObject source = new SimpleJavaFileObject(URI.create("string:///t/Formatted.java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return formatted;
            }
        };
        final Path out = Files.createTempDirectory("size");
        final StringWriter diagnostics = new StringWriter();
        final JavaCompiler.CompilationTask task = ToolProvider.getSystemJavaCompiler().getTask(diagnostics, null, null, List.of("-classpath",
                System.getProperty("java.class.path"), "-d", out.toString(), "-s", out.toString()), null, List.of(source));
        task.setProcessors(List.of(new AbstractProcessor() {
            @Override
            public Set<String> getSupportedAnnotationTypes() {
                return Set.of("*");
            }

            @Override
            public SourceVersion getSupportedSourceVersion() {
                return SourceVersion.latestSupported();
            }

            @Override
            public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
                final TypeElement type = processingEnv.getElementUtils().getTypeElement("t.Formatted");
                if (round.getRootElements().contains(type)) {
                    // public static int size(Formatted value), as an envelope's getSize body is emitted
                    final Struct struct = new Struct(processingEnv, (DeclaredType) type.asType(), new FieldFactory(processingEnv));
                    final JavaFileBuilder builder = new JavaFileBuilder("t.FormattedSize");
                    builder.beginClass(JavaFileBuilder.PUBLIC, "FormattedSize", null, null);
                    builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, "int", "size", List.of(new Parameter(type.asType(), "value")));
                    // A struct of constant size gets a single return of its base size. Otherwise a
                    // local named size starts at the base size, and the code from
                    // emitCalcVariableSize must add to that same local, which the method then
                    // returns.
                    if (struct.isConstSize()) {
                        builder.iprintln("return " + struct.getBaseSize() + ";");
                    } else {
                        builder.iprintln("int size = " + struct.getBaseSize() + ";");
                        struct.emitCalcVariableSize(builder, "value");
                        builder.iprintln("return size;");
                    }
                    builder.endMethod();
                    builder.endClass();
                    try {
                        builder.write(processingEnv);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
                return false;
            }
        }));
        assertTrue(task.call(), diagnostics.toString());
        // The loader reads the output directory and delegates to the test's own loader, so the
        // annotation and runtime types the generated classes use still resolve; try-with-resources
        // closes it.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {out.toUri().toURL()}, getClass().getClassLoader())) {
            final Class<?> type = loader.loadClass("t.Formatted");
            final Method size = loader.loadClass("t.FormattedSize").getMethod("size", type);
            final Constructor<?> create = type.getConstructor(int.class, Object.class);
            // The writer puts nothing for a null value or an unmatched format, and 4 bytes for a case.
            assertEquals(1, size.invoke(null, create.newInstance(8, null)));
            // Format 32 matches neither case, so only the 1 byte of the CARD8 format counts, even
            // though data holds 4 bytes.
            assertEquals(1, size.invoke(null, create.newInstance(32, new byte[4])));
            // Format 16 matches its case: 2 CARD16 items are 4 bytes, which added to the base 1
            // gives 5.
            assertEquals(5, size.invoke(null, create.newInstance(16, new short[2])));
        }
    }
}
