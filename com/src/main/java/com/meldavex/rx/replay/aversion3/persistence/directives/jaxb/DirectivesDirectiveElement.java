/*
 * Pairs one directive condition with one directive command in a form JAXB can write to and read
 * from XML. Each side is stored twice: as an enum tag naming its kind, and as a field for that
 * kind holding the object. The field for any other kind is left null. The public constructor
 * derives the tag and the field from the runtime class, and getCondition and getCommand reverse
 * this by switching on the tag, so a new kind needs a branch in both places.
 */
package com.meldavex.rx.replay.aversion3.persistence.directives.jaxb;

import com.meldavex.rx.replay.aversion2.model.directives.jaxb.CompareImageCommand;
import com.meldavex.rx.replay.aversion2.model.directives.jaxb.DirectiveCommandType;
import com.meldavex.rx.replay.aversion2.model.directives.jaxb.DirectiveConditionType;
import com.meldavex.rx.replay.aversion2.model.directives.jaxb.IDirectiveCommand;
import com.meldavex.rx.replay.aversion2.model.directives.jaxb.IDirectiveCondition;
import com.meldavex.rx.replay.aversion2.model.directives.jaxb.NoCondition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XmlType(name = DirectivesDirectiveElement.ELEMENT_NAME)
public class DirectivesDirectiveElement {
    public static final String ELEMENT_NAME = "directive";

    @XmlElement(required = true)
    private final DirectiveConditionType conditionType;

    @XmlElement(required = true)
    private final DirectiveCommandType commandType;

    /**
     * Holds the condition only when conditionType is NoCondition.
     */
    @XmlElement
    private final NoCondition noCondition;

    /**
     * Holds the command only when commandType is CompareImage.
     */
    @XmlElement
    private final CompareImageCommand compareImageCommand;

    private DirectivesDirectiveElement() {
        // Set intentionally illegal values (null), since we're only being instantiated by JAXB
        commandType = null;
        conditionType = null;
        noCondition = null;
        compareImageCommand = null;
    }

    /**
     * Each argument is classified by its runtime class, and the condition is checked before the
     * command; any class other than NoCondition or CompareImageCommand throws
     * IllegalArgumentException naming that class.
     */
    public DirectivesDirectiveElement(IDirectiveCondition condition, IDirectiveCommand command) {
        if (condition instanceof NoCondition) {
            conditionType = DirectiveConditionType.NoCondition;
            noCondition = (NoCondition)condition;
        }
        else throw new IllegalArgumentException("Unknown condition class: " + condition.getClass().getSimpleName());

        // Determine command type and associated field
        if (command instanceof CompareImageCommand) {
            commandType = DirectiveCommandType.CompareImage;
            compareImageCommand = (CompareImageCommand)command;
        }
        else throw new IllegalArgumentException("Unknown command class: " + command.getClass().getSimpleName());
    }

    @NotNull
    public final DirectiveConditionType getConditionType() {
        return conditionType;
    }

    @NotNull
    public final DirectiveCommandType getCommandType() {
        return commandType;
    }

    @Nullable
    public final NoCondition getNoCondition() {
        return noCondition;
    }

    @Nullable
    public final CompareImageCommand getCompareImageCommand() {
        return compareImageCommand;
    }

    /**
     * Returns the object stored under the command tag. For example, a CompareImage tag read from
     * XML without a compareImageCommand element leaves result null and throws
     * IllegalStateException, as does any tag with no case here.
     */
    @NotNull
    public IDirectiveCommand getCommand() {
        IDirectiveCommand result = null;
        switch (getCommandType()) {
            case CompareImage:
                result = getCompareImageCommand();
                break;
        }

        if (result == null) throw new IllegalStateException("Unknown command type: " + getCommandType());
        return result;
    }

    /**
     * Mirrors getCommand for the condition side: it throws IllegalStateException when the tag has
     * no case or the matching field is null.
     */
    @NotNull
    public IDirectiveCondition getCondition() {
        IDirectiveCondition result = null;
        switch (getConditionType()) {
            case NoCondition:
                result = getNoCondition();
                break;
        }

        if (result == null) throw new IllegalStateException("Unknown condition type: " + getConditionType());
        return result;
    }

    /**
     * Tags are enums and so are compared by identity; payloads are compared null-safely, so two
     * elements with equal tags and both payloads null are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DirectivesDirectiveElement that = (DirectivesDirectiveElement)o;
        return commandType == that.commandType &&
                conditionType == that.conditionType &&
               (compareImageCommand != null ? compareImageCommand.equals(that.compareImageCommand) : that.compareImageCommand == null) &&
               (noCondition != null ? noCondition.equals(that.noCondition) : that.noCondition == null);
    }

    /**
     * Hashes the same four fields that equals compares, with multiplier 31; a null payload counts
     * as 0.
     */
    @Override
    public int hashCode() {
        int result = conditionType.hashCode();
        result = 31*result + commandType.hashCode();
        result = 31*result + (noCondition != null ? noCondition.hashCode() : 0);
        result = 31*result + (compareImageCommand != null ? compareImageCommand.hashCode() : 0);
        return result;
    }
}
