/*
 * Builds the state behind the main tuner dialog. A pair of radios chooses between application and
 * service entries, and that choice sets the filter over the frame model's process list. One
 * selection over the filtered list drives the process presentation and the save and discard
 * commands. Leaving a dirty entry triggers a deferred prompt that can restore the old entry. A
 * "set to" combo copies factory or another entry's arguments into the selected entry. Constructor
 * order matters, because early listeners read fields assigned later.
 */
package com.meldavex.rx.javatuner.present;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.filtered.BasicFilteredList;
import com.meldavex.rx.bind.model.list.filtered.FilteredList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.RadioComponent;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.ForegroundExecutor;
import com.meldavex.rx.bind.task.ForegroundRunnable;
import com.meldavex.rx.javatuner.environment.files.ALPPropertiesFile;
import com.meldavex.rx.javatuner.environment.jvmarg.JVMArgument;
import com.meldavex.rx.javatuner.model.JVMProperty;
import com.meldavex.rx.javatuner.model.JavaTunerAppModel;
import com.meldavex.rx.javatuner.model.JavaTunerFrameModel;
import com.meldavex.rx.javatuner.model.JavaTunerPreferences;
import com.meldavex.rx.javatuner.model.JavaTunerProcessModel;
import com.meldavex.rx.javatuner.model.ProcessListEntry;
import com.meldavex.rx.javatuner.model.ProcessTypeSelection;
import com.meldavex.rx.javatuner.view.JavaTunerResources;
import com.meldavex.rx.messages.RXException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JavaTunerFramePresentation extends AbstractDialogPresentation
{
    /**
     * Used only by copyArgumentIfDifferent, to report a parse failure without stopping the copy
     * loop.
     */
    private static final Logger logger = LogManager.getLogger();
    private final Bean<JavaTunerPreferences> preferencesBean;
    private final Command<Void> exitCommand;
    private final Command<Void> closeCommand;
    private final JavaTunerFrameModel frameModel;
    private final DialogComponent<JavaTunerPreferencesPresentation> preferencesDialog;
    /**
     * Both radios share this value, and each writes its own constant into it. processTypeListener
     * turns every change into a new filter and a new selection.
     */
    private final MutableValue<ProcessTypeSelection> processTypeSelection;
    private final RadioComponent configureApplicationsRadio;
    private final RadioComponent configureServicesRadio;
    /**
     * This holder is handed to BasicFilteredList. Replacing its value with a new ProcessListFilter
     * is how the visible entries change.
     */
    private final MutableValue<Filter<ProcessListEntry>> filterHolder;
    private final FilteredList<ProcessListEntry> filteredList;

    private final ListSelection<ProcessListEntry> selection;
    private final ComboComponent<ProcessListEntry> processComboComponent;
    private final JavaTunerProcessPresentation processPresentation;

    private final AbstractVoidCommand saveCommand;
    private final AbstractVoidCommand discardCommand;
    /**
     * Fixed at construction. Index 0 is the "Select" prompt and index 1 is factory defaults,
     * followed by one label per process entry in frame model order. SetToListener depends on both
     * these positions and these labels.
     */
    private final ObservableList<String> setToList;
    private final ListSelection<String> setToListSelection;
    private final ComboComponent<String> setToComboComponent;

    public JavaTunerFramePresentation(final UserPromptManager userPromptManager,
                                      Bean<JavaTunerAppModel> appModelBean,
                                      Command<Void> exitCommand,
                                      Command<Void> closeCommand,
                                      final ForegroundExecutor foregroundExecutor)
    {
        super(userPromptManager);
        this.exitCommand = exitCommand;
        this.closeCommand = closeCommand;

        // The same preferences bean is shared with the preferences dialog and the process
        // presentation, so an edit in one is seen by the others.
        this.preferencesBean = appModelBean.getBeanProperty (JavaTunerAppModel.PREFERENCES);
        this.frameModel = appModelBean.getValue().getFrameModel();

        // Expression.TRUE is passed as the enabled value, so the preferences dialog does not
        // depend on any other state here.
        preferencesDialog = JavaTunerPreferencesPresentation.getDialogComponent (
                preferencesBean,
                Expression.TRUE);


        // Make a bean for this model
        Bean<JavaTunerFrameModel> frameModelBean = BeanHolder.create (frameModel);
        // This SERVICES_IN_LIST flag is passed to the services radio only; the applications radio
        // gets no such value.
        Value<Boolean> servicesEnabled = frameModelBean.getProperty(JavaTunerFrameModel.SERVICES_IN_LIST);

        processTypeSelection = ValueHolder.create (ProcessTypeSelection.Application);
        configureApplicationsRadio = RadioComponent.create (processTypeSelection, ProcessTypeSelection.Application);
        configureServicesRadio = RadioComponent.create (processTypeSelection, ProcessTypeSelection.ServiceProcess, servicesEnabled);

        // This must match the initial radio value, because the filtered list created below reads it
        // on creation.
        Filter<ProcessListEntry> temp = new ProcessListFilter(processTypeSelection.getValue());
        final MutableValue<Filter<ProcessListEntry>> filterHolder = ValueHolder.create (temp);
        this.filterHolder = filterHolder;
        // This listener reads filteredList and selection, which are only assigned further down. It
        // must not fire before that. No value change happens in between, and the final sync triggers it
        // once both exist.
        final PropertyChangeListener processTypeListener = new  PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Construct a filter that filters properties based upon the selection and force the changes.
                filterHolder.setValue(new ProcessListFilter((ProcessTypeSelection) evt.getNewValue()));
                assert(filteredList.size() > 0);
                // FUTURE Do we really want the selection to jump implicitly?
                selection.setValue (filteredList.get(0));
            }
        };
        processTypeSelection.addValueChangeListener(processTypeListener);

        // FUTURE: consider extracting a subBean which is appropriately typed and factor this code pair.

        filteredList = BasicFilteredList.create ((ObservableList) frameModelBean.getProperty(JavaTunerFrameModel.PROCESS_LIST).getValue(), filterHolder);
        selection = BasicListSelection.create (filteredList, true);

        processComboComponent = ComboComponent.create (selection, filteredList);


        // selectedBean follows the selection's selected element. Because of that,
        // processPresentation and the isDirty value below always refer to whichever entry is
        // currently selected.
        final Bean<ProcessListEntry> selectedBean = BeanHolder.create (ProcessListEntry.class, selection.getSelectedElement());
        processPresentation = new JavaTunerProcessPresentation (selectedBean.getBeanProperty(ProcessListEntry.PROCESS_MODEL), getUserPromptManager(), preferencesBean);

        // Defer selection change prompting listener
        selection.getSelectedElement().addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // The old value is the entry being left. A null old entry, as on the first
                // selection, skips the prompt.
                final ProcessListEntry oldEntry = (ProcessListEntry) evt.getOldValue();
                if (oldEntry != null && oldEntry.getModel().isDirty()) {
                    // The prompt runs later, on the foreground executor, rather than inside this
                    // change notification. The restoring selection.setValue then happens after the
                    // current change completes.
                    foregroundExecutor.invokeLater (new ForegroundRunnable() {
                        @Override
                        protected void run() throws RXException {
                            // When the prompt returns false, the old entry is restored. The radio
                            // is set first: it rebuilds the filter and jumps to the first entry.
                            // Only then is the old entry reselected, so that final step is what
                            // sticks. An entry with a non-null application is treated as an
                            // application entry; any other entry is treated as a service entry.
                            if (!frameModel.promptForDirtySettings(getUserPromptManager(), oldEntry)) {
                                if (oldEntry.getApplication() != null) {
                                    configureApplicationsRadio.setValue(true);
                                }
                                else {
                                    configureServicesRadio.setValue(true);
                                }
                                selection.setValue(oldEntry);
                            }
                        }
                    });
                }
            }
        });

        // For example, with entries A and B the list becomes [Select, Defaults, A, B], and picking
        // "B" later gives index 3.
        MutableArrayList<String> tempList = new MutableArrayList<String>();
        tempList.add (JavaTunerResources.resources.getString ("MainPSetTo_LIST_Select"));
        tempList.add (JavaTunerResources.resources.getString ("MainPSetTo_LIST_Defaults"));

        for (ProcessListEntry entry : frameModel.getProcessList()) {
            tempList.add (entry.toString());
        }
        setToList = tempList;

        // Only the list is passed here; its other creation above also passes a second argument.
        setToListSelection = BasicListSelection.create (setToList);
        // This is set before the SetToListener is attached below, so the initial selection copies
        // nothing.
        resetSetToSelection();
        setToComboComponent = ComboComponent.create (setToListSelection, setToList);

        setToListSelection.addValueChangeListener (new SetToListener());


        // This nested PROCESS_MODEL then DIRTY value is given to both commands as their enabled
        // value, tracking the dirty flag of the selected entry's model.
        Value<Boolean> isDirty = selectedBean.getProperty (ProcessListEntry.PROCESS_MODEL, JavaTunerProcessModel.DIRTY);
        saveCommand = new SaveCommand (isDirty);
        discardCommand = new DiscardCommand (isDirty);

        // Explicitly sync the data
        processTypeListener.propertyChange(new PropertyChangeEvent (this, "value", null, processTypeSelection.getValue()));
    }

    /**
     * Index 0 is the "Select" prompt. Because SetToListener returns early on index 0, this reset
     * copies nothing.
     */
    private void resetSetToSelection() {
        setToListSelection.getSelectedIndex().setValue (0);
    }

    @Override
    public Command <?> getCloseCommand() {
        return closeCommand;
    }

    public RadioComponent getConfigureApplicationsRadio() {
        return configureApplicationsRadio;
    }

    public RadioComponent getConfigureServicesRadio() {
        return configureServicesRadio;
    }

    public AbstractVoidCommand getDiscardCommand() {
        return discardCommand;
    }

    public final Command <Void> getExitCommand() {
        return exitCommand;
    }

    public final Bean<JavaTunerPreferences> getPreferencesBean() {
        return preferencesBean;
    }

    public ComboComponent<ProcessListEntry> getProcessComboComponent() {
        return processComboComponent;
    }

    public JavaTunerProcessPresentation getProcessPresentation() {
        return processPresentation;
    }

    public AbstractVoidCommand getSaveCommand() {
        return saveCommand;
    }

    public ListSelection<ProcessListEntry> getSelection() {
        return selection;
    }

    public ComboComponent<String> getSetToComboComponent() {
        return setToComboComponent;
    }

    public ListSelection<String> getSetToListSelection() {
        return setToListSelection;
    }

    public DialogComponent<JavaTunerPreferencesPresentation> getPreferencesDialog() {
        return preferencesDialog;
    }

    /**
     * Saving is delegated to the frame model, for the entry selected at the time the command
     * executes.
     */
    private class SaveCommand extends AbstractVoidCommand {
        protected SaveCommand(Value<Boolean> enabled) {
            super(enabled);
        }

        @Override
        protected void executeImpl() {
            frameModel.saveSettingsForEntry (getUserPromptManager(), selection.getSelection());
        }

    }

    private class DiscardCommand extends AbstractVoidCommand {
        protected DiscardCommand(Value<Boolean> enabled) {
            super(enabled);
        }

        @Override
        protected void executeImpl() {
            // Only the selected entry's model is discarded; other entries keep their unsaved
            // edits.
            selection.getSelection().getModel().discard();
        }

    }

    /**
     * Maps the picked label back to its index in setToList. Index 1 copies factory settings into
     * the selected entry's model. Any other index except 0 copies from the entry whose toString
     * equals the label.
     */
    private class SetToListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            int index = setToList.indexOf (evt.getNewValue());

            ProcessListEntry currentSelection = selection.getSelection();
            // Wrapping the model in a bean lets each registered JVMProperty be read and parsed by
            // key.
            Bean<JavaTunerProcessModel> modelBean = BeanHolder.create(currentSelection.getModel());

            switch (index) {
            case 0: // Select ...
                // The reset below fires this listener again with index 0. Returning here
                // before the reset stops that from recursing.
                return;

            case 1: // Factory Defaults ...
                ALPPropertiesFile factorySettings = currentSelection.getInstalledProperties();


                // Each property registered for JavaTunerProcessModel is looked up in the installed
                // file by its argument prefix and suffix, then copied if it differs.
                for (JVMProperty<JavaTunerProcessModel, JVMArgument> property : JVMProperty.getRegisteredBeans (JavaTunerProcessModel.class))
                {
                    String factoryArgument = factorySettings.getProperty (property.getArgPrefix(), property.getArgSuffix());
                    copyArgumentIfDifferent(modelBean, property, factoryArgument);
                }

                // Resetting to factory also empties the free-form argument list; clear is called
                // only when the list has elements.
                if (!currentSelection.getModel().getArgumentList().isEmpty()){
                    currentSelection.getModel().getArgumentList().clear();
                }

                break;

            default: // Some selected ...
                // Nothing to copy when the current entry itself was picked.
                if (!currentSelection.toString().equals (evt.getNewValue())) {
                    JavaTunerProcessModel otherModel = null;
                    for (ProcessListEntry entry : frameModel.getProcessList())
                    {
                        // If no entry matches, otherModel stays null, and the code below fails
                        // on it.
                        if (entry.toString().equals ((String) evt.getNewValue())) {
                            otherModel = entry.getModel();
                            break;
                        }
                    }
                    assert(otherModel != null);
                    Bean<JavaTunerProcessModel> otherBean = BeanHolder.create (otherModel);

                    // For all properties (should this be a bean list)
                    for (JVMProperty<JavaTunerProcessModel, JVMArgument> property : JVMProperty.getRegisteredBeans (JavaTunerProcessModel.class))
                    {
                        // For all model properties
                        String otherArgument = otherBean.getProperty (property).getValue().getArgument();
                        copyArgumentIfDifferent(modelBean, property, otherArgument);
                    }
                    // The argument list is replaced wholesale, and only when it differs from the
                    // other entry's list.
                    if (!currentSelection.getModel().getArgumentList().equals (otherModel.getArgumentList())) {
                        // Force the replacement ...
                        currentSelection.getModel().getArgumentList().set ((ObservableList) otherModel.getArgumentList());
                    }
                }
                break;
            }
            // Each copy ends by returning the combo to "Select". That fires this listener again
            // with index 0, which returns at once.
            resetSetToSelection();
        }

        /**
         * Parses only when the strings differ, so matching properties are left untouched. A parse
         * failure is logged, not thrown, so the remaining properties are still copied.
         */
        protected void copyArgumentIfDifferent(Bean<JavaTunerProcessModel> modelBean,
                                               JVMProperty<JavaTunerProcessModel, JVMArgument> property,
                                               String otherArgument)
        {
            if (!otherArgument.equals (modelBean.getProperty (property).getValue().getArgument())) {
                try {
                    modelBean.getProperty (property).getValue().parse (otherArgument);
                }
                catch (RXException e){
                    // Impossible ...
                    logger.error ("Parsing failed for an argument string that previously parsed OK: " + otherArgument, e);
                }
            }
        }
    }
}
