package com.meldavex.rx.xprotocol.apt.field;

import java.lang.annotation.Annotation;

import org.jetbrains.annotations.Nullable;

/**
 * Provides access to a hierarchy of elements.
 */
public interface ElementStack {
  /**
   * Get the qualified name of the stack of elements.  This is a Java-style qualified name, e.g.:
   * foo.bar.baz
   *
   * @return The qualified name of elements.
   */
  String getQualifiedName();

  /**
   * Get the annotation of the current element, if it has one.
   *
   * @param annotationClass the class of the annotation to retrieve.
   * @param <A>             the annotation type to retrieve.
   * @return the annotation, or null if the current element does not have one.
   */
  @Nullable
  <A extends Annotation> A getElementAnnotation(Class<A> annotationClass);

  /**
   * Get the parent annotation of the current element, if it has one.
   *
   * @param annotationClass the class of the annotation to retrieve.
   * @param <A>             the annotation type to retrieve.
   * @return the annotation, or null if the current parent element does not exist or does not have
   * one.
   */
  @Nullable
  <A extends Annotation> A getParentAnnotation(Class<A> annotationClass);

  /**
   * Get the parent annotation of the current element, or if the parent doesn't have one, get
   * the current element's associated annotation.
   *
   * @param annotationClass the class of the annotation to retrieve.
   * @param <A>             the annotation type to retrieve.
   * @return the annotation, or null if neither the parent nor the current element have one.
   */
  <A extends Annotation> A getParentOrElementAnnotation(Class<A> annotationClass);

  /**
   * Get the specified annotation parameter (value), if the element has the specified annotation.
   *
   * @param annotationClass the annotation that we want to get a parameter value from.
   * @param annotationKey   the key (parameter name) that we want the parameter value for.
   * @param <A>             the annotation to retrieve.
   * @return the parameter value, if the parameter is present, and the specified annotation is present
   * on the current element.  Null otherwise.
   */
  @Nullable
  <A extends Annotation> Object getElementAnnotationValue(Class<A> annotationClass,
                                                          String annotationKey);
}
