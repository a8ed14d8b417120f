/*
 * Backs a dialog in which the user names a virtual key and key location, either by picking them
 * from two combo boxes or by pressing the key itself. The chosen pair ends up in virtualKey and
 * keyLocation, which subclasses read. Two listeners keep the two input paths exclusive: a new
 * value on one side clears the other side and copies its own values into the result holders. Key
 * events passed to addKeyEvent track which keys are held and feed newly pressed keys into the
 * key-press side. The OK command is built on first request through an overridable method, so
 * subclasses can supply their own action.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class AddVirtualKeyDialogPresentation extends AbstractDialogPresentation
{
    public AddVirtualKeyDialogPresentation( UserPromptManager userPromptManager, Command<Void> closeCommand, Bean< KeyboardMapsPreferences > preferences )
    {
        super( userPromptManager );
        this.closeCommand = closeCommand;
        this.preferences = preferences;
        // Result holders read by subclass OK commands; each listener below overwrites both from
        // its own input side.
        virtualKey = ValueHolder.create( VirtualKey.class );
        keyLocation= ValueHolder.create( KeyLocation.class );
        // Values set from the last detected key event, kept apart from the combo values.
        keyPressVirtualKey = ValueHolder.create( VirtualKey.class );
        keyPressKeyLocation= ValueHolder.create( KeyLocation.class );
        // Shows the text form of the detected key and location, and is cleared when a combo box is
        // used.
        detectKeyPress = TextField.create( ValueHolder.create( "" ) );

        ObservableList<VirtualKey> allVirtualKeys = new MutableArrayList<>( Arrays.asList( VirtualKey.values() ),  "AddVirtualKeyDialogPresentation.allVirtualKeys" );
        virtualKeyCombo = ComboComponent.create( ValueHolder.create( VirtualKey.class ), allVirtualKeys );

        List<KeyLocation> locations = new LinkedList<>(  );
        locations.addAll( Arrays.asList( KeyLocation.values()  ) );
        // UNKNOWN is dropped so the user cannot pick it as a location in the combo box.
        locations.remove( KeyLocation.UNKNOWN );
        ObservableList<KeyLocation> keyLocations = new MutableArrayList<>( locations,  "AddVirtualKeyDialogPresentation.keyLocations" );
        keyLocationCombo = ComboComponent.create( ValueHolder.create( KeyLocation.class ), keyLocations );

        PropertyChangeListener eraseComboValues = new PropertyChangeListener()
                                                    {
                                                        public void propertyChange( PropertyChangeEvent evt )
                                                        {
                                                            // Only a non-null value counts as a choice. The
                                                            // clearing of the other side stores nulls, so this
                                                            // check keeps the two listeners from undoing each
                                                            // other's work.
                                                            if ( evt.getNewValue() != null )
                                                            {
                                                                // Erase the combo boxes so that there is no confusion about which one to use
                                                                virtualKeyCombo.setValue( null );
                                                                keyLocationCombo.setValue( null );

                                                                // Both result values are copied each time, since
                                                                // each of the two key-press holders fires this
                                                                // listener. After the second setValue in
                                                                // setCombosFromEvent, both results match the event.
                                                                virtualKey.setValue( keyPressVirtualKey.getValue() );
                                                                keyLocation.setValue( keyPressKeyLocation.getValue() );
                                                            }
                                                        }
                                                    };

        PropertyChangeListener eraseKeyTestValues = new PropertyChangeListener()
                                                    {
                                                        public void propertyChange( PropertyChangeEvent evt )
                                                        {
                                                            if ( evt.getNewValue() != null )
                                                            {
                                                                // Erase the various key test values so that there is no confusion about which one to use
                                                                detectKeyPress.setValue( "" );
                                                                keyPressVirtualKey.setValue( null );
                                                                keyPressKeyLocation.setValue( null );

                                                                virtualKey.setValue( virtualKeyCombo.getValue()  );

                                                                // If the user selects a virtual key and ignores the key location value then set it to an arbitrary location for display and error checking
                                                                if ( keyLocationCombo.getValue() == null && virtualKeyCombo.getValue() != null )
                                                                {
                                                                    // The first location in the set's iteration order is
                                                                    // used. If the key has no valid locations, the
                                                                    // location combo stays empty and keyLocation ends up
                                                                    // null.
                                                                    Set<KeyLocation> validLocations = virtualKeyCombo.getValue().getValidLocations();
                                                                    if ( validLocations.size() > 0 )
                                                                    {
                                                                        keyLocationCombo.setValue( ( KeyLocation )validLocations.toArray()[ 0 ] );
                                                                    }
                                                                }

                                                                keyLocation.setValue( keyLocationCombo.getValue() );
                                                            }
                                                        }
                                                    };

        // Key-press holders and combo boxes each get the listener that clears the opposite side.
        keyPressVirtualKey.addValueChangeListener( eraseComboValues );
        keyPressKeyLocation.addValueChangeListener( eraseComboValues );
        virtualKeyCombo.addValueChangeListener( eraseKeyTestValues );
        keyLocationCombo.addValueChangeListener( eraseKeyTestValues );
    }

    public Command<?> getCloseCommand()
    {
        return closeCommand;
    }

    public TextField getDetectKeyPress()
    {
        return detectKeyPress;
    }

    public ValueHolder<KeyLocation> getKeyLocation()
    {
        return keyLocation;
    }

    public ComboComponent<KeyLocation> getKeyLocationCombo()
    {
        return keyLocationCombo;
    }

    public ValueHolder<KeyLocation> getKeyPressKeyLocation()
    {
        return keyPressKeyLocation;
    }

    public ValueHolder<VirtualKey> getKeyPressVirtualKey()
    {
        return keyPressVirtualKey;
    }

    /**
     * Builds the command on first call rather than in the constructor. An override of
     * initializeOKCommand may read subclass fields, which are still unassigned while this
     * constructor runs.
     */
    public final Command<?> getOkCommand()
    {
        if ( okCommand == null )
        {
            initializeOKCommand();
        }
        return okCommand;
    }

    protected void initializeOKCommand()
    {
        // By default OK does the same as cancel: it only runs the close command.
        okCommand = closeCommand;
    }

    public Bean< KeyboardMapsPreferences > getPreferences()
    {
        return preferences;
    }

    public ValueHolder<VirtualKey> getVirtualKey()
    {
        return virtualKey;
    }

    public ComboComponent<VirtualKey> getVirtualKeyCombo()
    {
        return virtualKeyCombo;
    }

    public Command<?> getCancelCommand()
    {
        return closeCommand;
    }

    /**
     * Only KEY_PRESSED and KEY_RELEASED are handled; other event ids such as KEY_TYPED fall
     * through the switch and change nothing.
     */
    public void addKeyEvent( KeyEvent keyEvent )
    {
        /* This executes when the user presses a key when choosing the virtual key
        and key location.
        */

        switch ( keyEvent.getID() )
        {
            case KeyEvent.KEY_PRESSED:

                // Find if this key is in the list, if so, don't add it again...
                boolean foundKey = false;
                // eventList holds the keys currently held down. A repeated press of a key already
                // held, matched by key code and location, is ignored, and the display keeps the
                // last new key. For example, pressing Shift then A gives the list Shift, A and
                // shows A.
                for ( KeyEvent event : eventList )
                {
                    if ( event.getID() == KeyEvent.KEY_PRESSED &&
                            event.getKeyCode() == keyEvent.getKeyCode() &&
                            event.getKeyLocation() == keyEvent.getKeyLocation() )
                    {
                        foundKey = true;
                        break;
                    }
                }

                if ( !foundKey )
                {
                    eventList.add( keyEvent );
                    setCombosFromEvent( keyEvent );
                }
                break;

            case KeyEvent.KEY_RELEASED:
                // Find and remove the matching key event from the list
                ListIterator<KeyEvent> iterator = eventList.listIterator( eventList.size() );

                boolean foundEvent = false;
                while ( iterator.hasPrevious() )
                {
                    KeyEvent event = iterator.previous();
                    if ( event.getKeyCode() == keyEvent.getKeyCode() &&
                            event.getKeyLocation() == keyEvent.getKeyLocation() )
                    {
                        iterator.remove();
                        foundEvent = true;
                        break;
                    }
                }

                // A release with no recorded press still sets the detected key, as when the key
                // went down before events reached this dialog. Releasing A in the example above
                // removes it and leaves A shown.
                if ( !foundEvent )
                {
                    setCombosFromEvent( keyEvent );
                }
                break;
        }
    }

    /**
     * Converts the event to a virtual key and location and writes them to the key-press holders.
     * That fires the listener that clears the combo boxes and updates the results.
     */
    private void setCombosFromEvent( KeyEvent e )
    {
        VirtualKeyAndLocation virtualKeyAndLocation = new VirtualKeyAndLocation( e );
        keyPressVirtualKey.setValue( virtualKeyAndLocation.getVirtualKey() );
        keyPressKeyLocation.setValue( virtualKeyAndLocation.getLocation() );
        detectKeyPress.setValue( virtualKeyAndLocation.toString() );
    }

    protected Command<?> okCommand;
    protected final Command<Void> closeCommand;
    protected final Bean< KeyboardMapsPreferences > preferences;
    protected final ValueHolder<VirtualKey> virtualKey;
    protected final ValueHolder<KeyLocation> keyLocation;
    private final ValueHolder<VirtualKey> keyPressVirtualKey;
    private final ValueHolder<KeyLocation> keyPressKeyLocation;
    private final ComboComponent<VirtualKey> virtualKeyCombo;
    private final ComboComponent<KeyLocation> keyLocationCombo;
    private final TextField detectKeyPress;
    /**
     * Key events for keys pressed and not yet released, in press order.
     */
    private final List<KeyEvent> eventList = new LinkedList<>();
}
