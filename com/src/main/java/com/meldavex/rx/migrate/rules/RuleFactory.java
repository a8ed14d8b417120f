/*
 * Binds one string-keyed map and one target object once, then builds many kinds of rule objects
 * from them. Every rule built here reads from that map, and most also receive the element. Each
 * get method that uses new builds a fresh rule on every call, so rules share the map and element
 * but nothing else. Each execute method builds a rule and runs it at once; its ValidationException
 * reaches the caller and the rule instance is not kept. Overloads without an element property name
 * pass null in its place.
 */
package com.meldavex.rx.migrate.rules;

import com.meldavex.rx.migrate.hummingbird.IAppDBLocator;
import com.meldavex.rx.migrate.hummingbird.ISSHFileLocator;
import com.meldavex.rx.migrate.hummingbird.rules.HumCommandRule;
import com.meldavex.rx.migrate.hummingbird.rules.HumMethodMapRule;
import com.meldavex.rx.migrate.hummingbird.rules.HumSSHProfileRule;
import com.meldavex.rx.migrate.reflection.rules.MigratedFromRXFileNameRule;
import com.meldavex.rx.migrate.reflection.rules.RXMethodMapRule;
import com.meldavex.rx.migrate.reflection.rules.RXUserNameRule;
import com.meldavex.rx.migrate.reflection.rules.SessionMigratedFromRXFileNameRule;
import com.meldavex.rx.migrate.util.IConvertStringToFile;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RuleFactory {

    /**
     * Shared by reference with every rule built here; the factory only hands it on and never reads
     * or changes it itself.
     */
    @NotNull
    private final Map<String, String> map;
    /**
     * Passed to the rules that take an element; required-value, required-key and list-mapping
     * rules never see it.
     */
    @NotNull
    private final Object element;

    /**
     * Both references are stored as given, with no null checks; the annotations only state the
     * contract.
     */
    public RuleFactory(@NotNull Map<String, String> map, @NotNull Object element) {
        this.map = map;
        this.element = element;
    }

    public SimpleStringRule<SimpleStringRule> getSimpleStringRule(String keyName, String elementPropertyName) {
        return new SimpleStringRule<>(this.map, keyName, this.element, elementPropertyName);
    }

    /**
     * Same as the two-argument form, but with a null element property name.
     */
    public SimpleStringRule<SimpleStringRule> getSimpleStringRule(String keyName) {
        return new SimpleStringRule<>(this.map, keyName, this.element, null);
    }

    public DefaultStringRule<DefaultStringRule> getDefaultStringRule(String keyName, String elementPropertyName, String value) {
        return new DefaultStringRule<>(this.map, keyName, this.element, elementPropertyName, value);
    }

    /**
     * The rule is built, executed and then dropped, so no result is kept here beyond a thrown
     * ValidationException.
     */
    public void executeDefaultStringRule(String keyName, String elementPropertyName, String value) throws ValidationException {
        getDefaultStringRule(keyName, elementPropertyName, value).execute();
    }

    public DefaultStringRule<DefaultStringRule> getDefaultStringRule(String keyName, String value) {
        return new DefaultStringRule<>(this.map, keyName, this.element, null, value);
    }

    public RequiredStringRule<RequiredStringRule> getRequiredStringRule(String keyName, String elementPropertyName) {
        return new RequiredStringRule<>(this.map, keyName, this.element, elementPropertyName);
    }

    public void executeRequiredStringRule(String keyName, String elementPropertyName) throws ValidationException {
        getRequiredStringRule(keyName, elementPropertyName).execute();
    }

    public RequiredStringRule<RequiredStringRule> getRequiredStringRule(String keyName) {
        return new RequiredStringRule<>(this.map, keyName, this.element, null);
    }

    /**
     * Only the map, key and required value reach this rule, so it has no access to the element.
     */
    public RequiredValueRule<RequiredValueRule> getRequiredValueRule(String keyName, String requiredValue) {
        return new RequiredValueRule<>(this.map, keyName, requiredValue);
    }

    public void executeRequiredValueRule(String keyName, String requiredValue) throws ValidationException {
        getRequiredValueRule(keyName, requiredValue).execute();
    }

    /**
     * Like the required-value rule, this gets only the map and key.
     */
    public RequiredKeyRule<RequiredKeyRule> getRequiredKeyRule(String keyName) {
        return new RequiredKeyRule<>(this.map, keyName);
    }

    public void executeRequiredKeyRule(String keyName) throws ValidationException {
        getRequiredKeyRule(keyName).execute();
    }

    public EmptyStringRule<EmptyStringRule> getEmptyStringRule(String keyName, String elementPropertyName) {
        return new EmptyStringRule<>(this.map, keyName, this.element, elementPropertyName);
    }

    public void executeEmptyStringRule(String keyName, String elementPropertyName) throws ValidationException {
        getEmptyStringRule(keyName, elementPropertyName).execute();
    }

    /**
     * elementPropertyName may be null; defaultValue is passed through unchanged as an int.
     */
    public OptionalIntegerRule<OptionalIntegerRule> getOptionalIntegerRule(@NotNull String keyName, @Nullable String elementPropertyName, int defaultValue) {
        return new OptionalIntegerRule<>(this.map, keyName, this.element, elementPropertyName, defaultValue);
    }

    public void executeOptionalIntegerRule(@NotNull String keyName, @Nullable String elementPropertyName, int defaultValue) throws ValidationException {
        getOptionalIntegerRule(keyName, elementPropertyName, defaultValue).execute();
    }

    /**
     * Built through OptionalBooleanRule.create instead of a constructor; oppositeValueExpression
     * is passed on unchanged.
     */
    public OptionalBooleanRule<OptionalBooleanRule> getOptionalBooleanRule(@NotNull String keyName, @Nullable String elementPropertyName, boolean defaultValue, String oppositeValueExpression) {
        return OptionalBooleanRule.create(this.map, keyName, this.element, elementPropertyName, defaultValue, oppositeValueExpression);
    }

    public void executeOptionalBooleanRule(@NotNull String keyName, @Nullable String elementPropertyName, boolean defaultValue, String oppositeValueExpression) throws ValidationException {
        getOptionalBooleanRule(keyName, elementPropertyName, defaultValue, oppositeValueExpression).execute();
    }

    /**
     * bitMask and trueBitValue are passed on unchanged, together with the boolean default.
     */
    public OptionalBitFieldBooleanRule<OptionalBitFieldBooleanRule> getOptionalBitFieldBooleanRule(@NotNull String keyName, @Nullable String elementPropertyName, boolean defaultValue, int bitMask, int trueBitValue) {
        return new OptionalBitFieldBooleanRule<>(this.map, keyName, this.element, elementPropertyName, defaultValue, bitMask, trueBitValue);
    }

    public void executeOptionalBitFieldBooleanRule(@NotNull String keyName, @Nullable String elementPropertyName, boolean defaultValue, int bitMask, int trueBitValue) throws ValidationException {
        getOptionalBitFieldBooleanRule(keyName, elementPropertyName, defaultValue, bitMask, trueBitValue).execute();
    }

    /**
     * Only a key is accepted, so the element property name is always null for rules from this
     * method.
     */
    public ValidFilePathRule<ValidFilePathRule> getValidFilePathRule(String keyName) {
        return new ValidFilePathRule<>(this.map, keyName, this.element, null);
    }

    public void executeValidFilePathRule(String keyName) throws ValidationException {
        getValidFilePathRule(keyName).execute();
    }

    /**
     * No execute method exists for this rule, so callers run the returned rule themselves.
     */
    public MappedStringRule<MappedStringRule> getMappedStringRule(String key, String elementPropertyName, Map<String, String> translationMap) {
        return new MappedStringRule<>(this.map, key, this.element, elementPropertyName, translationMap);
    }

    /**
     * Built through HumMethodMapRule.create rather than a constructor.
     */
    public HumMethodMapRule<HumMethodMapRule> getHumMethodMapRule(String keyName, String elementPropertyName) {
        return HumMethodMapRule.create(this.map, keyName, this.element, elementPropertyName);
    }

    public HumCommandRule<HumCommandRule> getHumCommandRule(String keyName, String elementPropertyName, IAppDBLocator appDBLocator) {
        return new HumCommandRule<>(this.map, keyName, this.element, elementPropertyName, appDBLocator);
    }

    /**
     * Takes no key name; the string-to-file handler and SSH file locator go straight to the rule.
     */
    public HumSSHProfileRule<HumSSHProfileRule> getHumSSHProfileRule(String elementPropertyName, IConvertStringToFile handler, ISSHFileLocator sshFileLocator) {
        return new HumSSHProfileRule<>(this.map, this.element, elementPropertyName, handler, sshFileLocator);
    }

    /**
     * Takes neither key nor property name; only the map and element are supplied.
     */
    public MigratedFromRXFileNameRule<MigratedFromRXFileNameRule> getMigratedFromRXFileNameRule() {
        return new MigratedFromRXFileNameRule<>(this.map, this.element);
    }

    public SessionMigratedFromRXFileNameRule<SessionMigratedFromRXFileNameRule> getSessionMigratedFromRXFileNameRule() {
        return new SessionMigratedFromRXFileNameRule<>(this.map, this.element);
    }

    /**
     * Takes a property name but no key name.
     */
    public RXUserNameRule<RXUserNameRule> getRXUserNameRule(String elementPropertyName) {
        return new RXUserNameRule<>(this.map, this.element, elementPropertyName);
    }

    public RXMethodMapRule<RXMethodMapRule> getRXMethodMapRule(String keyName, String elementPropertyName) {
        return RXMethodMapRule.create(this.map, keyName, this.element, elementPropertyName);
    }

    /**
     * Builds and runs the list-mapping rule in one step without returning it; the raw List, Map
     * and Class arguments, resultingList included, are handed over unchanged, and the element is
     * not passed.
     */
    public void executeListMappingRule(@NotNull String valueSeparator, @NotNull String[] keys, @NotNull String[] defaultMapValue, @NotNull List defaultList, @NotNull Map nameToTypeMap, @NotNull Class typeToConstruct, @NotNull List resultingList) throws ValidationException {
        new ListMappingRule<>(this.map, valueSeparator, keys, defaultMapValue, defaultList, nameToTypeMap, typeToConstruct, resultingList).execute();
    }

}
