/*
 * Generates one buffer decode or encode call named after the value's X type, adding compression
 * options only when they are non-empty.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.XType;

class GenericEncoding extends AbstractEmitter<XType> {
    private final CompressionOptions options;

    GenericEncoding(XType type, CompressionOptions options) {
        super(type);
        this.options = options;
    }

    @Override
    public boolean isDecodeExpressionSupported() {
        return true;
    }

    @Override
    public void emitDecodeExpression(JavaFileBuilder builder, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
        // On decode the options are the only argument, so no comma is added; a CARD32 type with no
        // options prints buf.decodeCARD32().
        String optionStr = options.isEmpty() ? "" : String.valueOf(options.getOptions(builder, cacheVarName));
        builder.print(bufferVarName + ".decode" + type.getXTypeName() + "(" + optionStr + ")");
    }

    @Override
    public void emitEncode(JavaFileBuilder builder, CharSequence valueVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
        CharSequence array = getContext(valueVarName);
        // Encode resolves options against the scope from getContext rather than the builder and
        // places them after the value.
        String optionStr = options.isEmpty() ? "" : ", " + options.getOptions(array, cacheVarName);
        builder.iprintln(bufferVarName + ".encode" + type.getXTypeName() + "(" + valueVarName + optionStr + ");");
    }
}
