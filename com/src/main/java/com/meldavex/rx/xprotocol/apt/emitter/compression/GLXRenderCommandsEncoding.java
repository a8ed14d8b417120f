/*
 * Generates calls that hand GLX render-command coding to the buffer, passing both the
 * sequence-number cache and the general cache variables. Decoding is printed as a bare expression,
 * encoding as a complete statement.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.GLXRenderCommands;

class GLXRenderCommandsEncoding extends AbstractEmitter<GLXRenderCommands> {
    GLXRenderCommandsEncoding(GLXRenderCommands type) {
        super(type);
    }

    @Override
    public boolean isDecodeExpressionSupported() {
        return true;
    }

    @Override
    public void emitDecodeExpression(JavaFileBuilder builder, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
        builder.print(bufferVarName + ".decodeGlxRenderCmds(" + seqNumCacheVarName + ", " + cacheVarName + ")");
    }

    @Override
    public void emitEncode(JavaFileBuilder builder, CharSequence valueVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
        // Argument order is value, sequence-number cache, cache; decode takes the same two caches
        // without the value.
        builder.iprintln(bufferVarName + ".encodeGlxRenderCmds(" + valueVarName + ", " + seqNumCacheVarName + ", " + cacheVarName + ");");
    }
}
