/*
 * Builds one generated Java source file in memory and writes it through the annotation processing
 * Filer. Callers emit the body with the print methods and the begin/end calls for classes, methods
 * and blocks, and must close these in reverse order because the block stack and the indent move
 * together. Types printed by simple name in signatures are recorded for import. write then puts a
 * package line and sorted imports in front of the buffered body. Each open block also holds its
 * declared variable names, which addVariable checks for clashes across all enclosing blocks.
 */
package com.meldavex.rx.xprotocol.apt.builder;

import com.meldavex.rx.xprotocol.apt.Environment;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.tools.JavaFileObject;

import org.jetbrains.annotations.Nullable;

public class JavaFileBuilder implements VariableMap {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final int INDENT_INCREMENT = 4;

    public static final List<Modifier> PUBLIC = Arrays.asList(Modifier.PUBLIC);
    public static final List<Modifier> PUBLIC_FINAL = Arrays.asList(Modifier.PUBLIC, Modifier.FINAL);
    public static final List<Modifier> PUBLIC_STATIC = Arrays.asList(Modifier.PUBLIC, Modifier.STATIC);
    public static final List<Modifier> PUBLIC_STATIC_FINAL = Arrays.asList(Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL);
    public static final List<Modifier> PRIVATE_SYNCHRONIZED = Arrays.asList(Modifier.PRIVATE, Modifier.SYNCHRONIZED);

    private final String qualifiedClassName;
    private final StringBuilder content = new StringBuilder();
    /**
     * One entry per addImport call; TypeData has no equals or hashCode, so repeats stay here and
     * are merged only by the TreeSet in write.
     */
    private final Set<TypeData> types = new HashSet<TypeData>();
    /**
     * Open blocks, innermost on top; each is also a variable scope, and iterating the Stack goes
     * from outermost to innermost.
     */
    private final Stack<Block> blocks = new Stack<Block>();

    private int currentIndent;

    private static class TypeData {
        private final TypeElement typeElement;
        private final boolean staticImport;

        private TypeData(TypeElement typeElement, boolean staticImport) {
            this.typeElement = typeElement;
            this.staticImport = staticImport;
        }
    }

    public JavaFileBuilder(CharSequence qualifiedClassName) {
        this.qualifiedClassName = qualifiedClassName.toString();
    }

    public String getQualifiedClassName() {
        return qualifiedClassName;
    }

    public void print(CharSequence value) {
        content.append(value);
    }

    public void println() {
        content.append(LINE_SEPARATOR);
    }

    public void println(CharSequence value) {
        content.append(value);
        content.append(LINE_SEPARATOR);
    }

    /**
     * An empty list prints nothing; [PUBLIC, FINAL] with " " prints "public final", since
     * Modifier's toString is the lowercase keyword.
     */
    public void printList(List list, CharSequence separator) {
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                print(separator);
            }
            print(list.get(i).toString());
        }
    }

    public void iprint() {
        indent(currentIndent);
    }

    public void iprint(CharSequence value) {
        indent(currentIndent);
        print(value);
    }

    public void iprintln(CharSequence value) {
        indent(currentIndent);
        println(value);
    }

    public void incrementIndent() {
        currentIndent += INDENT_INCREMENT;
    }

    public void decrementIndent() {
        currentIndent -= INDENT_INCREMENT;
    }

    public void beginBlock() {
        beginBlock(null);
    }

    public void beginBlock(@Nullable CharSequence name) {
        iprintln("{");
        incrementIndent();
        blocks.push(new Block(name == null ? "<none>" : name.toString()));
    }

    public void endBlock() {
        endBlock(false);
    }

    /**
     * Pops and decrements before printing so the closing brace lines up with its opening one; with
     * no open block Stack.pop throws EmptyStackException.
     */
    public void endBlock(boolean semiColon) {
        blocks.pop();
        decrementIndent();
        if (semiColon) {
            iprintln("};");
        } else {
            iprintln("}");
        }
    }

    private void indent(int indent) {
        while (indent-- > 0) {
            content.append(' ');
        }
    }

    public void addImports(List<? extends TypeMirror> typeList) {
        for (TypeMirror type : typeList) {
            addImport(type);
        }
    }

    public void addImport(TypeMirror type) {
        addImport(type, false);
    }

    /**
     * Only declared and array types add entries, recursing into type arguments and component
     * types, so List<Map<String, Foo[]>> records List, Map, String and Foo; primitives, type
     * variables and wildcards add nothing. The static flag covers only the outer type.
     */
    public void addImport(TypeMirror type, boolean staticImport) {
        if (type.getKind() == TypeKind.DECLARED) {
            DeclaredType declaredType = (DeclaredType) type;
            types.add(new TypeData((TypeElement) declaredType.asElement(), staticImport));
            for (TypeMirror typeArg : declaredType.getTypeArguments()) {
                addImport(typeArg);
            }
        } else if (type.getKind() == TypeKind.ARRAY) {
            ArrayType arrayType = (ArrayType) type;
            addImport(arrayType.getComponentType());
        }
    }

    /**
     * Prints a header such as "public final class Foo extends Bar implements A, B", recording the
     * supertypes for import, then opens a block named simpleName with its brace on the next line;
     * null or empty modifiers start the header at "class".
     */
    public void beginClass(@Nullable List<Modifier> modifiers, CharSequence simpleName, @Nullable TypeMirror extendsType, @Nullable List<TypeMirror> implementTypes) {
        iprint();
        if (modifiers != null) {
            printList(modifiers, " ");
        }
        if (modifiers != null && modifiers.size() > 0) {
            print(" ");
        }
        print("class ");
        print(simpleName);
        if (extendsType != null) {
            addImport(extendsType);
            print(" extends ");
            print(Environment.getSimpleTypeName(extendsType));
        }
        if (implementTypes != null && implementTypes.size() > 0) {
            print(" implements ");
            List<CharSequence> interfaces = new ArrayList<CharSequence>(implementTypes.size());
            for (TypeMirror type : implementTypes) {
                addImport(type);
                interfaces.add(Environment.getSimpleTypeName(type));
            }
            printList(interfaces, ", ");
        }
        print(LINE_SEPARATOR);
        beginBlock(simpleName);
    }

    public void endClass() {
        endBlock();
    }

    public void beginConstructor(List<Modifier> modifiers, List<Parameter> parameters) {
        // getBlockName joins all open block names, e.g. "Outer.Inner" in a nested class, so only
        // the part after the last dot, "Inner", is kept.
        String className = getBlockName();
        int index = className.lastIndexOf('.');
        if (index != -1) {
            className = className.substring(index + 1);
        }

        // The cast picks the CharSequence overload; a bare null would also match the TypeMirror
        // overload and fail to compile.
        beginMethod(modifiers, (CharSequence) null, className, parameters);
    }

    public void endConstructor() {
        endMethod();
    }

    public void beginMethod(List<Modifier> modifiers, @Nullable TypeMirror returnType, CharSequence name, @Nullable List<Parameter> parameters) {
        CharSequence returnTypeName = null;
        if (returnType != null) {
            addImport(returnType);
            returnTypeName = Environment.getSimpleTypeName(returnType);
        }

        beginMethod(modifiers, returnTypeName, name, parameters);
    }

    public void beginMethod(List<Modifier> modifiers, CharSequence returnType, CharSequence name, @Nullable List<Parameter> parameters) {
        beginMethod(modifiers, returnType, name, parameters, null);
    }

    /**
     * Spacing: [public, static] with "void" and "run" gives "public static void run()", [public]
     * with null gives "public Foo(...)", and null for both gives just the name.
     */
    public void beginMethod(@Nullable List<Modifier> modifiers, @Nullable CharSequence returnType, CharSequence name, @Nullable List<Parameter> parameters, @Nullable List<DeclaredType> exceptions) {
        iprint();
        if (modifiers != null) {
            printList(modifiers, " ");
        }
        if (returnType != null) {
            if (modifiers != null && modifiers.size() > 0) {
                print(" ");
            }
            print(returnType);
        }
        if ((modifiers != null && modifiers.size() > 0) || returnType != null) {
            print(" ");
        }
        print(name);
        if (parameters != null && parameters.size() > 0) {
            print("(");
            List<CharSequence> parameterList = new ArrayList<CharSequence>(parameters.size());
            for (Parameter parameter : parameters) {
                addImport(parameter.type);
                // Imported too so the simple "@Name" prefix from getNullablePrefix resolves in the
                // generated file.
                if (parameter.nullableType != null) {
                    addImport(parameter.nullableType);
                }
                parameterList.add(parameter.getNullablePrefix() + Environment.getSimpleTypeName(parameter.type) + " " + parameter.name);
            }
            printList(parameterList, ", ");
            print(")");
        } else {
            print("()");
        }

        if (exceptions != null && exceptions.size() > 0) {
            print(" throws ");
            List<CharSequence> exceptionList = new ArrayList<CharSequence>(exceptions.size());
            for (DeclaredType exception : exceptions) {
                addImport(exception);
                exceptionList.add(Environment.getSimpleTypeName(exception));
            }
            printList(exceptionList, ", ");
        }

        print(LINE_SEPARATOR);
        beginBlock(name);
        // Registered after beginBlock so they belong to the method's block; without renaming, a
        // parameter whose name is already declared in any open block, such as a class-level
        // variable, throws IllegalArgumentException.
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                addVariable(parameter.name.toString(), 0, false);
            }
        }
    }

    public void endMethod() {
        endBlock();
    }

    public String addVariable(CharSequence suggestedName, boolean makeNameUnique) {
        return addVariable(suggestedName.toString(), 0, makeNameUnique);
    }

    /**
     * Matches against the suggested names (map values) and returns the actual name (key); null
     * means no open block recorded that suggested name.
     */
    @Override
    @Nullable
    public String getVariableName(String suggestedName) {
        // Innermost block first, so the closest declaration wins
        for (int i = blocks.size() -1; i >= 0; i--) {
            Block block = blocks.get(i);
            for (Map.Entry<String,String> entry : block.variables.entrySet()) {
                if (entry.getValue().equals(suggestedName)) {
                    return entry.getKey();
                }
            }
        }

        return null;
    }

    /**
     * Records into the innermost block with no clash check; with no open block Stack.peek throws
     * EmptyStackException.
     */
    public void addVariable(String suggestedName, String actualName) {
        blocks.peek().variables.put(actualName, suggestedName);
    }

    /**
     * Index 0 tests the bare name and higher indexes append the number, so with "value" and
     * "value1" taken the calls try "value", "value1" and record "value2"; each clash recurses and
     * rescans every block. Without makeNameUnique the first clash throws, naming the current block
     * path and the outermost block declaring the name.
     */
    private String addVariable(String base, int index, boolean makeNameUnique) throws IllegalArgumentException {
        String testName = index > 0 ? base + Integer.toString(index) : base;

        for (Block block : blocks) {
            for (String variable : block.variables.keySet()) {
                if (testName.equals(variable)) {
                    if (makeNameUnique) {
                        index++;
                        return addVariable(base, index, true);
                    }

                    throw new IllegalArgumentException("Variable name " + getBlockName() + "." + base + " clashes with existing variable " + getVariableBlockName(base) + "." + base);
                }
            }
        }
        addVariable(base, testName);
        return testName;
    }

    public void write(ProcessingEnvironment environment) throws IOException {
        // The Filer rejects a second createSourceFile for the same name in one run, so write can
        // succeed only once per name.
        JavaFileObject file = environment.getFiler().createSourceFile(qualifiedClassName);
        try (Writer writer = file.openWriter()) {
            String packageName;
            // The package is everything before the last dot, so "com.example.Foo" gives
            // "com.example"; a dotless name gets no package line.
            if (qualifiedClassName.contains(".")) {
                packageName = qualifiedClassName.substring(0, qualifiedClassName.lastIndexOf('.'));
                writer.append("package ");
                writer.append(packageName);
                writer.append(";");
                writer.append(LINE_SEPARATOR);
            } else {
                packageName = "";
            }

            // Sorted and deduplicated, so each import line appears once whatever the types set
            // repeats.
            Set<String> typeImports = new TreeSet<String>();
            for (TypeData typeData : types) {
                TypeElement type = typeData.typeElement;
                // getPackageOf on the enclosing element still resolves the package for nested
                // types; java.lang types and types in the file's own package need no import.
                PackageElement pkg = environment.getElementUtils().getPackageOf(type.getEnclosingElement());
                if (!pkg.getQualifiedName().contentEquals("java.lang") && !pkg.getQualifiedName().contentEquals(packageName)) {
                    // Only an enum recorded with the static flag becomes a wildcard static import,
                    // e.g. "static com.example.Color.*"; any other static request falls back to a
                    // plain import.
                    if (type.getKind() == ElementKind.ENUM && typeData.staticImport) {
                        typeImports.add("static " + type.getQualifiedName() + ".*");
                    } else {
                        typeImports.add(type.getQualifiedName().toString());
                    }
                }
            }

            // A blank line goes between package and imports only when both exist, and one before
            // the body when either exists.
            if (!typeImports.isEmpty()) {
                if (!packageName.isEmpty()) {
                    writer.append(LINE_SEPARATOR);
                }
                for (String typeImport : typeImports) {
                    writer.append("import ");
                    writer.append(typeImport);
                    writer.append(";");
                    writer.append(LINE_SEPARATOR);
                }
            }

            if (!packageName.isEmpty() || !typeImports.isEmpty()) {
                writer.append(LINE_SEPARATOR);
            }

            writer.append(content);
        }
    }

    /**
     * Joins open block names from the outermost, e.g. "Foo.run" inside method run of class Foo.
     */
    private String getBlockName() {
        StringBuilder builder = new StringBuilder();
        for (Block block : blocks) {
            if (block.name != null) {
                if (builder.length() > 0) {
                    builder.append('.');
                }
                builder.append(block.name);
            }
        }

        return builder.toString();
    }

    /**
     * Returns the dotted block path up to the outermost block declaring the name, or null if no
     * open block does.
     */
    @Nullable
    private CharSequence getVariableBlockName(String name) {
        StringBuilder builder = new StringBuilder();
        for (Block block : blocks) {
            if (builder.length() > 0) {
                builder.append('.');
            }

            if (block.name != null) {
                builder.append(block.name);
            } else {
                builder.append("<anonymous>");
            }

            if (block.variables.keySet().contains(name)) {
                return builder;
            }
        }

        return null;
    }

    private static class Block {
        private final CharSequence name;
        // actual variable name -> suggested name
        private final Map<String, String> variables = new HashMap<String, String>();

        private Block(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(name);
            builder.append(LINE_SEPARATOR);
            for (CharSequence variable : variables.keySet()) {
                builder.append("    ");
                builder.append(variable);
                builder.append(LINE_SEPARATOR);
            }

            return builder.toString();
        }
    }
}
