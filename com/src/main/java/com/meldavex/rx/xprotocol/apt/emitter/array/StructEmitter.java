/*
 * Generates code for a struct in a byte array by handing each field, in the struct's field order,
 * to that field's own array read or write code. A read first emits every field read and collects
 * the names those reads return, then assigns a new instance built from those names in the same
 * order. A write emits each field's write against the struct value.
 */
package com.meldavex.rx.xprotocol.apt.emitter.array;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xprotocol.apt.type.Struct;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.lang.model.type.TypeMirror;

class StructEmitter extends AbstractEmitter<Struct>
{
    StructEmitter(Struct type)
    {
        super(type);
    }

    @Override
    public void emitRead(JavaFileBuilder builder, boolean declareLocalVar, CharSequence localVarName,
            CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order)
    {
        List<CharSequence> fieldNames = new ArrayList<CharSequence>();
        for (final Field field : type.getFields())
        {
            final String name = field.emitReadFromArray(builder, arrayVarName, indexVarName, order);
            // A field that returns null adds no constructor argument, so there can be fewer
            // arguments than fields.
            if (name != null)
            {
                fieldNames.add(name);
            }
        }
        builder.iprint();
        TypeMirror fieldType = type.getJavaType();
        CharSequence fieldTypeName = type.getSimpleJavaTypeName();
        // The type is imported only when a local is declared. A plain assignment reuses a variable
        // that is already in scope.
        if (declareLocalVar)
        {
            builder.addImport(fieldType);
            builder.print(fieldTypeName + " ");
        }
        builder.print(localVarName + " = new " + fieldTypeName + "(");
        builder.printList(fieldNames, ", ");
        builder.println(");");
    }

    @Override
    public void emitWrite(JavaFileBuilder builder, CharSequence valueVarName, CharSequence arrayVarName,
            CharSequence indexVarName, ByteOrder order)
    {
        for (final Field field : type.getFields())
        {
            // The value name plus a dot is passed as a prefix, so each field's code adds its own
            // member access, e.g. msg becomes msg. followed by the field's part.
            field.emitWriteToArray(builder, valueVarName + ".", arrayVarName, indexVarName, order);
        }
    }
}
