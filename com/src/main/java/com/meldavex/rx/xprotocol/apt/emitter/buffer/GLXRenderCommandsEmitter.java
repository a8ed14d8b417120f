/*
 * Emits read and write code for GLX render command fields through the buffer's getGlxRenderCmds
 * and putGlxRenderCmds, with the size taken from an Expression. emitRead routes the read through
 * emitReadWithGLXSwappedSupport. When the method being generated has a variable named swappedGLX,
 * that helper emits a runtime branch that flips the buffer's byte order around the read and
 * restores it in a finally block. The helper is public and static, and any emitter can pass its
 * own read code to it through IInternalEmitRead.
 */
package com.meldavex.rx.xprotocol.apt.emitter.buffer;

import com.meldavex.rx.xprotocol.apt.Environment;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;
import com.meldavex.rx.xprotocol.apt.type.GLXRenderCommands;

import java.nio.ByteOrder;

import javax.annotation.processing.ProcessingEnvironment;

class GLXRenderCommandsEmitter extends AbstractEmitter<GLXRenderCommands> {

    private final Expression sizeExpr;

    GLXRenderCommandsEmitter(ProcessingEnvironment processingEnvironment, GLXRenderCommands listOfStr, Expression sizeExpr) {
        super(processingEnvironment, listOfStr);
        this.sizeExpr = sizeExpr;
    }

    @Override
    public boolean isReadExpressionSupported() {
        // The read can expand into if, try and finally blocks, so it cannot be used as one
        // expression and must go through emitRead.
        return false;
    }

    @Override
    public void emitRead(JavaFileBuilder builder, boolean declareLocalVar, CharSequence localVarName, CharSequence bufferVarName, boolean limitToLength) {
        if (declareLocalVar) {
            // The local variable is declared without an initializer so that either branch emitted
            // by the helper can assign it.
            builder.iprintln(type.getSimpleJavaTypeName() + " " + localVarName + ";");
        }
        emitReadWithGLXSwappedSupport(this, builder, localVarName, bufferVarName, new IInternalEmitRead() {
            @Override
            public void internalEmitRead(JavaFileBuilder builder, CharSequence localVarName, CharSequence bufferVarName) {
                GLXRenderCommandsEmitter.this.internalEmitRead(builder, localVarName, bufferVarName);
            }
        });
    }

    public static void emitReadWithGLXSwappedSupport(Environment environment,
                                                     JavaFileBuilder builder,
                                                     CharSequence localVarName,
                                                     CharSequence bufferVarName,
                                                     IInternalEmitRead functor) {
        // Detection depends only on whether the builder has already registered a variable named
        // swappedGLX; without one, a single plain read is emitted.
        boolean swapped = builder.getVariableName("swappedGLX") != null;
        if (swapped) {
            builder.iprintln("if (swappedGLX)");
            builder.beginBlock();

            // We need to switch the byte order around to read the value, saving the original byte order
            String orderVarName = builder.addVariable("order", true);
            builder.addImport(environment.getDeclaredType(ByteOrder.class));
            // The current byte order is saved before flipping so it can be put back afterwards.
            builder.iprintln("ByteOrder " + orderVarName + " = " + bufferVarName + ".order();");

            // The original byte order is restored in a finally block
            builder.iprintln("try");
            builder.beginBlock();

            // The flip is two-way: LITTLE_ENDIAN becomes BIG_ENDIAN, and any other order becomes
            // LITTLE_ENDIAN.
            builder.iprintln(bufferVarName + ".order(" + orderVarName + " == ByteOrder.LITTLE_ENDIAN ? " +
                "ByteOrder.BIG_ENDIAN" + " : " +
                "ByteOrder.LITTLE_ENDIAN);");

            functor.internalEmitRead(builder, localVarName, bufferVarName);

            builder.endBlock();
            builder.iprintln("finally");
            builder.beginBlock();

            // Restoring in finally keeps the original order even if the read throws, so later
            // reads on the same buffer are unaffected.
            builder.iprintln(bufferVarName + ".order(" + orderVarName + ");");

            builder.endBlock();

            builder.endBlock();

            builder.iprintln("else");
            builder.beginBlock();
            // The functor runs a second time here, so its read code appears in both branches and
            // must be safe to emit twice.
            functor.internalEmitRead(builder, localVarName, bufferVarName);
            builder.endBlock();
        }
        else {
            functor.internalEmitRead(builder, localVarName, bufferVarName);
        }
    }

    private void internalEmitRead(JavaFileBuilder builder, CharSequence localVarName, CharSequence bufferVarName) {
        builder.iprint(localVarName + " = ");
        emitReadExpression(builder, bufferVarName);
        builder.println(";");
    }

    @Override
    public void emitReadExpression(JavaFileBuilder builder, CharSequence bufferVarName) {
        // Types referenced by the size expression are imported before the expression is rendered
        // into the call.
        builder.addImports(sizeExpr.getTypes());
        String size = sizeExpr.getExpression(builder);
        builder.print(bufferVarName + ".getGlxRenderCmds(" + size + ")");
    }

    @Override
    public void emitWrite(JavaFileBuilder builder, CharSequence valueVarName, CharSequence bufferVarName) {
        builder.iprintln(bufferVarName + ".putGlxRenderCmds(" + valueVarName + ");");
    }


    /**
     * A callback through which the swapping helper emits a caller's read code once or twice
     * without knowing how that read is written.
     */
    public interface IInternalEmitRead {
        public void internalEmitRead(JavaFileBuilder builder, CharSequence localVarName, CharSequence bufferVarName);
    }
}
