/*
 * Generates code that keeps an array's length inside the compressed stream: encoding writes the
 * length as a CARD32 before the elements, and decoding reads it back there.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

class EncodedArrayLengthEmitter implements ArrayLengthEmitter {
    @Override
    public void emitDecodeExpression(JavaFileBuilder builder, CharSequence bufferVarName) {
        builder.print(bufferVarName + ".decodeCARD32asInt(32, 5)");
    }

    @Override
    public void emitEncodeStatement(JavaFileBuilder builder, CharSequence valueVarName, CharSequence bufferVarName) {
        // valueVarName must name a Java array, since .length is appended.
        builder.iprintln(bufferVarName + ".encodeCARD32asInt(" + valueVarName + ".length, 32, 5);");
    }
}
