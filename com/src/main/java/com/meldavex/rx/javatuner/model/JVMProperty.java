package com.meldavex.rx.javatuner.model;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.javatuner.environment.jvmarg.JVMArgument;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The {@code JVMProperty} class extends the {@code Property} class by storing
 * additional naming context specific to command-line JVM parameters.
 *
 * @param <ObservableType> The type of the {@code ObservableBean} that contains the {@code JVMProperty}.
 * @param <Type> The type of {@code JVMArgument} held by the {@code JVMProperty}
 */
public class JVMProperty<ObservableType extends ObservableBean, Type extends JVMArgument> extends Property<ObservableType, Type> {
   /**
    * A static registry shared by every bean type. It only grows, is not synchronized, and keeps
    * duplicates if get is called twice with the same arguments.
    */
   private static final List<JVMProperty<? extends ObservableBean, ? extends JVMArgument>> registeredBeans = new ArrayList<>();

   /**
    * Creates a new {@code JVMProperty} for the given property type and observable type
    * and adds it to the list of registered properties.
    *
    * @param observableType The type of {@code ObservableBean} that will use the {@code JVMProperty}.
    * @param type The type of {@code JVMArgument} that will be held by the {@code JVMProperty}.
    * @param argPrefix The preceding text for the textual argument.
    * @param argSuffix The trailing text for the textual argument. 
    * @param name The name of the {@code JVMProperty}, which may be {@code null}.
    * @param <ObservableType> The type of the {@code ObservableBean} that contains the {@code JVMProperty}.
    * @param <Type> The type of {@code JVMArgument} held by the {@code JVMProperty}
    * @return The newly registered {@code JVMProperty}.
    */
   public static <ObservableType extends ObservableBean, Type extends JVMArgument> JVMProperty<ObservableType, Type> get(
         Class<ObservableType> observableType, Class<? super Type> type, String argPrefix, String argSuffix, String name) {
      // Each call creates and registers a new property. Call it once per property, normally from a
      // static field initializer.
      JVMProperty<ObservableType, Type> result = new JVMProperty<>(observableType, (Class) type, argPrefix, argSuffix, name);
      registeredBeans.add(result);
      return result;
   }

   /**
    * Gets the list of {@code JVMProperty}s that have been registered for a given {@code ObservableBean}.
    * The resulting list is filtered on the given observableClass type.
    * @param observableClass The typename of the {@code ObservableBean} for which the {@code JVMProperty}s are needed.
    * @param <ObservableType> The type of the {@code ObservableBean} for which the {@code JVMProperty}s are needed.
    * @param <Type> The type of {@code JVMArgument} held by the {@code JVMProperty}s to be returned.
    * @return A List of JVMProperties.
    */
   public static <ObservableType extends ObservableBean, Type extends JVMArgument> List<JVMProperty<ObservableType, Type>> getRegisteredBeans(
         Class<ObservableType> observableClass) {
      // Results keep registration order. Matching uses class identity, so properties registered
      // for a superclass or subclass of observableClass are not returned.
      List<JVMProperty<ObservableType , Type>> result = new ArrayList<>();

      for (JVMProperty<? extends ObservableBean, ? extends JVMArgument> property : registeredBeans) {
         if (property.getObservableType() == observableClass) {
            // This cast is unchecked because the argument type is never compared. The caller must
            // ask for the Type the properties were created with, or a ClassCastException appears
            // later where a value is used.
            result.add((JVMProperty<ObservableType, Type>) property);
         }
      }

      return result;
   }

   @NotNull private final String argPrefix;
   @NotNull private final String argSuffix;

   /**
    * Constructs a {@code JVMProperty}.
    *
    * @param observableType The type of {@code ObservableBean} that will use the {@code JVMProperty}.
    * @param type The type of {@code JVMArgument} that will be held by the {@code JVMProperty}.
    * @param argPrefix The preceding text for the textual argument.
    * @param argSuffix The trailing text for the textual argument.
    * @param name The name of the {@code JVMProperty}, which may be {@code null}.
    */
   private JVMProperty(Class<ObservableType> observableType, Class<Type> type, @NotNull String argPrefix, @NotNull String argSuffix, String name) {
      super(observableType, type, name);
      this.argPrefix = argPrefix;
      this.argSuffix = argSuffix;
   }

   /**
    * Returns the constant portion of the textual representation of this argument that precedes the value.
    * @return The constant portion of the argument preceding the value.
    */
   @NotNull
   public final String getArgPrefix() {
      return argPrefix;
   }

   /**
    * Returns the constant portion of the textual representation of this argument that trails the value.
    * @return The constant portion of the argument following the value.
    */
   @NotNull
   public final String getArgSuffix() {
      return argSuffix;
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public boolean equals(Object o) {
      if (this == o)  return true;

      // getClass rather than instanceof, so a subclass instance never equals a plain JVMProperty.
      if (o == null || getClass() != o.getClass())  return false;

      if (! super.equals(o))   return false;

      JVMProperty that = (JVMProperty) o;
      // Both affixes are assumed non-null. A null passed to the constructor causes a
      // NullPointerException here and in hashCode.
      return argPrefix.equals(that.argPrefix) && argSuffix.equals(that.argSuffix);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int hashCode() {
      int result = super.hashCode();

      // Folds in the same fields equals compares, keeping hashCode consistent with equals.
      result = 31 * result + argPrefix.hashCode();
      result = 31 * result + argSuffix.hashCode();

      return result;
   }
}
