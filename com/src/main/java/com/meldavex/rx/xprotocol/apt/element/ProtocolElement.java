package com.meldavex.rx.xprotocol.apt.element;

import com.meldavex.rx.xprotocol.apt.Environment;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xprotocol.apt.field.FieldFactory;
import com.meldavex.rx.xprotocol.apt.type.XType;
import com.meldavex.rx.xserver.clientconnector.annotations.AbstractProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.GLX_RENDER_COMMANDS;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PARAMS;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_ARRAY;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.util.ElementFilter;

/**
 * Abstract base class for all protocol elements. ("Element" is to mean not 'field'.)
 */
public abstract class ProtocolElement extends Environment implements XType {

    protected final TypeElement element;
    protected final List<Field> fields;

    /**
     * Fields are built once here, so subclasses can query them in their own constructors after
     * super returns.
     */
    public ProtocolElement(ProcessingEnvironment environment, TypeElement element) {
        super(environment);
        this.element = element;

        FieldFactory factory = new FieldFactory(environment);
        List<Field> fields = factory.create(element); 
        // Read-only view; getFields returns it directly, so callers cannot alter this element's
        // fields.
        this.fields = Collections.unmodifiableList(fields);
    }

    /**
     * Indicates if this protocol element is historical, in which case it may need to be
     * treated differently or perhaps even ignored for certain operations.
     *
     * @return True if this element is historical. False otherwise.
     */
    public boolean isHistorical() {
        return element.getAnnotation(Historical.class) != null;
    }

    /**
     * @return All fields (including fieldsets). The returned List is immutable.
     */
    public List<Field> getFields() {
        return fields;
    }

    /**
     * @return All non-static fields (including fieldsets), in a new List.
     */
    public List<Field> getNonStaticFields() {
        // Keeps the original field order; the new list may be changed by the caller.
        ArrayList<Field> filteredFields = new ArrayList<>();
        for(final Field field : fields) {
            if(!field.isStatic()) {
                filteredFields.add(field);
            }
        }
        return filteredFields;
    }

    /**
     * @param classToFilterOn Field class to keep
     * @param <T> Field type to keep
     * @return List of fields of the given type.
     */
    public <T extends Field> List<T> getFields(final Class<T> classToFilterOn) {
        final ArrayList<T> filteredFields = new ArrayList<>();
        for (final Field field : fields) {
            // isAssignableFrom also keeps subclasses of the requested type, which is what makes
            // the unchecked cast sound.
            if (classToFilterOn.isAssignableFrom(field.getClass())) {
                filteredFields.add((T) field);
            }
        }
        return filteredFields;
    }

    /**
     * @return The DeclaredType that the Java Annotation was on
     */
    @Override
    public DeclaredType getJavaType() {
        return (DeclaredType) element.asType();
    }

    @Override
    public String getXTypeName() {
        return getSimpleJavaTypeName();
    }

    /**
     * @return The String representation of getJavaType() with just the simple type names
     */
    @Override
    public String getSimpleJavaTypeName() {
        return getSimpleTypeName(element.asType());
    }

    @Override
    public boolean isConstSize() {
        // The element is constant-size only if every field is; an element with no fields counts as
        // constant-size.
        for (Field f : fields) {
            if (!f.isConstSize()) return false;
        }
        return true;
    }

    /**
     * @return The base size of the header, plus the base size of the body.
     */
    @Override
    public final int getBaseSize() {
        // Example: a four-byte header with fields of base size 2 and 4 gives 10.
        return getHeaderSize() + getBodyBaseSize();
    }

    /**
     * @return The base size of the body (without the header)
     */
    public final int getBodyBaseSize() {
        int size = 0;
        // Sums only the base sizes; variable parts are added by the code that emitCalcVariableSize
        // generates.
        for (final Field f: fields)
            size += f.getBaseSize();
        return size;
    }

    /**
     * @return The size, in bytes, of the header portion (includes the opcode + data itself)
     */
    public abstract int getHeaderSize();

    /**
     * Emits the elements of code to calculate the size of {@link #getFields() the fields
     * of} this element based on the given emitter buffer.
     *
     * @param emitter Object to receive the code elements
     * @param that Identifier of the structure whose size is being calculated
     */
    @Override
    public void emitCalcVariableSize(JavaFileBuilder emitter, CharSequence that) {
        // Each field receives the structure name plus a dot, e.g. "msg" becomes the prefix "msg.".
        for (Field f: fields) f.emitCalcVariableSize(emitter, that + ".");
    }

    /**
     * @return fieldsets
     */
    public List<List<String>> getFieldSets() {
        // Returns an empty list without @SUPERCACHE; each inner list holds the names of one
        // @FIELDSET, in annotation order.
        List<List<String>> fieldsets = new ArrayList<>();
        SUPERCACHE superCacheAnnotation =
            element.getAnnotation(SUPERCACHE.class);
        if (superCacheAnnotation != null) {
            for (FIELDSET fieldSetAnnotation : superCacheAnnotation.value()) {
                fieldsets.add(Arrays.asList(fieldSetAnnotation.value()));
            }
        }
        return fieldsets;
    }

    /**
     * Indicates if a variable length field in the protocol message is specified as a
     * function of the {@code length} in bytes of the whole protocol message.
     *
     * @return True if the {@code length} is referenced by a variable length field.
     */
    public boolean isLengthReferenced() {
        return isLengthReferenced(element);
    }

    private static boolean isLengthReferenced(TypeElement element) {
        // we need to include the super fields so we recursively ask for fields
        // in base definitions
        TypeElement superElement =
            (TypeElement) ((DeclaredType) element.getSuperclass()).asElement();
        if (superElement.getAnnotation(AbstractProtocol.class) != null) {
            if (isLengthReferenced(superElement)) return true;
        }

        // scan through the fields looking for an expression that references the length
        for (VariableElement var :
            ElementFilter.fieldsIn(element.getEnclosedElements())) {

            // if we reference the length in a BYTE_ARRAY then we are referencing
            // length in the whole message
            BYTE_ARRAY byteArrayAnnotation = var.getAnnotation(BYTE_ARRAY.class);
            if (byteArrayAnnotation != null &&
                isLengthReferenced(byteArrayAnnotation.value())) return true;

            // if we reference the length in a OBJECT_ARRAY then we are referencing
            // length in the whole message
            OBJECT_ARRAY elementsAnnotation = var.getAnnotation(OBJECT_ARRAY.class);
            if (elementsAnnotation != null &&
                isLengthReferenced(elementsAnnotation.value())) return true;

            // same deal for all other possible variable length array fields
            VARIABLE_ARRAY variableArrayAnnotation = var.getAnnotation(VARIABLE_ARRAY.class);
            if (variableArrayAnnotation != null &&
                isLengthReferenced(variableArrayAnnotation.value())) return true;

            GLX_RENDER_COMMANDS glxRenderCommandsAnnotation =
                var.getAnnotation(GLX_RENDER_COMMANDS.class);
            if (glxRenderCommandsAnnotation != null &&
                isLengthReferenced(glxRenderCommandsAnnotation.value())) return true;

            STRING8 stringAnnotation = var.getAnnotation(STRING8.class);
            if (stringAnnotation != null &&
                isLengthReferenced(stringAnnotation.value())) return true;

            PARAMS params = var.getAnnotation(PARAMS.class);
            // For PARAMS, a bare "length" parameter counts as well as any expression containing
            // "that.length".
            if (params != null)
                for (String param : params.value())
                    if (param.equals("length") 
                            || isLengthReferenced(param))
                        return true;

            // and deal recursively with embedded types
            if (var.asType() instanceof DeclaredType) {
                Element varType = ((DeclaredType) var.asType()).asElement();
                if (varType.getAnnotation(DataTypeProtocol.class) != null &&
                    isLengthReferenced((TypeElement) varType)) return true;
            }
        }

        return false;
    }

    /**
     * Indicates if the given expression represents the length of a message.
     *
     * @param expression Expression to check.
     * @return True if the expression represents the length of a message.
     */
    public static boolean isLengthReferenced(final String expression) {
        // This is a plain substring test, so any expression containing it, e.g. "that.length * 4 -
        // 32", counts.
        return expression.contains("that.length");
    }
}
