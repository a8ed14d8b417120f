/*
 * Groups reply envelope elements by opcode ordinal and emits a singleton class implementing
 * IReplyVector, whose getFactory method switches on an opcode ordinal and returns the matching
 * envelope's static factory, or null when none matches. The static generate entry point builds the
 * ordinal map and the target class name, then hands both to the private constructor and starts
 * generation. The class body holds the instance field first and getFactory after it.
 */
package com.meldavex.rx.xprotocol.apt.generator;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;
import com.meldavex.rx.xprotocol.apt.element.ReplyElement;
import com.meldavex.rx.xprotocol.apt.element.ReplyEnvelopeElement;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xprotocol.factory.reply.IReplyVector;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.type.TypeMirror;

/**
 * Generates a reply vector class, which maps opcodes to reply factories.
 */
public final class ReplyVectorGenerator extends ClassGenerator {
	/**
	 * Every generated vector class is placed in this package, whatever package the opcode enum
	 * lives in.
	 */
	private static final String VECTOR_CLASS_PACKAGE = "com.meldavex.rx.xprotocol.factory.reply";
	private static final String VECTOR_CLASS_SUFFIX = "ReplyVector";

	//
	// Instance fields
	//

	private final Map<Integer, ReplyEnvelopeElement> envelopesByOpCode;

	//
	// Public static methods
	//

	public static void generate(ProcessingEnvironment processingEnv, Class<? extends Enum> opcodeEnum, List<ReplyEnvelopeElement> envelopes) {
		// Break the envelopes down by opcode
		Map<Integer, ReplyEnvelopeElement> envelopesByOpCode = new HashMap<>();
		// Historical replies are skipped, extension replies are keyed by their minor opcode
		// ordinal and core replies by their major one; if two envelopes share an ordinal, only the
		// later one stays in the map.
		for (ReplyEnvelopeElement envelope : envelopes) {
			ReplyElement reply = envelope.getReply();
			if (!reply.isHistorical()) {
				if (!reply.isExtension()) {
					envelopesByOpCode.put(reply.getOpCode().ordinal(), envelope);
				} else {
					Enum minorOpCode = reply.getMinorOpCode();
					assert minorOpCode != null;
					envelopesByOpCode.put(minorOpCode.ordinal(), envelope);
				}
			}
		}

		// Build target class names
		String simpleVectorClassName;
		// For example, "OpCode" becomes "CoreReplyVector", while "FooOpCode" and "FooOpcode" both
		// become "FooReplyVector".
		if (opcodeEnum.getSimpleName().equals("OpCode")) {
			simpleVectorClassName = "CoreReplyVector";
		} else if (opcodeEnum.getSimpleName().endsWith("OpCode")) {
			simpleVectorClassName = opcodeEnum.getSimpleName().replace("OpCode", VECTOR_CLASS_SUFFIX);
		} else if (opcodeEnum.getSimpleName().endsWith("Opcode")) {
			simpleVectorClassName = opcodeEnum.getSimpleName().replace("Opcode", VECTOR_CLASS_SUFFIX);
		} else {
			// Enums whose names end in neither suffix are rejected before any class is generated.
			throw new IllegalArgumentException("OpCode class does not end with OpCode: " + opcodeEnum.getSimpleName());
		}
		String vectorClassName = VECTOR_CLASS_PACKAGE + '.' + simpleVectorClassName;

		// Generate the vector file
		ReplyVectorGenerator generator = new ReplyVectorGenerator(processingEnv, vectorClassName, envelopesByOpCode);
		generator.generate();
	}

	//
	// Constructors
	//

	private ReplyVectorGenerator(ProcessingEnvironment processingEnv, String vectorClassName, Map<Integer, ReplyEnvelopeElement> envelopesByOpCode) {
		super(processingEnv, vectorClassName);
		this.envelopesByOpCode = envelopesByOpCode;
	}

	//
	// Protected methods
	//

	@Override
	protected void generate(JavaFileBuilder builder) {
		// Import vector interface
		TypeMirror factoryType = getDeclaredType(IReplyVector.class);
		builder.addImport(factoryType);

		// Open class
		builder.beginClass(JavaFileBuilder.PUBLIC_FINAL, getSimpleClassName(), null, Collections.singletonList(factoryType));

		// Generate instance fields
		generateInstanceField(builder);
		builder.println();

		// Generate methods
		generateGetFactoryMethod(builder);

		// Close the class
		builder.endClass();
	}

	//
	// Public methods
	//

	/**
	 * Generates instance field
	 */
	public void generateInstanceField(JavaFileBuilder builder) {
		// Reserve the instance name
		builder.addVariable("instance", false);
		// The name was reserved just above, so the singleton field can be declared under it;
		// callers share this one instance.
		builder.iprintln("public static final " + getSimpleClassName() + " instance = new " + getSimpleClassName() + "();");
	}

	/**
	 * Generates getFactory method
	 */
	private void generateGetFactoryMethod(JavaFileBuilder builder) {
		// Build method header
		builder.iprintln("@SuppressWarnings(\"OverlyLongMethod\")");
		builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(IReplyFactory.class), "getFactory", Arrays.asList(
			new Parameter(getDeclaredType(OpCode.class), "majorOpCode"),
			new Parameter(getDeclaredType(Enum.class), "minorOpCode")
		));

		// Generate switch on the major or minor opcode
		boolean minor = envelopesByOpCode.values().iterator().next().getReply().isExtension();
		// The switch kind is read from a single envelope, so the map is expected to hold only
		// extension replies or only core ones, and an empty map makes next() throw. With a minor
		// switch, a null minorOpCode becomes -1, which matches no case and falls through to the
		// default.
		if (minor) {
			builder.iprintln("switch (minorOpCode != null ? minorOpCode.ordinal() : -1)");
		} else {
			builder.iprintln("switch (majorOpCode.ordinal())");
		}
		builder.beginBlock();
		// Only ordinals 0 to 255 are checked, and cases are emitted in ascending order because the
		// loop counts upward instead of iterating the HashMap.
		for (int opcode = 0; opcode < 256; opcode++) {
			// Check if this opcode is supported
			ReplyEnvelopeElement envelope = envelopesByOpCode.get(opcode);
			if (envelope != null) {
				builder.iprintln("case " + opcode + ":");
				builder.incrementIndent();
				builder.addImport(envelope.getJavaType());
				CharSequence simpleEnvelopeTypeName = getSimpleTypeName(envelope.getJavaType());
				// The envelope type is imported first so that its simple name resolves in the
				// generated return statement.
				builder.iprintln("return " + simpleEnvelopeTypeName + ".factory;");
				builder.decrementIndent();
			}
		}
		// Any ordinal without an envelope reaches this branch and yields a null factory.
		builder.iprintln("default:");
		builder.incrementIndent();
		builder.iprintln("return null;");
		builder.decrementIndent();

		// Close the opcode switch
		builder.endBlock();

		// Close the method
		builder.endMethod();
	}
}
