/*
 * Drives a find-key dialog. Key events go into a MappedKeyBehavior built for the selected keyboard
 * map: real ones arrive from the view through addRawKeyEvent, and a simulated press, typed and
 * release sequence is built from the two combo selections. handleMappedKeyBehavior classifies the
 * analyzed behavior, stores the matching macro, keysym, mapped key or unmapped key in the found
 * fields, sets findKeyResult and fills the label for that case. Each go-to or create command is
 * enabled only while findKeyResult holds its own case, so it reads the found field set alongside
 * that value, switches the keyboard maps tab, selects the entry and runs the close command.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.IdentifiableElement;
import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.keyboard.MacroEntry;
import com.meldavex.rx.xmanager.model.keyboard.MappedKeyEntry;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xmanager.view.keyboardmap.MappedKeyBehavior;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;

public class FindMappingDialogPresentation implements DialogPresentation {
  private MappedKeyBehavior mappedKeyBehavior;
  /**
   * Set once a KEY_TYPED event has been analyzed in the current sequence, so the final release
   * does not analyze and report the same keystroke again; it is cleared whenever a fresh
   * MappedKeyBehavior starts the next sequence.
   */
  private boolean sawTyped = false;
  /**
   * Number of presses in the current sequence not yet matched by a release; analysis on release
   * waits until this drops back to zero, so a chord of several keys is reported as one keystroke.
   */
  private int keyPressedCount = 0;

  final private UserPromptManager userPromptManager;
  final private Bean<KeyboardMapsPreferences> preferences;
  final private ListSelection<KeyboardMap> selection;

  final private Command<Void> closeCommand;
  final private KeyboardMapsPresentation keyboardMapsPresentation;
  final private MutableValue<FindKeyEnum> findKeyResult;
  final private Command<Void> resetCommand;
  final private ComboComponent<VirtualKey> virtualKeyCombo;
  final private ComboComponent<KeyLocation> keyLocationCombo;
  final private TextField testKeyField;
  final private TextField shortcutDefinitionLabel;
  final private TextField keyDefinitionLabel;
  final private TextField supportedCharacterLabel;
  final private TextField unsupportedCharacterLabel;
  final private TextField unsupportedXKeysymLabel;
  final private TextField undefinedKeyLabel;
  final private Command<Void> goToShortcutDefinitionCommand;
  final private Command<Void> goToKeyDefinitionCommand;
  final private Command<Void> goToSupportedCharacterDefinitionCommand;
  final private Command<Void> goToUnsupportedCharacterDefinitionCommand;
  final private Command<Void> createDefinitionCommand;

  /**
   * Results of the last classification: handleMappedKeyBehavior clears all four and then sets at
   * most one of them, and the command enabled for the current findKeyResult reads that one.
   */
  private XKeySym foundKeysym;
  private MappedKeyEntry foundMappedKeyEntry;
  private MacroEntry foundMacroEntry;
  private VirtualKeyAndLocation foundUndefinedKey;

  public FindMappingDialogPresentation(final TaskExecutors executors, final Command<Void> closeCommand, final ListSelection<KeyboardMap> selection,
          final KeyboardMapsPresentation keyboardMapsPresentation,
          final Bean<KeyboardMapsPreferences> preferences, final Value<Boolean> enabled) {
    userPromptManager = new UserPromptManagerImpl(executors);
    this.selection = selection;
    this.preferences = preferences;
    this.closeCommand = closeCommand;
    this.keyboardMapsPresentation = keyboardMapsPresentation;

    // Starts as WaitingForKey, which none of the command enablement expressions match, so no go-to
    // or create command is enabled until a key has been classified.
    this.findKeyResult = ValueHolder.create(FindKeyEnum.WaitingForKey);
    this.testKeyField = TextField.create(ValueHolder.create(""));
    this.shortcutDefinitionLabel = TextField.create(ValueHolder.create(""));
    this.keyDefinitionLabel = TextField.create(ValueHolder.create(""));
    this.supportedCharacterLabel = TextField.create(ValueHolder.create(""));
    this.unsupportedCharacterLabel = TextField.create(ValueHolder.create(""));
    this.unsupportedXKeysymLabel = TextField.create(ValueHolder.create(""));
    this.undefinedKeyLabel = TextField.create(ValueHolder.create(""));
    // Pre-fill the unsupported-character label with sample values
    unsupportedCharacterLabel
    .setValue(MessageFormat.format(ResourceUtils.forMessageFormat(IdentifiableElement.getResourceString(
            "KeyboardMapFindKeyDLG_MSG_LocatedUnsupportedCharacterDefinition")), 'W', "\0", "KeySymName"));

    // UNKNOWN is removed so only concrete locations can be chosen; the values are copied into a
    // LinkedList because the list from Arrays.asList is fixed-size and would reject the remove.
    final List<KeyLocation> locations = new LinkedList<KeyLocation>();
    locations.addAll(Arrays.asList(KeyLocation.values()));
    locations.remove(KeyLocation.UNKNOWN);
    this.keyLocationCombo = ComboComponent.create(ValueHolder.create(KeyLocation.class), locations.toArray(new KeyLocation[locations.size()]));
    this.virtualKeyCombo = ComboComponent.create(ValueHolder.create(VirtualKey.class), VirtualKey.values());
    // Changing either combo reruns the simulated lookup, which returns early until both a key and
    // a location are chosen.
    this.virtualKeyCombo.addValueChangeListener(new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent evt) {
        showResultsForKeyNameOrLocationSelection();
      }
    });
    this.keyLocationCombo.addValueChangeListener(new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent evt) {
        showResultsForKeyNameOrLocationSelection();
      }
    });
    // Restores the starting state: an empty test field, a new behavior for the current selection,
    // a zero press count, WaitingForKey, and both combos reset to null so no simulated lookup runs
    // until both are chosen again.
    this.resetCommand = new AbstractVoidCommand(enabled) {
      @Override
      protected void executeImpl() {
        testKeyField.setValue("");
        mappedKeyBehavior = new MappedKeyBehavior(FindMappingDialogPresentation.this.selection.getValue());
        keyPressedCount = 0;
        findKeyResult.setValue(FindKeyEnum.WaitingForKey);
        virtualKeyCombo.setValue(null);
        keyLocationCombo.setValue(null);
      }
    };
    this.goToShortcutDefinitionCommand = new GoToShortcutDefinitionCommand(enabled);
    this.goToKeyDefinitionCommand = new GoToKeyDefinitionCommand(enabled);
    this.goToSupportedCharacterDefinitionCommand = new GoToSupportedCharacterDefinitionCommand(enabled);
    this.goToUnsupportedCharacterDefinitionCommand = new GoToUnsupportedCharacterDefinitionCommand(enabled);
    this.createDefinitionCommand = new CreateDefinitionCommand(enabled);
    // Run once here so mappedKeyBehavior exists before the view delivers its first event to
    // addRawKeyEvent.
    resetCommand.execute();
  }

  /**
   * Simulates the chosen key at the chosen location by adding a KEY_PRESSED, optionally a
   * KEY_TYPED carrying the key's Unicode character, and a KEY_RELEASED to a fresh behavior, which
   * is then analyzed and classified exactly like real input.
   */
  private void showResultsForKeyNameOrLocationSelection() {
    testKeyField.setValue("");
    final JLabel dummyComponent = new JLabel();

    if (virtualKeyCombo.getValue() == null || keyLocationCombo.getValue() == null) {
      return;
    }

    final VirtualKey virtualKey = virtualKeyCombo.getValue();
    final KeyLocation location = keyLocationCombo.getValue();
    final int keyCode = virtualKey.getCode();
    final int keyLocation = location.getValue();
    final KeyboardMap keyboardMap = getSelection().getSelection();
    final VirtualKeyAndLocation virtualKeyAndLocation = new VirtualKeyAndLocation(virtualKey, location);
    // A zero Unicode character means the key yields no text, so no typed event is simulated for
    // it.
    boolean itIsText = (virtualKey.getUnicodeCharacter() != '\0');
    // A new behavior and zero count discard any half-finished real key sequence, so it cannot mix
    // with the simulated events.
    mappedKeyBehavior = new MappedKeyBehavior(selection.getValue());
    keyPressedCount = 0;
    mappedKeyBehavior.addEvent(new KeyEvent(dummyComponent, KeyEvent.KEY_PRESSED, 0, 0, keyCode, '\0', keyLocation));
    // Example: for a key that has a character, if a macro on the same key and location has neither
    // Alt nor Shift set, or the key appears in the mapped key list, itIsText turns false and only
    // press and release are sent, so the macro or mapped key is reported instead of the character.
    if (itIsText) {
      for (final MacroEntry entry : keyboardMap.getKeyboardMacros()) {
        if (entry.getKeyAndLocation().equals(virtualKeyAndLocation)) {
          if (!entry.isAltPressed() && !entry.isShiftPressed()) {
            itIsText = false;
            break;
          }
        }
      }
      if (itIsText) {
        for (final MappedKeyEntry entry : keyboardMap.getMappedKeys()) {
          if (entry.getKey().equals(virtualKeyAndLocation)) {
            itIsText = false;
            break;
          }
        }
      }
    }
    if (itIsText) {
      // The typed event uses an undefined key code and location zero, the form AWT gives real
      // KEY_TYPED events.
      mappedKeyBehavior.addEvent(new KeyEvent(dummyComponent, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, virtualKey.getUnicodeCharacter(), 0));
    }
    mappedKeyBehavior.addEvent(new KeyEvent(dummyComponent, KeyEvent.KEY_RELEASED, 0, 0, keyCode, '\0', keyLocation));
    mappedKeyBehavior.analyzeBehavior();
    handleMappedKeyBehavior();
  }

  public Command<Void> getCloseCommand() {
    return closeCommand;
  }

  public Command<Void> getCreateDefinitionCommand() {
    return createDefinitionCommand;
  }

  public MutableValue<FindKeyEnum> getFindKeyResult() {
    return findKeyResult;
  }

  public Command<Void> getGoToKeyDefinitionCommand() {
    return goToKeyDefinitionCommand;
  }

  public Command<?> getGoToShortcutDefinitionCommand() {
    return goToShortcutDefinitionCommand;
  }

  public Command<Void> getGoToSupportedCharacterDefinitionCommand() {
    return goToSupportedCharacterDefinitionCommand;
  }

  public Command<Void> getGoToUnsupportedCharacterDefinitionCommand() {
    return goToUnsupportedCharacterDefinitionCommand;
  }

  public TextField getKeyDefinitionLabel() {
    return keyDefinitionLabel;
  }

  public ComboComponent<KeyLocation> getKeyLocationCombo() {
    return keyLocationCombo;
  }

  public Bean<KeyboardMapsPreferences> getPreferences() {
    return preferences;
  }

  public Command<Void> getResetCommand() {
    return resetCommand;
  }

  public ListSelection<KeyboardMap> getSelection() {
    return selection;
  }

  public TextField getShortcutDefinitionLabel() {
    return shortcutDefinitionLabel;
  }

  public TextField getSupportedCharacterLabel() {
    return supportedCharacterLabel;
  }

  public TextField getTestKeyField() {
    return testKeyField;
  }

  public TextField getUndefinedKeyLabel() {
    return undefinedKeyLabel;
  }

  public TextField getUnsupportedCharacterLabel() {
    return unsupportedCharacterLabel;
  }

  public TextField getUnsupportedXKeysymLabel() {
    return unsupportedXKeysymLabel;
  }

  public UserPromptManager getUserPromptManager() {
    return userPromptManager;
  }

  public ComboComponent<VirtualKey> getVirtualKeyCombo() {
    return virtualKeyCombo;
  }

  public void dispose() {
    // nothing to do
  }

  //
  // Methods called by the view
  //

  public void addRawKeyEvent(final KeyEvent keyEvent) {
    // Each event is recorded before the switch, so any analysis below sees the whole sequence so
    // far, including this event.
    mappedKeyBehavior.addEvent(keyEvent);
    switch (keyEvent.getID()) {
    case KeyEvent.KEY_PRESSED:
      keyPressedCount++;
      // A real press clears both combos so they no longer show a selection unrelated to the key
      // being tested.
      virtualKeyCombo.setValue(null);
      keyLocationCombo.setValue(null);
      break;

    case KeyEvent.KEY_RELEASED:
      // The count drops only when the behavior reports this key as pressed, and never below zero.
      if (keyPressedCount > 0 && mappedKeyBehavior.hasKeyBeenPressed(keyEvent)) {
        keyPressedCount--;
      }
      // When every press is released the sequence ends: if no typed event already reported it, the
      // chord is analyzed and shown by key name, and either way a new behavior starts the next
      // sequence. Example: Shift down, F5 down, F5 up, Shift up moves the count 1, 2, 1, 0, so
      // analysis runs only on the Shift release.
      if (keyPressedCount == 0) {
        if (!sawTyped) {
          mappedKeyBehavior.analyzeBehavior();
          testKeyField.setValue(mappedKeyBehavior.getMappedKeyName());
          handleMappedKeyBehavior();
        }
        mappedKeyBehavior = new MappedKeyBehavior(selection.getValue());
        sawTyped = false;
      }
      break;

    case KeyEvent.KEY_TYPED:
      // A typed event is analyzed at once and shown as the character it produced when there is
      // one, otherwise by key name.
      sawTyped = true;
      mappedKeyBehavior.analyzeBehavior();
      testKeyField.setValue(
              mappedKeyBehavior.isGeneratedUnicodeCharacter() ? "" + mappedKeyBehavior.getUnicodeCharacter() : mappedKeyBehavior.getMappedKeyName());
      handleMappedKeyBehavior();
      // When the behavior holds only this one typed event, it is replaced at once and sawTyped
      // cleared, so the next key starts a clean sequence.
      if (mappedKeyBehavior.containsOnlyOneKeyTypedEvent()) {
        mappedKeyBehavior = new MappedKeyBehavior(selection.getValue());
        sawTyped = false;
      }
      break;
    }
  }

  /**
   * Chooses one outcome in priority order: a mapped macro first, then a generated Unicode
   * character, then a mapped key entry, and otherwise an undefined key. For a character, a found
   * keysym gives the supported or unsupported case depending on whether the character is in the
   * keymap, and no keysym gives UnsupportedXKeysym.
   */
  private void handleMappedKeyBehavior() {
    foundKeysym = null;
    foundMacroEntry = null;
    foundMappedKeyEntry = null;
    foundUndefinedKey = null;
    if (mappedKeyBehavior.getMappedMacro() != null) {
      foundMacroEntry = mappedKeyBehavior.getMappedMacro();
      findKeyResult.setValue(FindKeyEnum.ShortcutDefinition);
      shortcutDefinitionLabel.setValue(MessageFormat.format(ResourceUtils.forMessageFormat(IdentifiableElement.getResourceString(
              "KeyboardMapFindKeyDLG_MSG_LocatedMacroDefinition")), foundMacroEntry.toString()));
    }
    else if (mappedKeyBehavior.isGeneratedUnicodeCharacter()) {
      foundKeysym = mappedKeyBehavior.getxKeySymForUnicodeCharacter();
      if (foundKeysym != null) {
        if (mappedKeyBehavior.isUnicodeCharacterIsInKeymap()) {
          findKeyResult.setValue(FindKeyEnum.SupportedCharacterDefinition);
          supportedCharacterLabel.setValue(MessageFormat.format(ResourceUtils.forMessageFormat(IdentifiableElement.getResourceString(
                  "KeyboardMapFindKeyDLG_MSG_LocatedSupportedCharacterDefinition")), mappedKeyBehavior.getUnicodeCharacter(), getUnicodeForCharacter(),
                  foundKeysym.localizedName));
        }
        else {
          findKeyResult.setValue(FindKeyEnum.UnsupportedCharacterDefinition);
          unsupportedCharacterLabel.setValue(MessageFormat.format(ResourceUtils.forMessageFormat(IdentifiableElement.getResourceString(
                  "KeyboardMapFindKeyDLG_MSG_LocatedUnsupportedCharacterDefinition")), mappedKeyBehavior.getUnicodeCharacter(), getUnicodeForCharacter(),
                  foundKeysym.localizedName));
        }
      }
      else {
        findKeyResult.setValue(FindKeyEnum.UnsupportedXKeysym);
        unsupportedXKeysymLabel.setValue(MessageFormat.format(ResourceUtils.forMessageFormat(IdentifiableElement.getResourceString(
                "KeyboardMapFindKeyDLG_MSG_LocatedUnknownCharacterDefinition")), mappedKeyBehavior.getUnicodeCharacter(), getUnicodeForCharacter()));
      }
    }
    else if (mappedKeyBehavior.getMappedKeyEntry() != null) {
      foundMappedKeyEntry = mappedKeyBehavior.getMappedKeyEntry();
      findKeyResult.setValue(FindKeyEnum.KeyDefinition);
      keyDefinitionLabel.setValue(MessageFormat.format(
              ResourceUtils.forMessageFormat(IdentifiableElement.getResourceString("KeyboardMapFindKeyDLG_MSG_LocatedKeyDefinition")),
              foundMappedKeyEntry.getKey(), foundMappedKeyEntry.getxKeySyms()));
    }
    else {
      findKeyResult.setValue(FindKeyEnum.UndefinedKey);
      foundUndefinedKey = mappedKeyBehavior.getUnmappedKey();
      undefinedKeyLabel.setValue(MessageFormat.format(ResourceUtils.forMessageFormat(IdentifiableElement.getResourceString(
              "KeyboardMapFindKeyDLG_MSG_UndefinedKey")), foundUndefinedKey));
    }
  }

  /**
   * Gives the behavior's character as lowercase hex, left-padded with zeros to at least four
   * digits, as in 'W' (0x57) giving "0057" or 0xE9 giving "00e9".
   */
  private String getUnicodeForCharacter() {
    String unicode = Integer.toHexString(mappedKeyBehavior.getUnicodeCharacter());
    while (unicode.length() < 4) {
      unicode = "0" + unicode;
    }
    return unicode;
  }

  //
  // Commands
  //

  private class CreateDefinitionCommand extends AbstractVoidCommand {
    private CreateDefinitionCommand(final Value<Boolean> enabled) {
      // Enabled only while the outcome is UndefinedKey, so foundUndefinedKey has been set by the
      // classification whenever this runs.
      super(Expression.and(enabled, Expression.equal(findKeyResult, Expression.constant(FindKeyEnum.UndefinedKey))));
    }

    @Override
    protected void executeImpl() {
      keyboardMapsPresentation.getTabbedPaneIndex().setValue(KeyboardMapTabEnum.MAP_KEYS);
      // A new entry keyed to the unmapped key is appended to the map-keys list and selected there
      // before the dialog closes.
      final MappedKeyEntry mappedKeyEntry = new MappedKeyEntry();
      mappedKeyEntry.setKey(foundUndefinedKey);
      keyboardMapsPresentation.getMapKeyPresentation().getMappedKeyList().getValue().add(mappedKeyEntry);
      keyboardMapsPresentation.getMapKeyPresentation().getSelection().setValue(mappedKeyEntry);
      FindMappingDialogPresentation.this.closeCommand.execute();
    }
  }

  private class GoToKeyDefinitionCommand extends AbstractVoidCommand {
    private GoToKeyDefinitionCommand(final Value<Boolean> enabled) {
      // Enabled only for the KeyDefinition outcome, the one case in which foundMappedKeyEntry is
      // set.
      super(Expression.and(enabled, Expression.equal(findKeyResult, Expression.constant(FindKeyEnum.KeyDefinition))));
    }

    @Override
    protected void executeImpl() {
      keyboardMapsPresentation.getTabbedPaneIndex().setValue(KeyboardMapTabEnum.MAP_KEYS);
      keyboardMapsPresentation.getMapKeyPresentation().getSelection().setValue(foundMappedKeyEntry);
      FindMappingDialogPresentation.this.closeCommand.execute();
    }
  }

  private class GoToShortcutDefinitionCommand extends AbstractVoidCommand {
    private GoToShortcutDefinitionCommand(final Value<Boolean> enabled) {
      // Enabled only for the ShortcutDefinition outcome, the one case in which foundMacroEntry is
      // set.
      super(Expression.and(enabled, Expression.equal(findKeyResult, Expression.constant(FindKeyEnum.ShortcutDefinition))));
    }

    @Override
    protected void executeImpl() {
      keyboardMapsPresentation.getTabbedPaneIndex().setValue(KeyboardMapTabEnum.SHORTCUT_DEFINITION);
      keyboardMapsPresentation.getShortcutDefinitionPresentation().getMacroEntryList().setSelectedElement(foundMacroEntry);
      FindMappingDialogPresentation.this.closeCommand.execute();
    }
  }

  private class GoToSupportedCharacterDefinitionCommand extends AbstractVoidCommand {
    private GoToSupportedCharacterDefinitionCommand(final Value<Boolean> enabled) {
      // Enabled only for SupportedCharacterDefinition, which is set only when foundKeysym is
      // non-null.
      super(Expression.and(enabled, Expression.equal(findKeyResult, Expression.constant(FindKeyEnum.SupportedCharacterDefinition))));
    }

    @Override
    protected void executeImpl() {
      keyboardMapsPresentation.getTabbedPaneIndex().setValue(KeyboardMapTabEnum.CHARACTERS);
      keyboardMapsPresentation.getSupportedCharactersPresentation().jumpToCharacter(foundKeysym);
      FindMappingDialogPresentation.this.closeCommand.execute();
    }
  }

  private class GoToUnsupportedCharacterDefinitionCommand extends AbstractVoidCommand {
    private GoToUnsupportedCharacterDefinitionCommand(final Value<Boolean> enabled) {
      // Like the supported-character command, this jumps to foundKeysym on the characters tab; the
      // two differ only in which outcome enables them.
      super(Expression.and(enabled, Expression.equal(findKeyResult, Expression.constant(FindKeyEnum.UnsupportedCharacterDefinition))));
    }

    @Override
    protected void executeImpl() {
      keyboardMapsPresentation.getTabbedPaneIndex().setValue(KeyboardMapTabEnum.CHARACTERS);
      keyboardMapsPresentation.getSupportedCharactersPresentation().jumpToCharacter(foundKeysym);
      FindMappingDialogPresentation.this.closeCommand.execute();
    }
  }

}
