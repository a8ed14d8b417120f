/*
 * Base for generators that each produce one Java source file. generate() creates a JavaFileBuilder
 * for the qualified class name, has the subclass fill it through generate(builder), then writes it
 * through the processing environment, turning an IOException into a RuntimeException. Helpers
 * print hashCode and not-equals expressions whose form follows the field's type kind.
 */
package com.meldavex.rx.xprotocol.apt.generator;

import com.meldavex.rx.xprotocol.apt.Environment;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

import java.io.IOException;
import java.util.Arrays;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

public abstract class ClassGenerator extends Environment {
	private final String qualifiedClassName;

	public ClassGenerator(ProcessingEnvironment environment, String qualifiedClassName) {
		super(environment);
		this.qualifiedClassName = qualifiedClassName;
	}

	protected final void generate() {
		JavaFileBuilder builder = new JavaFileBuilder(qualifiedClassName);
		generate(builder);
		try {
			builder.write(environment);
		} catch (IOException e) {
			throw new RuntimeException("Could not create source file for class " + qualifiedClassName, e);
		}
	}

	abstract protected void generate(JavaFileBuilder builder);

	protected String getQualifiedClassName() {
		return qualifiedClassName;
	}

	protected String getSimpleClassName() {
		// lastIndexOf gives -1 when there is no dot, so the whole name is returned; "a.b.Foo"
		// gives "Foo".
		return qualifiedClassName.substring(qualifiedClassName.lastIndexOf('.') + 1);
	}

	protected void emitHashCodeExpression(JavaFileBuilder builder, String var, TypeMirror type, boolean canBeNull) {
		TypeKind kind = type.getKind();
		if (kind.isPrimitive()) {
			if (kind == TypeKind.BOOLEAN) {
				builder.print("(" + var + " ? 1 : 0)");
			} else if (kind == TypeKind.LONG) {
				// Folds the high 32 bits into the low ones before narrowing to int, so both halves
				// affect the hash.
				builder.print("(int) (" + var + " ^ (" + var + " >>> 32))");
			} else {
				builder.print(var);
			}
		} else if (kind == TypeKind.DECLARED) {
			if (canBeNull) {
				builder.print("(" + var + " != null ? " + var + ".hashCode() : 0)");
			} else {
				builder.print(var + ".hashCode()");
			}
		} else if (kind == TypeKind.ARRAY) {
			builder.addImport(getDeclaredType(Arrays.class));
			if (canBeNull)
				builder.print("(" + var + " != null ? Arrays.hashCode(" + var + ") : 0)");
			else
				builder.print("Arrays.hashCode(" + var + ")");
		}
	}

	protected void emitNotEqualsExpression(JavaFileBuilder builder, String leftVar, String rightVar, TypeMirror type, boolean canBeNull) {
		TypeKind kind = type.getKind();
		if (kind.isPrimitive()) {
			builder.print(leftVar + " != " + rightVar);
		} else if (kind == TypeKind.DECLARED) {
			if (canBeNull) {
				// When the left value is null, the two differ only if the right value is non-null.
				builder.print(leftVar + " != null ? !" + leftVar + ".equals(" + rightVar + ") : " + rightVar + " != null");
			} else {
				builder.print("!" + leftVar + ".equals(" + rightVar + ")");
			}
		} else if (kind == TypeKind.ARRAY) {
			builder.addImport(getDeclaredType(Arrays.class));
			// No null branch is needed, since Arrays.equals treats two null arrays as equal and a
			// null and a non-null array as unequal.
			builder.print("!Arrays.equals(" + leftVar + ", " + rightVar + ")");
		}
	}
}
