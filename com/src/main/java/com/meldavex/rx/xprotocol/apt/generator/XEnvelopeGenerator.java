/*
 * Base class for generators that write envelope classes, with helpers its subclasses share. The
 * helpers derive an envelope class name from a protocol class name and emit lazily serialized
 * byte-array copies of fields. They also emit numbered field-set classes plus the getFieldSets
 * method that instantiates them. emitFieldSetClasses and emitGetFieldSetsMethod both number sets
 * from 1 in list order, so given the same list, class FieldSetN matches new FieldSetN(this). Each
 * subclass supplies the generator for a single field-set class.
 */
package com.meldavex.rx.xprotocol.apt.generator;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.element.ProtocolElement;
import com.meldavex.rx.xprotocol.apt.field.SerializeField;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;

public abstract class XEnvelopeGenerator extends EnvelopeGenerator {
    /**
     * Matches an optional Pseudo before Raw, then the name, then an optional version suffix at the
     * end such as _1_0 or _1_0_12. The lazy name group lets the suffix be captured on its own
     * instead of absorbed into the name.
     */
    private static final Pattern pattern = Pattern.compile("((Pseudo)Raw|Raw)([a-zA-Z_][a-zA-Z0-9_]*?)(_[0-9]_[0-9](_[0-9]+)?)?$");
    protected static final String PROTOCOL_CLASS_PACKAGE = "com.meldavex.rx.xserver.clientconnector";
    protected static final String ENVELOPE_CLASS_PACKAGE = "com.meldavex.rx.xprotocol.envelope";
    protected static final String ENVELOPE_CLASS_SUFFIX = "Envelope";

    protected static String getEnvelopeClassName(TypeElement element) {
        Matcher matcher = pattern.matcher(element.getSimpleName());
        if (!matcher.find()) {
            throw new IllegalArgumentException("Class does not match regular expression '" + pattern.pattern() + "': " + element.getSimpleName());
        }
        // Example: RawFoo_2_1 gives FooEnvelope_2_1 and PseudoRawBar gives PseudoBarEnvelope. Raw
        // itself is dropped, and Pseudo is kept as a prefix.
        String prefix = matcher.group(2) != null ? matcher.group(2) : "";
        String name = matcher.group(3);
        String version = matcher.group(4) != null ? matcher.group(4) : "";
        String simpleEnvelopeClassName = prefix + name + ENVELOPE_CLASS_SUFFIX + version;
        // The cast requires a top-level class whose enclosing element is its package. The replace
        // swaps the protocol package text for the envelope package wherever it appears; a package
        // without that text is left unchanged.
        String eventPackageName = ((PackageElement) element.getEnclosingElement()).getQualifiedName().toString();
        String envelopePackageName = eventPackageName.replace(PROTOCOL_CLASS_PACKAGE, ENVELOPE_CLASS_PACKAGE);
        return envelopePackageName + "." + simpleEnvelopeClassName;
    }

    protected XEnvelopeGenerator(ProcessingEnvironment environment, String qualifiedClassName) {
        super(environment, qualifiedClassName);
    }

    protected final void emitSerializedObjectVariables(JavaFileBuilder builder, List<SerializeField> fields) {
        for (SerializeField field : fields) {
            builder.println();
            builder.iprintln("private byte[] " + field.getSerializedName() + ";");
        }
    }

    protected final void emitSerializedFieldGetters(JavaFileBuilder builder, List<SerializeField> fields, CharSequence context) {
        for (SerializeField field : fields) {
            CharSequence fieldName = field.getName();
            String serializedFieldName = field.getSerializedName();
            builder.println();
            CharSequence getterName = "get" + capitalize(serializedFieldName);
            // The emitted getter is synchronized and stores its result in the field. The value is
            // therefore serialized on the first call and at most once per envelope instance.
            builder.beginMethod(JavaFileBuilder.PRIVATE_SYNCHRONIZED, "byte[]", getterName, null);
            builder.iprintln("if (this." + serializedFieldName + " == null)");
            builder.beginBlock();
                CharSequence qualifiedFieldName = context + "." + fieldName;
                CharSequence compress = field.isCompress() ? "true" : "false";
                // The field's compress flag is written into the call as a literal true or false.
                builder.iprintln("this." + serializedFieldName + " = CompressionUtility.serialize(" + qualifiedFieldName + ", " + compress + ").getBuf();");
            builder.endBlock();
            builder.iprintln("return this." + serializedFieldName + ";");
            builder.endMethod();
        }
    }

    protected final List<String> getSerializedFieldNames(ProtocolElement type) {
        List<String> names = new ArrayList<>();
        for (SerializeField field : type.getFields(SerializeField.class)) {
            names.add(field.getSerializedName());
        }
        return names;
    }

    protected void emitGetFieldSetsMethod(JavaFileBuilder builder, List<List<String>> fieldSets, Class fieldSetClass) {
        builder.iprintln("@Override");
        builder.beginMethod(JavaFileBuilder.PUBLIC, environment.getTypeUtils().getArrayType(getDeclaredType(fieldSetClass)), "getFieldSets", null);
        List<String> fieldSetValues = new ArrayList<>();
        // Numbering starts at 1 to match the FieldSetN names built in emitFieldSetClasses; an
        // empty list yields an empty array.
        for (int index = 1; index <= fieldSets.size(); index++) {
            String value = "new FieldSet" + index + "(this)";
            fieldSetValues.add(value);
        }
        builder.iprint("return new " + getSimpleTypeName(getDeclaredType(fieldSetClass)) + "[] {");
        builder.printList(fieldSetValues, ", ");
        builder.println("};");
        builder.endMethod();
    }

    protected void emitFieldSetClasses(JavaFileBuilder builder, List<List<String>> fieldSets) {
        int fieldSetIndex = 1;
        for (List<String> fieldSet : fieldSets) {
            // The nested class is named after the envelope's qualified name plus .FieldSetN, and
            // the envelope's own name is also passed to the generator.
            String className = getQualifiedClassName() + ".FieldSet" + fieldSetIndex++;
            ClassGenerator fieldSetGenerator = getFieldSetGenerator(className, fieldSet, getQualifiedClassName());
            builder.println();
            // Writes into the same builder, so each field-set class lands inside the envelope
            // class currently being written.
            fieldSetGenerator.generate(builder);
        }
    }

    protected abstract ClassGenerator getFieldSetGenerator(String qualifiedClassName, List<String> fieldSet, String qualifiedEnvelopeClassName);
}
