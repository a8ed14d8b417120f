package com.meldavex.rx.migrate.reflection.rules;

import com.meldavex.rx.identifiable.definition.LastClientActionType;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.Rule;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Convert information about LastClientAction into a valid value.
 *
 * LastClientAction is complicated, because it involves two different bits of
 * information.
 */
public class LastClientActionMapRule<E extends LastClientActionMapRule>
        extends Rule<E> {
    /**
     * ResetSession is the result whenever neither flag below is exactly "1", because convert()
     * only ever overrides this default.
     */
    private LastClientActionType lastClientActionType = LastClientActionType.ResetSession;

    /**
     * Constructor.
     * @param map a map of strings to strings of values coming from reading the input file's section.
     * @param element  the session element of the Rx session we're migrating.
     * @throws IllegalArgumentException if either argument is null
     */
    public LastClientActionMapRule(@NotNull final Map<String, String> map,
                                   @NotNull final XSessionElement element) {
        super(map, element, "");
    }

    /**
     * @return the converted LastClientActionType object.
     */
    public LastClientActionType getLastClientActionType() {
        return lastClientActionType;
    }

    public void convert() {
        String terminateAtReset = map.get("TerminateAtReset");
        String doNotRecycle = map.get("DoNotRecycle");
        // TerminateAtReset is checked first, so when both flags are "1" the result is
        // StopSessionAndExit. Only the exact string "1" counts; values such as "0", "true" or " 1"
        // leave the default.
        if (terminateAtReset != null && terminateAtReset.equals("1")) {
            lastClientActionType = LastClientActionType.StopSessionAndExit;
        } else if (doNotRecycle != null && doNotRecycle.equals("1")) {
            lastClientActionType = LastClientActionType.DoNothing;
        }
    }

    public void validate() throws ValidationException {
        // Everything is OK.
    }

    protected void setProperty() throws AssignmentException {
        // The cast relies on element being the XSessionElement passed to the constructor.
        XSessionElement sessionElement = (XSessionElement) element;
        assert sessionElement != null;
        sessionElement.setLastClientAction(lastClientActionType);
    }
}
