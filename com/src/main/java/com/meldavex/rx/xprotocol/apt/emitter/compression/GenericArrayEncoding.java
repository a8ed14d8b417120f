/*
 * Generates LISTof decode and encode calls, named after the component's X type, for a whole array,
 * appending compression options when present. The constructor fixes where the length comes from: a
 * given expression computes it in the generated code, while null makes the encoder write it into
 * the stream and the decoder read it back.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;
import com.meldavex.rx.xprotocol.apt.type.XArrayType;
import com.meldavex.rx.xprotocol.apt.type.XType;

import org.jetbrains.annotations.Nullable;

class GenericArrayEncoding extends AbstractEmitter<XArrayType> {
    private final XType componentType;
    private final ArrayLengthEmitter lengthEmitter;
    private final CompressionOptions options;

    GenericArrayEncoding(XArrayType type, CompressionOptions options, final @Nullable Expression lengthExpr) {
        super(type);
        this.componentType = type.getComponentType();
        this.options = options;

        if (lengthExpr != null) {
            lengthEmitter = new ExpressionArrayLengthEmitter(lengthExpr);
        }
        else {
            lengthEmitter = new EncodedArrayLengthEmitter();
        }
    }

    @Override
    public boolean isDecodeExpressionSupported() {
        return true;
    }

    @Override
    public void emitDecodeExpression(JavaFileBuilder builder, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
        // Options follow the length argument after a comma; a CARD16 component with no options and
        // a null length gives buf.decodeLISTofCARD16(buf.decodeCARD32asInt(32, 5)).
        String optionStr = options.isEmpty() ? "" : ", " + options.getOptions(builder, cacheVarName);

        builder.print(bufferVarName + ".decodeLISTof" + componentType.getXTypeName() + "(");
        lengthEmitter.emitDecodeExpression(builder, bufferVarName);
        builder.print(optionStr + ")");
    }

    @Override
    public void emitEncode(JavaFileBuilder builder, CharSequence valueVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
        CharSequence array = getContext(valueVarName);
        // The length statement is printed before the list call so the decoder finds the length
        // ahead of the elements; with an expression length nothing is printed.
        lengthEmitter.emitEncodeStatement(builder, valueVarName, bufferVarName);

        String optionStr = options.isEmpty() ? "" : ", " + options.getOptions(array, cacheVarName);
        builder.iprintln(bufferVarName + ".encodeLISTof" + componentType.getXTypeName() + "(" + valueVarName + optionStr + ");");
    }
}
