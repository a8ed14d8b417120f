/*
 * Backs a dialog that picks a virtual key, a key location and Shift and Alt flags, and turns them
 * into a selected macro entry. The key and location come from the base dialog's combo boxes or
 * from a detected key press, while Shift and Alt come from two check boxes held here. When OK
 * runs, the command looks in the shared list for an entry with the same four values. It selects
 * that entry if present, or else adds a new one and selects it, and then closes the dialog.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.keyboard.MacroEntry;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

public class AddShortcutKeyDialogPresentation extends AddVirtualKeyDialogPresentation
{
    public AddShortcutKeyDialogPresentation( TaskExecutors executors, Value< MutableList< MacroEntry >> macroEntryList, MutableValue< MacroEntry > selection, Command< Void > closeCommand, Bean< KeyboardMapsPreferences > preferences )
    {
        super( new UserPromptManagerImpl( executors ), closeCommand, preferences );
        this.macroEntryList = macroEntryList;
        this.selection = selection;
        // Both modifier check boxes start unchecked, so a plain key is chosen unless the user
        // ticks one.
        shift = CheckComponent.create( ValueHolder.create( false ));
        alt = CheckComponent.create( ValueHolder.create( false ));
    }

    /**
     * Replaces the base OK command, which only closes. The base getter calls this lazily, after
     * this constructor has assigned macroEntryList.
     */
    protected void initializeOKCommand()
    {
        okCommand = new OKCommand( virtualKey, keyLocation, macroEntryList );
    }

    private class OKCommand extends AbstractVoidCommand
    {
        private OKCommand( Value< VirtualKey > selectedVirtualKey, Value<KeyLocation> selectedKeyLocation, Value<MutableList<MacroEntry>> macroEntryList )
        {
            // The command is enabled only while a key, a location and the entry list are all
            // non-null.
            super( Expression.and( Expression.isNotNull( selectedVirtualKey ), Expression.isNotNull( selectedKeyLocation ), Expression.isNotNull( macroEntryList ) ));
        }
        protected void executeImpl()
        {
            VirtualKey selectedKey = virtualKey.getValue();
            KeyLocation selectedLocation = keyLocation.getValue();

            // Entries are compared on all four values. An existing entry for the same key and
            // location but with Shift ticked differs from an unticked choice, so a new entry is
            // added.
            boolean found = false;
            for ( MacroEntry macroEntry : macroEntryList.getValue() ) {
                if ( macroEntry.getKeyAndLocation().getVirtualKey() == selectedKey &&
                     macroEntry.getKeyAndLocation().getLocation() == selectedLocation &&
                     macroEntry.isShiftPressed() == shift.getValue() &&
                     macroEntry.isAltPressed() == alt.getValue()) {

                    selection.setValue( macroEntry );
                    found = true;
                    break;
                }
            }

            if ( !found ) {
                MacroEntry newMacroEntry = new MacroEntry();
                newMacroEntry.setKeyAndLocation( new VirtualKeyAndLocation( selectedKey, selectedLocation ) );
                newMacroEntry.setShiftPressed( shift.getValue() );
                newMacroEntry.setAltPressed( alt.getValue() );
                macroEntryList.getValue().add( newMacroEntry );
                selection.setValue( newMacroEntry );
            }
            // Runs in both branches, after selection has been set to the found or the new entry.
            closeCommand.execute();
        }
    }

    public CheckComponent getShift()
    {
        return shift;
    }

    public CheckComponent getAlt()
    {
        return alt;
    }

    private final CheckComponent shift;
    private final CheckComponent alt;

    private final MutableValue< MacroEntry > selection;
    private final Value< MutableList< MacroEntry >> macroEntryList;
}
