package com.meldavex.rx.xprotocol.apt.emitter.translate;

import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;
import com.meldavex.rx.xprotocol.apt.field.FieldFactory;
import com.meldavex.rx.xprotocol.apt.type.Struct;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.URI;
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

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The translate code the emitter writes for a struct, compiled by javac within an annotation
 * processing round, as the protocol processors compile the envelopes they generate.
 */
class StructEmitterTest {
    @Test
    void translatedStructWithAParamCompiles() throws Exception {
        final String sized = "package t; import com.meldavex.rx.xserver.clientconnector.annotations.*;\n"
                + "public class Sized { @PARAM @CARD32 public final int size; @CARD32 @TRANSLATE(\"XID\") public final int xid;\n"
                + "    public Sized(int size, int xid) { this.size = size; this.xid = xid; } }";
        final JavaFileObject source = new SimpleJavaFileObject(URI.create("string:///t/Sized.java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return sized;
            }
        };
        final Path out = Files.createTempDirectory("translate");
        final StringWriter diagnostics = new StringWriter();
        final JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        final JavaCompiler.CompilationTask task = javac.getTask(diagnostics, null, null, List.of("-classpath",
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
                final TypeElement type = processingEnv.getElementUtils().getTypeElement("t.Sized");
                if (round.getRootElements().contains(type)) {
                    // public static Sized copy(Sized value, ITranslator translator), built by the emitter
                    final DeclaredType sizedType = (DeclaredType) type.asType();
                    final Struct struct = new Struct(processingEnv, sizedType, new FieldFactory(processingEnv));
                    final JavaFileBuilder builder = new JavaFileBuilder("t.SizedCopy");
                    builder.beginClass(JavaFileBuilder.PUBLIC, "SizedCopy", null, null);
                    builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, sizedType, "copy", List.of(new Parameter(sizedType, "value"),
                            new Parameter(processingEnv.getElementUtils().getTypeElement(ITranslator.class.getName()).asType(), "translator")));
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
                return false;
            }
        }));
        assertTrue(task.call(), diagnostics.toString());
    }
}
