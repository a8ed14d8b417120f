package com.meldavex.rx.bind.model.bean;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;

import org.jetbrains.annotations.NotNull;

/**
 * Helper that specifies a property name and type together.  This class is meant to be used for delegates that work
 * with ConcreteValue to help them provide compile time protection for the types.
 */
public class Property<ObservableType extends ObservableBean, Type> {


    /**
     * Unchecked because type may be a supertype of Type; for example, passing List.class for Type
     * List<String> makes getType return the raw List class.
     */
    @SuppressWarnings("unchecked")
    public static <ObservableType extends ObservableBean, Type> Property<ObservableType, Type> get(Class<ObservableType> observableType, Class<? super Type> type, String name) {
        return new Property(observableType, type, name);
    }

    protected Property(@NotNull Class<ObservableType> observableType, @NotNull Class<Type> type, @NotNull String name) {
        this.observableType = observableType;
        this.type = type;
        this.name = name;
    }

    @NotNull
    public Class<ObservableType> getObservableType() {
        //noinspection ConstantConditions
        return observableType;
    }

    @NotNull
    public Class<Type> getType() {
        //noinspection ConstantConditions
        return type;
    }

    @NotNull
    public String getName() {
        //noinspection ConstantConditions
        return name;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Only name and type count; observableType is left out, so properties with the same name and
     * type on different bean classes are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Property that = (Property) obj;
        return name.equals(that.name) && type.equals(that.type);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals: 31 * type hash + name hash.
        int result = type.hashCode();
        result = 31 * result + name.hashCode();
        return result;
    }

    @OmitFromEqualsAndHashCode
    @NotNull
    private final Class<ObservableType> observableType;

    @NotNull
    private final Class<Type> type;
    @NotNull
    private final String name;
}
