package com.meldavex.rx.xprotocol.apt;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

import org.jetbrains.annotations.Nullable;

/**
 * Utility class to wrap the {@link ProcessingEnvironment}.
 */
public abstract class Environment {
    protected final ProcessingEnvironment environment;

    public Environment(ProcessingEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Builds a source-style name without package qualifiers, recursing into type arguments and
     * array components. For example, Map<String, List<Integer>> gives "Map<String, List<Integer>>"
     * and String[][] gives "String[][]". Primitives, type variables, wildcards and other kinds use
     * toString() as is.
     */
    public static String getSimpleTypeName(TypeMirror type) {
        String simpleName;
        switch (type.getKind()) {
            case DECLARED:
                DeclaredType declaredType = (DeclaredType)type;
                StringBuilder builder = new StringBuilder();
                builder.append(declaredType.asElement().getSimpleName());

                List<? extends TypeMirror> typeArgs = declaredType.getTypeArguments();
                if (!typeArgs.isEmpty()) {
                    builder.append('<');
                    for (int i = 0; i < typeArgs.size(); i++) {
                        if (i > 0) {
                            builder.append(", ");
                        }
                        builder.append(getSimpleTypeName(typeArgs.get(i)));
                    }
                    builder.append('>');
                }
                simpleName = builder.toString();
                break;
            case ARRAY:
                ArrayType arrayType = (ArrayType)type;
                simpleName = getSimpleTypeName(arrayType.getComponentType()) + "[]";
                break;
            default:
                simpleName = type.toString();
                break;
        }
        return simpleName;
    }

    /**
     * Helper function to get the enum value by string at runtime.
     *
     * @param enumClassName The name of the enum class.
     * @param enumValue The value of the enum as a string.
     *
     * @return The enum value, as an enum object.
     */
    public static Enum getEnum(String enumClassName, String enumValue) {
        try {
            Class enumClass;

            // Class.forName resolves the name through this class's loader, so the enum class must
            // be on the processor's own classpath.
            enumClass = Class.forName(enumClassName);
            Method valueOfMethod = enumClass.getMethod("valueOf", String.class);
            // valueOf is static, hence the null receiver. An unknown constant name arrives as an
            // InvocationTargetException and is rethrown unchecked, like the other failures.
            return  (Enum) valueOfMethod.invoke(null, enumValue);
        } catch (ClassNotFoundException | NoSuchMethodException
                | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Get a primitive or void type mirror per the {@link TypeKind}
     *
     * @param kind The primitive or void {@link TypeKind} to get.
     *
     * @return The {@link TypeMirror} for the given <code>kind</code>.
     */
    public TypeMirror getTypeMirror(TypeKind kind) {
        // Only primitive kinds and VOID are accepted. VOID has no primitive form, so it comes from
        // getNoType. Any other kind, such as DECLARED or ARRAY, throws.
        if (kind.isPrimitive()) {
            return environment.getTypeUtils().getPrimitiveType(kind);
        } else if (kind == TypeKind.VOID) {
            return environment.getTypeUtils().getNoType(kind);
        }

        throw new IllegalArgumentException("Unsupported type: " + kind);
    }

    /**
     * Get a {@link DeclaredType} for a normal (non-primitive) class
     * literal.
     *
     * @param cls The class literal {@link Class} to look up.
     * @param typeArgs Any type arguments.
     *
     * @return The {@link DeclaredType} for the class literal.
     */
    public DeclaredType getDeclaredType(Class cls, TypeMirror... typeArgs) {
        // The class is looked up by name through the element utilities, so it must be visible to
        // the compilation being processed.
        TypeElement element = environment.getElementUtils().getTypeElement(cls.getName());
        return getDeclaredType(element, typeArgs);
    }

    /**
     * Get a {@link DeclaredType} for a class element.
     *
     * @param element The class {@link TypeElement} to get a declared type for.
     * @param typeArgs Any parameterized types.
     *
     * @return The {@link DeclaredType} for the given <code>element</code>.
     */
    public DeclaredType getDeclaredType(TypeElement element, TypeMirror... typeArgs) {
        // typeArgs must be empty or match the type's parameter count, as Types.getDeclaredType
        // requires.
        return environment.getTypeUtils().getDeclaredType(element, typeArgs);
    }

    /**
     * Wrapper for {@link javax.lang.model.util.Types#isAssignable(TypeMirror, TypeMirror)}.
     *
     * @param type1 The first type to compare.
     * @param type2 The second type to compare.
     *
     * @return See {@link javax.lang.model.util.Types#isAssignable(TypeMirror, TypeMirror)}
     */
    protected final boolean isAssignable(TypeMirror type1, TypeMirror type2) {
        return environment.getTypeUtils().isAssignable(type1, type2);
    }

    /**
     * Capitalizes the first letter in a string.
     *
     * @param name A string to capitalize.
     *
     * @return The capitalized string.
     */
    protected final CharSequence capitalize(String name) {
        return name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
    }

    /**
     * Returns a specific parameter value of a specific annotation class for the
     * annotated <code>type</code> class's annotation list. If the specified
     * parameter isn't defined in the annotation, null is returned.
     *
     * @param type The {@link TypeElement} that declares the annotations.
     * @param annotationClass The {@link Class} associated with an annotation.
     * @param annotationParameter The named parameter in the annotation.
     *
     * @return The value found, or null.
     */
    @Nullable
    protected Object getAnnotationValue(TypeElement type, Class annotationClass, String annotationParameter) {
        return getAnnotationValue(type.getAnnotationMirrors(), annotationClass, annotationParameter);
    }

    /**
     * Returns a specific parameter value of a specific annotation class for the
     * annotated list. If the specified parameter isn't defined in the annotation,
     * null is returned.
     *
     * @param annotationMirrors The {@link AnnotationMirror} list to check.
     * @param annotationClass The {@link Class} associated with an annotation.
     * @param annotationParameter The named parameter in the annotation.
     *
     * @return The value found, or null.
     */
    @Nullable
    protected Object getAnnotationValue(List<? extends AnnotationMirror> annotationMirrors,
                                        Class annotationClass, String annotationParameter) {
        TypeElement annotationType = environment.getElementUtils().getTypeElement(annotationClass.getName());
        AnnotationMirror annotationMirror = null;

        // Annotations are matched by the text of their qualified type names. There is no break, so
        // if several mirrors match, the last one wins.
        for (AnnotationMirror mirror : annotationMirrors) {
            String t1 = annotationType.toString();
            String t2 = mirror.getAnnotationType().asElement().toString();

            if (t1.equals(t2)) {
                annotationMirror = mirror;
            }
        }

        if (annotationMirror != null) {
            // getElementValues holds only explicitly written parameters, so a parameter left at
            // its default returns null here. The unwrapped value is returned: a TypeMirror for a
            // class literal, a VariableElement for an enum constant, a List of AnnotationValue for
            // an array.
            for (Map.Entry<? extends ExecutableElement, ? extends AnnotationValue> entry
                    : annotationMirror.getElementValues().entrySet()) {

                if (entry.getKey().getSimpleName().toString().equals(annotationParameter)) {
                    return entry.getValue().getValue();
                }
            }
        }
        return null;
    }
}
