package com.meldavex.rx.bind.presentation.value;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.Property;

/**
 * A Value containing an ObservableBean.
 *
 * @param <Type> The bean type.
 *
 */
@SuppressWarnings("unused")
public interface Bean<Type extends ObservableBean>
    extends Value<Type>
   {

    /**
     * Get a property.
     *
     * @param property The property.
     * @param <PropertyType> The property type.
     * @return The property.
     */
    <PropertyType> Value<PropertyType> getProperty(Property<? super Type, PropertyType> property);

    /**
     * Get a property.
     *
     * @param property1 The first level property.
     * @param property The second level property.
     * @param <PropertyType> The property type.
     * @return The property.
     */
    <Type1 extends ObservableBean, PropertyType> Value<PropertyType> getProperty(
            Property<? super Type, Type1> property1, Property<? super Type1, PropertyType> property);

    /**
     * Get a property.
     *
     * @param property1 The first level property.
     * @param property2 The second level property.
     * @param property3 The third level property.
     * @param <PropertyType> The property type.
     * @return The property.
     */
    <Type1 extends ObservableBean, Type2 extends ObservableBean, PropertyType> Value<PropertyType> getProperty(
            Property<? super Type, Type1> property1, Property<? super Type1, Type2> property2,
            Property<? super Type2, PropertyType> property3);

    /**
     * Get a property.
     *
     * @param property1 The first level property.
     * @param property2 The second level property.
     * @param property3 The third level property.
     * @param property4 The fourth level property.
     * @param <PropertyType> The property type.
     * @return The property.
     */
    <Type1 extends ObservableBean, Type2 extends ObservableBean, Type3 extends ObservableBean, PropertyType> Value<PropertyType> getProperty(
            Property<? super Type, Type1> property1, Property<? super Type1, Type2> property2,
            Property<? super Type2, Type3> property3, Property<? super Type3, PropertyType> property4);

    /**
     * Get a property by path. Note that these properties are not type safe.
     *
     * @param type The property type
     * @param name The property name or path.
     * @param <PropertyType> The property type
     * @return The property.
     */
    <PropertyType> Value<PropertyType> getProperty(Class<PropertyType> type, Property... name);

    /**
     * Get a mutable property. A mutable property is a property that supports calling setValue().
     *
     * @param property The property.
     * @param <PropertyType> The property type
     * @return The property
     */
    <PropertyType> MutableValue<PropertyType> getMutableProperty(Property<? super Type, PropertyType> property);

    /**
     * Get a mutable property. A mutable property is a property that supports calling setValue().
     *
     * @param property1 The first level property.
     * @param property The second level property.
     * @param <PropertyType> The property type
     * @return The property
     */
    <Type1 extends ObservableBean, PropertyType> MutableValue<PropertyType> getMutableProperty(
            Property<? super Type, Type1> property1, Property<? super Type1, PropertyType> property);

    /**
     * Get a mutable property. A mutable property is a property that supports calling setValue()
     *
     * @param property1 The first level property.
     * @param property2 The second level property.
     * @param property3 The third level property.
     * @param <PropertyType> The property type
     * @return The property
     */
    <Type1 extends ObservableBean, Type2 extends ObservableBean, PropertyType> MutableValue<PropertyType> getMutableProperty(
            Property<? super Type, Type1> property1, Property<? super Type1, Type2> property2,
            Property<? super Type2, PropertyType> property3);

    /**
     * Get a mutable property. A mutable property is a property that supports calling setValue().
     *
     * @param type The property type
     * @param name The property name or path.
     * @param <PropertyType> The property type
     * @return The property
     */
    <PropertyType> MutableValue<PropertyType> getMutableProperty(Class<PropertyType> type, Property... name);

    /**
     * Get the password property. A password value must not be logged or otherwise displayed; it is
     * a restricted-use property.
     *
     * @param property The property
     * @return The property
     */
    PasswordValue getPasswordProperty(Property<? super Type, CharSequence> property);

    /**
     * Get a bean property
     *
     * @param property The property
     * @param <PropertyType> The property type
     * @return The property
     */
    <PropertyType extends ObservableBean> Bean<PropertyType> getBeanProperty(Property<? super Type,
            PropertyType> property);

    /**
     * Get a bean property
     *
     * @param property1 The first level property
     * @param property The second level property
     * @param <PropertyType> The property type
     * @return The property
     */
    <Type1 extends ObservableBean, PropertyType extends ObservableBean> Bean<PropertyType> getBeanProperty(
            Property<? super Type, Type1> property1, Property<? super Type1, PropertyType> property);

    /**
     * Get a bean property
     *
     * @param property1 The first level property
     * @param property2 The second level property
     * @param property3 The third level property
     * @param <PropertyType> The property type
     * @return The property
     */
    <Type1 extends ObservableBean, Type2 extends ObservableBean, PropertyType extends ObservableBean> Bean<PropertyType> getBeanProperty(
            Property<? super Type, Type1> property1, Property<? super Type1, Type2> property2,
            Property<? super Type2, PropertyType> property3);

    /**
     * Get a bean property by path. Note that these properties are not type safe.
     *
     * @param type The property type
     * @param name The property name or path.
     * @param <PropertyType> The property type
     * @return The property.
     */
    <PropertyType extends ObservableBean> Bean<PropertyType> getBeanProperty(Class<PropertyType> type, Property... name);

    /**
     * Get a mutable bean property. A mutable bean property is a property that supports calling setValue().
     *
     * @param property The property
     * @param <PropertyType> The property type
     * @return The property
     */
    @SuppressWarnings("SameParameterValue")
    <PropertyType extends ObservableBean> MutableBean<PropertyType> getMutableBeanProperty(
            Property<? super Type, PropertyType> property);

    /**
     * Get a mutable bean property. A mutable bean property is a property that supports calling setValue().
     *
     *
     * @param type The property type
     * @param name The property name or path.
     * @param <PropertyType> The property type
     * @return The property.
     */
    <PropertyType extends ObservableBean> MutableBean<PropertyType> getMutableBeanProperty(Class<PropertyType> type,
            Property... name);

    }
