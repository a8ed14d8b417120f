/*
 * Carries a service id, a method descriptor and an argument array over the object stream. create
 * turns a reflective Method into a MethodDescriptor. The custom writeObject and readObject methods
 * send the id as an int, then the descriptor in its own format, then the arguments as one object,
 * and read them back in that order. The receiving side calls getMethod against the service's class
 * to find the method to invoke.
 */
package com.meldavex.rx.rmi2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A request to invoke a method of the service exported under an id. The method travels as its
 * {@link MethodDescriptor}, the argument values as serialized objects.
 */
class InvocationRequest implements InvocationMessage {
    private static final long serialVersionUID = 1L;

    private int serviceId;
    /**
     * Transient because default serialization would not carry the descriptor; writeObject and
     * readObject move it between the id and the arguments.
     */
    private transient @NotNull MethodDescriptor methodDescriptor;
    private @Nullable Object[] parameterValues;

    static InvocationRequest create(int serviceId, Method method, @Nullable Object[] args) {
        return new InvocationRequest(serviceId, MethodDescriptorFactory.create(method), args);
    }

    private InvocationRequest(int serviceId, @NotNull MethodDescriptor methodDescriptor, @Nullable Object[] parameterValues) {
        this.serviceId = serviceId;
        this.methodDescriptor = methodDescriptor;
        this.parameterValues = parameterValues;
    }

    public int getServiceId() {
        return serviceId;
    }

    /**
     * Resolves the requested method on the class of the service.
     */
    public Method getMethod(Class cls) throws NoSuchMethodException, ClassNotFoundException {
        return methodDescriptor.getMethod(cls);
    }

    @Nullable
    public Object[] getParameterValues() {
        return parameterValues;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(serviceId);
        // The descriptor's own write format is used here and must match what
        // MethodDescriptorFactory.create(in) reads.
        methodDescriptor.write(out);
        out.writeObject(parameterValues);
    }

    /**
     * Must read in exactly the order writeObject wrote; the fields are not final because this
     * method fills them after construction.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        serviceId = in.readInt();
        methodDescriptor = MethodDescriptorFactory.create(in);
        parameterValues = (Object[]) in.readObject();
    }

    @Override
    public String toString() {
        // A null argument array counts as zero parameters, and argument values are kept out of the
        // text.
        return getClass().getSimpleName() + "[serviceId=" + serviceId + "; method=" + methodDescriptor.getName()
            + "; parameterCount=" + (parameterValues == null ? 0 : parameterValues.length) + ']';
    }
}
