package com.meldavex.rx.xprotocol.apt.emitter;

import com.meldavex.rx.xprotocol.apt.builder.VariableMap;
import com.meldavex.rx.xprotocol.apt.element.ProtocolElement;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.lang.model.type.DeclaredType;

import org.jetbrains.annotations.Nullable;

/**
 * An expression to be emitted into generated code, with {@code that.} references resolved.
 */
public class Expression {
  private final String expression;
  private final List<DeclaredType> types;

  public Expression(String expression) {
    this(expression, Collections.<DeclaredType>emptyList());
  }

  public Expression(String expression, DeclaredType... types) {
    // A null varargs array yields no types rather than failing.
    this(expression, types != null ? Arrays.asList(types) : Collections.<DeclaredType>emptyList());
  }

  public Expression(String expression, List<DeclaredType> types) {
    this.expression = expression;
    // This is an unmodifiable view, not a copy, so later changes to the caller's list show
    // through.
    this.types = Collections.unmodifiableList(types);
  }

  /**
   * Returns the types referenced in the generated code.
   */
  public List<DeclaredType> getTypes() {
    return types;
  }

  /**
   * Indicates whether the length is referenced in the expression.
   */
  public boolean isLengthReferenced() {
    return ProtocolElement.isLengthReferenced(expression);
  }

  public String getExpression(VariableMap map) {
    return getExpression(map, "");
  }

  public String getExpression(String context) {
    return getExpression(null, context);
  }

  private String getExpression(@Nullable VariableMap map, String context) {
    StringBuilder output = new StringBuilder();

    // Letters, digits and underscores form the name, so "that.a1" rewrites "a1" as a whole.
    // With context "obj." and no map, "that.len * 4" becomes "obj.len * 4".
    Pattern pattern = Pattern.compile("that\\.([a-zA-Z_][a-zA-Z0-9_]*)");
    Matcher matcher = pattern.matcher(expression);
    int start = 0;
    while (matcher.find()) {
      output.append(expression.substring(start, matcher.start()));

      String varName = matcher.group(1);
      output.append(context);

      if (map != null) {
        String translatedVarName = map.getVariableName(varName);
        output.append(translatedVarName);
      } else {
        output.append(varName);
      }

      start = matcher.end();
    }

    // Appends the text after the last match, or the whole expression when nothing matched.
    output.append(expression.substring(start));

    return output.toString();
  }
}
