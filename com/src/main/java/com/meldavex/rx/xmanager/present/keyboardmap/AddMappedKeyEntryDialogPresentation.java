/*
 * Dialog presentation for choosing a virtual key and a key location. On OK it either selects the
 * existing mapped entry for that pair or appends a new entry and selects it, then closes. Key and
 * location choice come from the parent dialog presentation; this class only supplies the OK
 * behaviour.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.keyboard.MappedKeyEntry;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

/**
 * Dialog to allow a user to enter add a mapped key entry to the keymap
 */
public class AddMappedKeyEntryDialogPresentation extends AddVirtualKeyDialogPresentation
{
    private final Value<MutableList<MappedKeyEntry>> mappedKeyList;
    private final MutableValue<MappedKeyEntry> selection;
    
    public AddMappedKeyEntryDialogPresentation(TaskExecutors executors, Value<MutableList<MappedKeyEntry>> mappedKeyList, MutableValue<MappedKeyEntry> selection, 
            Command<Void> closeCommand, Bean<KeyboardMapsPreferences> preferences)
    {
        // Each dialog gets its own prompt manager built from the executors.
        super(new UserPromptManagerImpl(executors), closeCommand, preferences);
        this.mappedKeyList = mappedKeyList;
        this.selection = selection;
    }

    /**
     * Overrides the parent's hook so that okCommand is built from the inherited virtualKey and
     * keyLocation values together with this dialog's list.
     */
    @Override
    protected void initializeOKCommand() 
    {
        okCommand = new OKCommand(virtualKey, keyLocation, mappedKeyList);
    }

    /**
     * Command to validate and close the dialog
     */
    private class OKCommand extends AbstractVoidCommand 
    {
        /**
         * OK is enabled only while a virtual key, a key location and the target list are all
         * non-null.
         */
        private OKCommand(Value<VirtualKey> selectedVirtualKey, Value<KeyLocation> selectedKeyLocation, Value<MutableList<MappedKeyEntry>> mappedKeyList)
        {
            super(Expression.and(Expression.isNotNull(selectedVirtualKey), Expression.isNotNull(selectedKeyLocation), Expression.isNotNull(mappedKeyList)));
        }

        @Override
        protected void executeImpl() 
        {
            // Values are read when the command runs, not when it is built, so they reflect the
            // user's last choice.
            final VirtualKey selectedKey = virtualKey.getValue();
            final KeyLocation selectedLocation = keyLocation.getValue();
            boolean found = false;
            
            for (MappedKeyEntry mappedKeyEntry : mappedKeyList.getValue())
            {
                // An entry matches when both its key and its location are the same (==) as the
                // chosen pair; the first match is selected and the loop stops, so no duplicate is
                // added.
                if (mappedKeyEntry.getKey().getVirtualKey() == selectedKey && 
                        mappedKeyEntry.getKey().getLocation() == selectedLocation) 
                {
                    selection.setValue(mappedKeyEntry);
                    found = true;
                    break;
                }
            }
            
            // With no match, a new entry is appended and selected; for example, if the list holds
            // only (A, LEFT), choosing (A, RIGHT) adds a second entry.
            if (!found)
            {
                final MappedKeyEntry newMappedKeyEntry = new MappedKeyEntry();
                newMappedKeyEntry.setKey(new VirtualKeyAndLocation(selectedKey, selectedLocation));
                
                mappedKeyList.getValue().add(newMappedKeyEntry);
                selection.setValue(newMappedKeyEntry);
            }
            
            // The dialog closes after either branch, so OK always ends with the pair selected.
            closeCommand.execute();
        }
    }
}
