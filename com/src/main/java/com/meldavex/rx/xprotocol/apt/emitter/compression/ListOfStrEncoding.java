/*
 * Generates decodeLISTofSTR and encodeLISTofSTR calls for a list of strings, appending compression
 * options after a comma when present. Decoding passes a length computed by the annotation's Java
 * expression, while encoding passes only the list and options, so this emitter writes no length.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;
import com.meldavex.rx.xprotocol.apt.type.ListOfStr;

class ListOfStrEncoding extends AbstractEmitter<ListOfStr> {
    private final Expression lengthExpr;
    private final CompressionOptions options;

    ListOfStrEncoding(ListOfStr type, Expression lengthExpr, CompressionOptions options) {
        super(type);
        this.lengthExpr = lengthExpr;
        this.options = options;
    }

    @Override
    public boolean isDecodeExpressionSupported() {
        return true;
    }

    @Override
    public void emitDecodeExpression(JavaFileBuilder builder, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
        String optionStr = options.isEmpty() ? "" : ", " + options.getOptions(builder, cacheVarName);
        // The length expression's types are imported before it is printed so the generated code
        // compiles.
        builder.addImports(lengthExpr.getTypes());
        String arraySizeStr = lengthExpr.getExpression(builder);
        builder.print(bufferVarName + ".decodeLISTofSTR(" + arraySizeStr + optionStr + ")");
    }

    @Override
    public void emitEncode(JavaFileBuilder builder, CharSequence valueVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
        CharSequence array = getContext(valueVarName);
        // Options are resolved against the scope from getContext, not through the builder as on
        // decode.
        String optionStr = options.isEmpty() ? "" : ", " + options.getOptions(array, cacheVarName);
        builder.iprintln(bufferVarName + ".encodeLISTofSTR(" + valueVarName + optionStr + ");");
    }
}
