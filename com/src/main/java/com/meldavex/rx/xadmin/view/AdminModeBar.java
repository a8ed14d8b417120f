/*
 * A toggle-button bar that switches the admin frame between four modes. Each button is bound to
 * one value of the frame presentation's shared mode component. The constructor builds and binds
 * the buttons, subscribes to the recovery-mode value and then applies its current state once.
 * updateModeControls compares that value with _restrictedMode, the bar's only mutable state. On a
 * change it either strips the bar down to the accounts button and forces the mode to
 * USER_ACCOUNTS, or restores all four buttons in their original order.
 */
package com.meldavex.rx.xadmin.view;

import com.meldavex.rx.bind.presentation.component.MutableComponent;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.RotatedTextIcon;
import com.meldavex.rx.guiutils.components.ModeBar;
import com.meldavex.rx.xadmin.model.AdminModes;
import com.meldavex.rx.xadmin.present.XAdminFramePresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public class AdminModeBar extends ModeBar
{
    public AdminModeBar( final XAdminFramePresentation present )
    {
        super(2);
        _adminPresent = present;
        // Matches the four buttons added below, so a recovery mode that is off or null at start
        // changes nothing.
        _restrictedMode = false;

        setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 5 ) );
        Font buttonFont = UIManager.getFont( "Button.font" );

        // This one mode component is shared by all four bindings and is also written by
        // updateModeControls.
        final MutableComponent<AdminModes> modeSelection = present.getModeComponent();

        _composition = new JToggleButton( new RotatedTextIcon( 2, XManagerIcons.domainCompositionIcon, buttonFont, resources.getString("COMMAND_DomainCompositionMode") ) );
        requestFocusOnSelect(_composition);
        _status = new JToggleButton( new RotatedTextIcon( 2, XManagerIcons.domainStatusIcon, buttonFont, resources.getString("COMMAND_DomainStatusMode") ) );
        requestFocusOnSelect(_status);
        _definitions = new JToggleButton( new RotatedTextIcon( 2, XManagerIcons.domainDefinitionsIcon, buttonFont, resources.getString("COMMAND_SharedDefinitionsMode") ) );
        requestFocusOnSelect(_definitions);
        _accounts = new JToggleButton( new RotatedTextIcon( 2, XManagerIcons.domainAuthorizationIcon, buttonFont, resources.getString("COMMAND_UserAuthenticationMode") ) );
        requestFocusOnSelect(_accounts);


        Insets margin = new Insets( 3, 3, 3, 3 );
        _composition.setMargin( margin );
        _status.setMargin( margin );
        _definitions.setMargin( margin );
        _accounts.setMargin( margin );

        // The status button is bound to LOAD_AND_DISTRIBUTION, not to a mode named after status.
        Bindings.bind( _composition, modeSelection, AdminModes.DOMAIN_COMPOSITION );
        Bindings.bind( _definitions, modeSelection, AdminModes.SHARED_DEFINITIONS );
        Bindings.bind( _status, modeSelection, AdminModes.LOAD_AND_DISTRIBUTION );
        Bindings.bind( _accounts, modeSelection, AdminModes.USER_ACCOUNTS );

        // The bar is rebuilt when recovery mode changes, and once at the end of construction so a
        // recovery mode that is already on is applied.
        _adminPresent.getRecoveryMode().addValueChangeListener( new PropertyChangeListener()
        {
        public void propertyChange(final PropertyChangeEvent evt)
        {
            updateModeControls();
        }
        } );


        add(_composition);
        add(_status);
        add(_definitions);
        add(_accounts);

        updateModeControls();
    }

    /**
     * Acts only on a transition. Null counts as false, and a repeated true or false does nothing.
     * For example, a first true event removes three buttons and sets _restrictedMode to true, and
     * a second true event is ignored.
     */
    private void updateModeControls()
    {
        Boolean recoveryModeValue = _adminPresent.getRecoveryMode().getValue();
        boolean value = recoveryModeValue != null ? recoveryModeValue : false;
        if ( value != _restrictedMode )
        {
            if ( value )
            {
                // Only the accounts button stays in the bar.
                this.remove(_composition);
                this.remove(_status);
                this.remove(_definitions);

                // Switches the mode to the one whose button is still shown.
                _adminPresent.getModeComponent().setValue(AdminModes.USER_ACCOUNTS);

                _accounts.requestFocus();
            }
            else
            {
                // The accounts button is taken out and re-added last, so the order composition,
                // status, definitions, accounts matches construction.
                this.remove(_accounts);

                this.add(_composition);
                this.add(_status);
                this.add(_definitions);
                this.add(_accounts);

                _accounts.requestFocus();
            }

            // Records the applied state so the next call can detect a real change.
            _restrictedMode = value;
        }
    }

    /**
     * Moves keyboard focus to the button each time an item event finds it selected. Deselection
     * events are ignored.
     */
    private void requestFocusOnSelect(final JToggleButton button)
    {
        button.addItemListener( new ItemListener()
        {
        public void itemStateChanged(final ItemEvent e)
        {
            if (button.isSelected())
            {
                button.requestFocus();
            }
        }
        } );
    }

    private final XAdminFramePresentation _adminPresent;

    private final JToggleButton _composition;
    private final JToggleButton _status;
    private final JToggleButton _definitions;
    private final JToggleButton _accounts;

    private boolean _restrictedMode;

    /**
     * Supplies the four button captions.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle ( "com.meldavex.rx.xadmin.view.XAdmin" );
}
