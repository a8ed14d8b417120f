/*
 * Holds a generated method parameter's type, name and optional nullable annotation type, which
 * JavaFileBuilder.beginMethod imports and renders as one declaration.
 */
package com.meldavex.rx.xprotocol.apt.builder;

import javax.lang.model.type.TypeMirror;

import org.jetbrains.annotations.Nullable;

public class Parameter {
    private static final String EMPTY_STRING = "";

    public final TypeMirror type;
    public final CharSequence name;
    @Nullable public final TypeMirror nullableType;

    public Parameter(TypeMirror type, CharSequence name) {
        this(type, name, null);
    }

    public Parameter(TypeMirror type, CharSequence name, @Nullable TypeMirror nullableType) {
        this.type = type;
        this.name = name;
        this.nullableType = nullableType;
    }

    public String getNullablePrefix() {
        if (nullableType == null) {
            return EMPTY_STRING;
        } else {
            String nullClassName = nullableType.toString();
            // Keeps the text after the last dot, so a mirror printing as
            // org.jetbrains.annotations.Nullable yields "@Nullable " with a trailing space; a
            // dotless name is used whole.
            return "@" + nullClassName.substring(nullClassName.lastIndexOf('.') + 1) + " ";
        }
    }
}
