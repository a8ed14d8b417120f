/*
 * Describes a method by its name and the ordered names of its parameter types, so that it can be
 * written to a stream, read back and resolved against a class by reflection. On the wire the name
 * comes first as modified UTF-8, then a one-byte parameter count, then each type name encoded the
 * same way; read and write must keep this order. Equality and hashing use both the name and the
 * signature, so overloads stay distinct.
 */
package com.meldavex.rx.rmi2;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MethodNameDescriptor implements MethodDescriptor {
    @NotNull private final String name;
    private final String[] signature;

    public static MethodNameDescriptor read(DataInput in) throws IOException {
        String name = in.readUTF();
        // The count is a single byte, matching the writeByte call in write.
        int count = in.readByte();
        String[] signature = new String[count];
        for (int i = 0; i < count; i++) {
            signature[i] = in.readUTF();
        }
        return new MethodNameDescriptor(name, signature);
    }

    static String[] getMethodSignature(Class[] methodTypes) {
        String[] signature = new String[methodTypes.length];
        for (int i = 0; i < methodTypes.length; i++) {
            signature[i] = methodTypes[i].getName();
        }
        return signature;
    }

    static Class[] getMethodTypes(String[] methodSignature) throws ClassNotFoundException {
        Class[] types = new Class[methodSignature.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = getType(methodSignature[i]);
        }
        return types;
    }

    /**
     * Primitive names are mapped by hand because Class.forName does not resolve them; every other
     * name, including array forms such as [I, goes to Class.forName.
     */
    static Class getType(String type) throws ClassNotFoundException {
        if (type.equals("byte")) {
            return byte.class;
        } else if (type.equals("short")) {
            return short.class;
        } else if (type.equals("int")) {
            return int.class;
        } else if (type.equals("long")) {
            return long.class;
        } else if (type.equals("char")) {
            return char.class;
        } else if (type.equals("float")) {
            return float.class;
        } else if (type.equals("double")) {
            return double.class;
        } else if (type.equals("boolean")) {
            return boolean.class;
        } else if (type.equals("void")) {
            return void.class;
        } else {
            return Class.forName(type);
        }
    }

    MethodNameDescriptor(Method method) {
        this(method.getName(), getMethodSignature(method.getParameterTypes()));
    }

    MethodNameDescriptor(@NotNull String name, String[] signature) {
        this.name = name;
        this.signature = signature;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public Method getMethod(Class cls) throws NoSuchMethodException, ClassNotFoundException {
        // Class.getMethod finds only public methods, whether declared or inherited; a type name
        // that cannot be loaded raises ClassNotFoundException before the lookup runs.
        return cls.getMethod(name, MethodNameDescriptor.getMethodTypes(signature));
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(name);
        out.writeByte(signature.length);
        for (String aSignature : signature) {
            out.writeUTF(aSignature);
        }
    }

    @Override
    public String toString() {
        // Produces, for example, foo(int, java.lang.String) for a method foo taking an int and a
        // String.
        StringBuilder buffer = new StringBuilder(name);
        buffer.append('(');

        for (int i = 0; i < signature.length; i++) {
            if (i != 0) {
                buffer.append(", ");
            }

            buffer.append(signature[i]);
        }

        buffer.append(')');
        return buffer.toString();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final MethodNameDescriptor that = (MethodNameDescriptor)o;

        return name.equals(that.name) && Arrays.equals(signature, that.signature);
    }

    @Override
    public int hashCode() {
        // For name foo and an empty signature, the result is 31 times the hash of foo, plus
        // Arrays.hashCode of an empty array, which is 1.
        int result = name.hashCode();
        result = 31 * result + Arrays.hashCode(signature);
        return result;
    }
}
