/*
 * Builds the X description of a declared structure type by asking a FieldFactory for the fields of
 * its type element and splitting them into parameters and data fields. Only the data fields feed
 * the size logic: the struct is constant-size only if every data field is, its base size is the
 * sum of their base sizes, and variable-size code is emitted one field at a time.
 */
package com.meldavex.rx.xprotocol.apt.type;

import com.meldavex.rx.xprotocol.apt.Environment;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xprotocol.apt.field.FieldFactory;
import com.meldavex.rx.xprotocol.apt.field.XTypeField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;

public final class Struct extends Environment implements XType {

    private final DeclaredType type;
    private final List<Field> params;
    private final List<Field> fields;

    public Struct(ProcessingEnvironment processingEnv, DeclaredType type,
            FieldFactory fieldFactory) {
        super(processingEnv);
        this.type = type;
        final List<Field> params = new ArrayList<Field>();
        final List<Field> fields = new ArrayList<Field>();
        // The cast requires the declared type's element to be a TypeElement; the factory's field
        // order is kept in both lists.
        for (Field f : fieldFactory.create((TypeElement) type.asElement())) {
            if (f.isParam()) {
                params.add(f);
            }
            else {
                fields.add(f);
            }
        }
        this.params = Collections.unmodifiableList(params);
        this.fields = Collections.unmodifiableList(fields);
    }

    @Override
    public DeclaredType getJavaType() {
        return type;
    }

    @Override
    public String getSimpleJavaTypeName() {
        return Environment.getSimpleTypeName(type);
    }

    @Override
    public String getXTypeName() {
        return getSimpleJavaTypeName();
    }

    @Override
    public boolean isConstSize() {
        // An empty field list returns true here and 0 from getBaseSize, so a struct without data
        // fields counts as a zero-byte constant-size type.
        for (Field f : fields) {
            if (!f.isConstSize()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getBaseSize() {
        int size = 0;
        for (Field field : fields) {
            size += field.getBaseSize();
        }
        return size;
    }

    @Override
    public void emitCalcVariableSize(JavaFileBuilder builder,
            CharSequence varName) {
        for (Field field : fields) {
            // Each field receives the struct variable name followed by a dot, so its emitted code
            // refers to members of that struct instance.
            field.emitCalcVariableSize(builder, varName + ".");
        }
    }

    public List<Field> getFields() {
        return fields;
    }

    public List<XTypeField> getXTypeFields() {
        // A new list is built on each call, holding only the data fields that are XTypeField
        // instances, in field order.
        final List<XTypeField> xTypeFields = new ArrayList<XTypeField>();
        for (Field field : fields) {
            if (field instanceof XTypeField) {
                xTypeFields.add((XTypeField) field);
            }
        }
        return xTypeFields;
    }

    public List<Field> getParams() {
        return params;
    }
}
