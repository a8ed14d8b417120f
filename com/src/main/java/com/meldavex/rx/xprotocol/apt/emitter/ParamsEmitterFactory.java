/*
 * Builds a ParamsEmitter for a field whose PARAMS annotation lists initialiser expressions. The
 * struct is the field's type itself or, for a struct array, its component type. Each annotation
 * string becomes an Expression, kept in order. Any other type produces a compiler warning through
 * the processing environment's messager and a null result. A field without the annotation also
 * returns null.
 */
package com.meldavex.rx.xprotocol.apt.emitter;

import com.meldavex.rx.xprotocol.apt.type.Struct;
import com.meldavex.rx.xprotocol.apt.type.StructArray;
import com.meldavex.rx.xprotocol.apt.type.XType;
import com.meldavex.rx.xserver.clientconnector.annotations.PARAMS;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.VariableElement;
import javax.tools.Diagnostic;

import org.jetbrains.annotations.Nullable;

/**
 * Creates a {@link ParamsEmitter} from a field with {@code PARAMS} annotation. If the specified
 * field doesn't have {@code PARAMS} annotation, this method returns {@code null}.
 */
public final class ParamsEmitterFactory {
  private final ProcessingEnvironment environment;

  public ParamsEmitterFactory(ProcessingEnvironment environment) {
    this.environment = environment;
  }

  @Nullable
  public ParamsEmitter create(XType type, VariableElement element) {
    ParamsEmitter emitter = null;

    if (element.getAnnotation(PARAMS.class) != null) {
      PARAMS annotation = element.getAnnotation(PARAMS.class);

      Struct struct = null;
      if (type instanceof Struct) {
        struct = (Struct) type;
      } else if (type instanceof StructArray) {
        struct = ((StructArray) type).getComponentType();
      }

      if (struct != null) {
        List<Expression> expressions = new ArrayList<Expression>();
        // Order matters: ParamsEmitter pairs the i-th string with the i-th struct parameter and
        // throws if the counts differ.
        for (String expression : annotation.value()) {
          expressions.add(new Expression(expression));
        }
        emitter = new ParamsEmitter(struct, expressions);
      } else {
        environment.getMessager().printMessage(Diagnostic.Kind.WARNING,
            "PARAMS annotation on non-Object field: " + element);
      }
    }

    return emitter;
  }
}
