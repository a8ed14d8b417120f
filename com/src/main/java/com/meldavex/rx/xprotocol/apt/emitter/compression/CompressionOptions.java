package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.VariableMap;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;

/**
 * Compression options are subexpressions replaced at code generation time.
 *
 * Compression options are normal Java expressions stored as strings until the
 * code generation engine is ready to handle them.  Every occurrence of "cache"
 * is replaced with the name of the cache variable.
 */
class CompressionOptions {
    private final String options;

    CompressionOptions(String options) {
        this.options = options;
    }

    /**
     * Return the compression options to use in the generated code.
     *
     * "cache" is replaced with cacheVarName, which must be usable as a name in the
     * generated java code.
     *
     * @param variableMap Variable map used to resolve field names
     * @param cacheVarName Name of the cache variable in the generated code
     * @return Compression Options to use in generated code
     */
    public String getOptions(VariableMap variableMap, CharSequence cacheVarName) {
        // This is a regex replace, so every "cache" substring is replaced, even one inside a
        // longer identifier. The replacement text must contain no '$' or '\', which replaceAll
        // would treat as group references or escapes.
        String expandedOptions = options.replaceAll("cache", cacheVarName.toString());
        Expression optionExpression = new Expression(expandedOptions);
        return optionExpression.getExpression(variableMap);
    }

    /**
     * Same expansion, but field names resolve against the given scope string rather than a
     * variable map.
     */
    public String getOptions(CharSequence scope, CharSequence cacheVarName) {
        String expandedOptions = options.replaceAll("cache", cacheVarName.toString());
        Expression optionExpression = new Expression(expandedOptions);
        return optionExpression.getExpression(scope.toString());
    }

    public boolean isEmpty() {
        // Only the exact empty string counts as empty; whitespace-only options are still emitted.
        return options.equals("");
    }
}
