/*
 * Builds the view-facing controls for one JVM process's tuning settings and exposes them through
 * getters. Each control is bound to a property of the shared model bean. Numeric JVM arguments
 * feed NumericFields directly. Boolean and enumerated arguments pass through adapters that turn a
 * null (unset) argument into a Default choice. The garbage-collector combo drives derived flags
 * passed to the G1-only and CMS-only controls. The extra-argument list shares one selection object
 * with the delete and move commands, whose enabled states are computed from that selection and the
 * current list size.
 */
package com.meldavex.rx.javatuner.present;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.ListComponent;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.javatuner.environment.jvmarg.BooleanJVMArgument;
import com.meldavex.rx.javatuner.environment.jvmarg.IntegerJVMArgument;
import com.meldavex.rx.javatuner.model.GCTimePercent;
import com.meldavex.rx.javatuner.model.JavaTunerPreferences;
import com.meldavex.rx.javatuner.model.JavaTunerProcessModel;
import com.meldavex.rx.javatuner.model.NewGenerationPercent;
import com.meldavex.rx.javatuner.model.TriStateBoolean;

import org.jetbrains.annotations.Nullable;

public class JavaTunerProcessPresentation {
    /**
     * 1024 * 1024 = 1,048,576; passed as the second argument of both the max-heap and min-heap
     * fields.
     */
    public static final int MAX_HEAP_SIZE_MB = 1024 * 1024;
    /**
     * 1024 * 16 = 16,384; passed as the second argument of the stack-size field.
     */
    public static final int MAX_STACK_SIZE_KB = 1024 * 16;

    /**
     * Passed as the second argument of the pause-target field.
     */
    public static final int MAX_PAUSE_TARGET_MS = 2000;

    /**
     * Source of every property the controls bind to; getModel returns its current content.
     */
    final private Bean<JavaTunerProcessModel> modelBean;

    private final NumericField maxHeapTextField;
    private final NumericField minHeapTextField;
    private final ComboComponent<NewGenerationPercent> maxNewGenCombo;
    private final NumericField minNewGenTextField;
    private final NumericField maxStackSizeTextField;
    private final ComboComponent<TriStateBoolean> adaptiveSizingCombo;
    private final ComboComponent<GarbageCollector> garbageCollectorCombo;

    private final NumericField maxPauseTargetTextField;
    private final ComboComponent<GCTimePercent> gcTimeTargetCombo;

    private final ComboComponent<TriStateBoolean> cmsClassUnloadingCombo;
    private final ComboComponent<TriStateBoolean> cmsIncrementalModeCombo;

    /**
     * Shared by argumentList and all three commands. The list component shows it, the commands
     * read it to pick the element to delete or move, and the move commands write the new index
     * back.
     */
    private final ListSelection<String> argumentListSelection;
    private final ListComponent<String> argumentList;
    private final AddArgumentDialogComponent addArgumentDialogComponent;
    private final Command<Void> deleteArgumentCommand;
    private final Command<Void> moveArgumentUpCommand;
    private final Command<Void> moveArgumentDownCommand;

    public JavaTunerProcessPresentation(
            Bean<JavaTunerProcessModel> modelBean,
            UserPromptManager promptManager,
            Bean<JavaTunerPreferences> preferencesBean
    ) {
        this.modelBean = modelBean;

        // Each numeric control binds to the VALUE sub-property of an IntegerJVMArgument in the
        // model, so the field reads and writes that argument's value.
        MutableValue<Integer> maxHeapJVMProperty = modelBean.getMutableProperty(JavaTunerProcessModel.MAX_HEAP, IntegerJVMArgument.VALUE);

        maxHeapTextField = NumericField.create(maxHeapJVMProperty, MAX_HEAP_SIZE_MB);

        MutableValue<Integer> minHeapJVMProperty = modelBean.getMutableProperty(JavaTunerProcessModel.MIN_HEAP, IntegerJVMArgument.VALUE);

        minHeapTextField = NumericField.create(minHeapJVMProperty, MAX_HEAP_SIZE_MB);

        MutableValue<Integer> maxNewGenSource = modelBean.getMutableProperty(JavaTunerProcessModel.MAX_NEW_GEN, IntegerJVMArgument.VALUE);
        // The combo works with NewGenerationPercent constants while the model holds an integer.
        // The adapter maps null to DEFAULT and back, and maps integers that match no constant to
        // the last constant.
        final MutableValue<NewGenerationPercent> maxNewGenOuterValue = NewGenerationPercentAdapter.create(maxNewGenSource);
        maxNewGenCombo = ComboComponent.create(maxNewGenOuterValue, NewGenerationPercent.values());

        MutableValue<Integer> minNewGenJVMProperty = modelBean.getMutableProperty(JavaTunerProcessModel.MIN_NEW_GEN, IntegerJVMArgument.VALUE);

        // Unlike the other numeric fields, this one uses the literal 512*1024 = 524,288 rather
        // than a named constant.
        minNewGenTextField =
                NumericField.create(minNewGenJVMProperty, 512*1024);

        MutableValue<Integer> maxStackSizeJVMProperty = modelBean.getMutableProperty(JavaTunerProcessModel.MAX_STACK_SIZE, IntegerJVMArgument.VALUE);

        maxStackSizeTextField = NumericField.create(maxStackSizeJVMProperty, MAX_STACK_SIZE_KB);

        MutableValue<Boolean> adaptiveSizingJVMPropertyFlag = modelBean.getMutableProperty(JavaTunerProcessModel.ADAPTIVE_SIZING, BooleanJVMArgument.VALUE);

        // An unset (null) flag shows as Default, and choosing Default writes null back rather than
        // true or false.
        MutableValue<TriStateBoolean> adaptiveSizingOuterValue = TriStateValueAdapter.create(adaptiveSizingJVMPropertyFlag);

        adaptiveSizingCombo = ComboComponent.create(adaptiveSizingOuterValue, TriStateBoolean.values());

        // Folds the read-only FACTORY_GC property and the three mutable CMS, parallel and G1 flags
        // into one GarbageCollector value for the combo; the mapping lives in
        // GarbageCollectorAdapter.
        MutableValue<GarbageCollector> garbageCollectorSource = GarbageCollectorAdapter.create(
                modelBean.getProperty(JavaTunerProcessModel.FACTORY_GC),
                modelBean.getMutableProperty(JavaTunerProcessModel.GARBAGE_COLLECTOR_CMS, BooleanJVMArgument.VALUE),
                modelBean.getMutableProperty(JavaTunerProcessModel.GARBAGE_COLLECTOR_PARALLEL, BooleanJVMArgument.VALUE),
                modelBean.getMutableProperty(JavaTunerProcessModel.GARBAGE_COLLECTOR_G1, BooleanJVMArgument.VALUE)
        );
        garbageCollectorCombo = ComboComponent.create(garbageCollectorSource, GarbageCollector.values());

        // Derived from the combo's current choice and passed as the extra argument of the
        // pause-target field and the GC-time combo, tying those two controls to the G1 choice.
        Value<Boolean> g1OptionsEnabled = Expression.in(garbageCollectorCombo, GarbageCollector.G1);
        MutableValue<Integer> maxPauseTargetJVMProperty = modelBean.getMutableProperty(JavaTunerProcessModel.MAX_PAUSE_TARGET, IntegerJVMArgument.VALUE);

        maxPauseTargetTextField = NumericField.create(
                maxPauseTargetJVMProperty, MAX_PAUSE_TARGET_MS, g1OptionsEnabled
        );

        MutableValue<Integer> gcTimeJVMPropertyValue = modelBean.getMutableProperty(JavaTunerProcessModel.GC_TIME_TARGET, IntegerJVMArgument.VALUE);
        final MutableValue<GCTimePercent> gcTimePercentValue = GCTimePercentAdapter.create(gcTimeJVMPropertyValue);
        gcTimeTargetCombo = ComboComponent.create(gcTimePercentValue, GCTimePercent.values(), g1OptionsEnabled);

        // Same pattern for the two CMS-only combos below, tied to the CMS choice.
        Value<Boolean> cmsOptionsEnabled = Expression.in(garbageCollectorCombo, GarbageCollector.CMS);

        MutableValue<Boolean> cmsClassUnloadingJVMPropertyValue = modelBean.getMutableProperty(JavaTunerProcessModel.CMS_CLASS_UNLOADING, BooleanJVMArgument.VALUE);
        MutableValue<TriStateBoolean> cmsClassUnloadingTriStateBooleanValue = TriStateValueAdapter.create(cmsClassUnloadingJVMPropertyValue);
        cmsClassUnloadingCombo = ComboComponent.create(cmsClassUnloadingTriStateBooleanValue, TriStateBoolean.values(), cmsOptionsEnabled);

        MutableValue<Boolean> cmsIncrementalModeJVMPropertyValue = modelBean.getMutableProperty(JavaTunerProcessModel.CMS_INCREMENTAL_MODE, BooleanJVMArgument.VALUE);
        MutableValue<TriStateBoolean> cmsIncrementalModeTriStateBooleanValue = TriStateValueAdapter.create(cmsIncrementalModeJVMPropertyValue);
        cmsIncrementalModeCombo = ComboComponent.create(cmsIncrementalModeTriStateBooleanValue, TriStateBoolean.values(), cmsOptionsEnabled);

        final Value<MutableArrayList<String>> argumentListRef = modelBean.getProperty(JavaTunerProcessModel.ARGUMENT_LIST);

        // The selection must be created before the enablement expressions below, which read its
        // selected index.
        argumentListSelection = BasicListSelection.create(argumentListRef);
        argumentList = ListComponent.create(argumentListSelection);

        // Given the same list reference as the commands, so the dialog works on the model's own
        // argument list.
        addArgumentDialogComponent = new AddArgumentDialogComponent(promptManager, preferencesBean, argumentListRef);

        // True while something is selected; this flag is part of the enabled condition of all
        // three commands.
        final Value<Boolean> hasArgumentSelection = Expression.isNotNull(argumentListSelection);
        deleteArgumentCommand = new DeleteArgumentCommand(hasArgumentSelection, argumentListRef);

        // Moving up needs a selection at an index above 0; for example, index 0 yields false and
        // the command stays disabled.
        final Value<Boolean> moveUpEnabled = Expression.and(hasArgumentSelection, Expression.greaterThan(argumentListSelection.getSelectedIndex(), Expression.constant(0)));
        moveArgumentUpCommand = new MoveArgumentUpCommand(moveUpEnabled, argumentListRef);

        // Recomputed from the current list on every read, so the bound follows additions and
        // deletions; an empty list gives -1.
        final Value<Integer> listSizeMinusOne = new AbstractValue<Integer>() {
            @Override
            public Integer getValue() {
                return argumentListRef.getValue().size() - 1;
            }
        };

        // With three entries the bound is 2, so only indices 0 and 1 enable moving down.
        final Value<Boolean> moveDownEnabled = Expression.and(hasArgumentSelection, Expression.lessThan(argumentListSelection.getSelectedIndex(), listSizeMinusOne));
        moveArgumentDownCommand = new MoveArgumentDownCommand(moveDownEnabled, argumentListRef);
    }

    public ComboComponent<TriStateBoolean> getAdaptiveSizingCombo() {
        return adaptiveSizingCombo;
    }

    public AddArgumentDialogComponent getAddArgumentDialogComponent() {
        return addArgumentDialogComponent;
    }

    public ListComponent<String> getArgumentList() {
        return argumentList;
    }

    public ComboComponent<TriStateBoolean> getCmsClassUnloadingCombo() {
        return cmsClassUnloadingCombo;
    }

    public ComboComponent<TriStateBoolean> getCmsIncrementalModeCombo() {
        return cmsIncrementalModeCombo;
    }

    public Command<Void> getDeleteArgumentCommand() {
        return deleteArgumentCommand;
    }

    public ComboComponent<GarbageCollector> getGarbageCollectorCombo() {
        return garbageCollectorCombo;
    }

    public ComboComponent<GCTimePercent> getGcTimeTargetCombo() {
        return gcTimeTargetCombo;
    }

    public NumericField getMaxHeapTextField() {
        return maxHeapTextField;
    }

    public ComboComponent<NewGenerationPercent> getMaxNewGenCombo() {
        return maxNewGenCombo;
    }

    public NumericField getMaxPauseTargetTextField() {
        return maxPauseTargetTextField;
    }

    public NumericField getMaxStackSizeTextField() {
        return maxStackSizeTextField;
    }

    public NumericField getMinHeapTextField() {
        return minHeapTextField;
    }

    public NumericField getMinNewGenTextField() {
        return minNewGenTextField;
    }

    public Command<Void> getMoveArgumentDownCommand() {
        return moveArgumentDownCommand;
    }

    public Command<Void> getMoveArgumentUpCommand() {
        return moveArgumentUpCommand;
    }

    /**
     * Null when the bean holds no model.
     */
    @Nullable
    public JavaTunerProcessModel getModel() {
        return modelBean.getValue();
    }

    /**
     * A non-static inner class, so it can read the outer argumentListSelection when it executes.
     */
    private class DeleteArgumentCommand extends AbstractVoidCommand {
        private final Value<MutableArrayList<String>> argumentListRef;

        protected DeleteArgumentCommand(Value<Boolean> enabled, Value<MutableArrayList<String>> argumentListRef) {
            super(enabled);
            this.argumentListRef = argumentListRef;
        }

        @Override
        protected void executeImpl() {
            final MutableArrayList<String> args = argumentListRef.getValue();
            // Removes the selected string by value rather than by its index.
            args.remove(argumentListSelection.getSelection());
        }
    }

    private class MoveArgumentUpCommand extends AbstractVoidCommand {
        private final Value<MutableArrayList<String>> argumentListRef;

        protected MoveArgumentUpCommand(Value<Boolean> enabled, Value<MutableArrayList<String>> argumentListRef) {
            super(enabled);
            this.argumentListRef = argumentListRef;
        }

        @Override
        protected void executeImpl() {
            // Captured before the move, because the move changes element positions.
            final Integer index = argumentListSelection.getSelectedIndex().getValue();
            // Restates the moveUpEnabled condition built in the constructor.
            assert index > 0;
            final MutableArrayList<String> args = argumentListRef.getValue();
            args.move(index, index - 1);
            // The selection follows the moved element, so repeated runs keep moving the same
            // entry; for example, index 3 moves to 2 and the selection becomes 2.
            argumentListSelection.getSelectedIndex().setValue(index - 1);
        }
    }

    private class MoveArgumentDownCommand extends AbstractVoidCommand {
        private final Value<MutableArrayList<String>> argumentListRef;

        protected MoveArgumentDownCommand(Value<Boolean> enabled, Value<MutableArrayList<String>> argumentListRef) {
            super(enabled);
            this.argumentListRef = argumentListRef;
        }

        @Override
        protected void executeImpl() {
            final Integer index = argumentListSelection.getSelectedIndex().getValue();
            // Mirrors the size-minus-one bound used for moveDownEnabled.
            assert index < argumentListRef.getValue().size() - 1;
            final MutableArrayList<String> args = argumentListRef.getValue();
            args.move(index, index + 1);
            // The selection follows the element down, for example from 1 to 2.
            argumentListSelection.getSelectedIndex().setValue(index + 1);
        }
    }

}
