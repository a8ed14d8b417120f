/*
 * Tracks the nesting of variable elements while they are processed. Callers push an element on
 * entry and pop it on exit. The last entry is the current element, and the entry below it is its
 * parent. Annotation lookups read only those two positions, and the qualified name covers the
 * whole path.
 */
package com.meldavex.rx.xprotocol.apt.field;

import com.meldavex.rx.xprotocol.apt.Environment;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.VariableElement;

import org.jetbrains.annotations.Nullable;

class ElementStackImpl extends Environment implements ElementStack {
  private final List<VariableElement> stack = new ArrayList<>();

  ElementStackImpl(ProcessingEnvironment env) {
    super(env);
  }

  @Override
  public String getQualifiedName() {
    final StringBuilder name = new StringBuilder();
    // The name starts with the simple type name of the type enclosing the bottom element, then
    // each element follows. For example, field a in class Foo, then b, gives Foo.a.b. An empty
    // stack gives "".
    if (!stack.isEmpty()) {
      name.append(getSimpleTypeName(stack.get(0).getEnclosingElement().asType()));
      for (VariableElement element : stack) {
        name.append('.');
        name.append(element.getSimpleName());
      }
    }
    return name.toString();
  }

  @Nullable
  @Override
  public <A extends Annotation> A getElementAnnotation(Class<A> annotationClass) {
    A annotation = null;

    // An empty stack means there is no current element, so the result is null.
    if (stack.size() > 0) {
      annotation = stack.get(stack.size() - 1).getAnnotation(annotationClass);
    }
    return annotation;
  }

  @Nullable
  @Override
  public <A extends Annotation> A getParentAnnotation(Class<A> annotationClass) {
    A annotation = null;

    // A parent exists only once two or more elements are pushed.
    if (stack.size() > 1) {
      annotation = stack.get(stack.size() - 2).getAnnotation(annotationClass);
    }
    return annotation;
  }

  @Nullable
  @Override
  public <A extends Annotation> A getParentOrElementAnnotation(Class<A> annotationClass) {
    // The parent's annotation takes precedence, and the current element's is used only when the
    // parent lacks one.
    A annotation = getParentAnnotation(annotationClass);
    if (annotation == null) {
      annotation = getElementAnnotation(annotationClass);
    }
    return annotation;
  }

  @Nullable
  @Override
  public <A extends Annotation> Object getElementAnnotationValue(Class<A> annotationClass,
                                                                 String annotationKey) {
    Object value = null;
    if (stack.size() > 0) {
      VariableElement element = stack.get(stack.size() - 1);
      // Reads the raw annotation value from the element's mirrors through the Environment helper,
      // so no annotation instance is needed.
      value = getAnnotationValue(element.getAnnotationMirrors(), annotationClass, annotationKey);
    }
    return value;
  }

  public void push(VariableElement element) {
    stack.add(element);
  }

  /**
   * Must be paired with push. Popping an empty stack makes ArrayList.remove throw
   * IndexOutOfBoundsException.
   */
  public void pop() {
    stack.remove(stack.size() - 1);
  }
}
