/*
 * Multi-list selection of identifiable definitions. It records the id of the last non-null
 * selection in a shared value and restores a selection whenever the trigger value changes.
 * ensureSelection first searches every element for the recorded id. If none matches, it picks the
 * first element of the first non-empty section. The trigger is watched through a weak listener
 * that unregister() removes.
 */
package com.meldavex.rx.xmanager.present.app.frame;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.bind.presentation.MultiSelection;
import com.meldavex.rx.xmanager.model.IdentifiableBean;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

public class DefinitionSelection extends MultiSelection<IdentifiableBean> {
  private final Value<?> trigger;
  /**
   * Held in a field so the weakly added listener stays reachable for as long as this selection
   * exists.
   */
  private final PropertyChangeListener triggerListener = new DomainModelChangeListener();
  private final WeakPropertyChangeListener modelListener;
  private final MutableValue<UUID> lastSelectedId;

  @SafeVarargs
  public DefinitionSelection(Value<?> trigger, final MutableValue<UUID> lastSelectedId,
                             ListSelection<? extends IdentifiableBean>... listSelections) {
    this.trigger = trigger;
    this.lastSelectedId = lastSelectedId;
    for (ListSelection<? extends IdentifiableBean> listSelection : listSelections) {
      addList(listSelection);
    }

    // Null selections are not recorded, so clearing the selection keeps the previous id for later
    // restoration.
    addValueChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        IdentifiableBean obj = (IdentifiableBean) evt.getNewValue();
        if (obj != null) {
          lastSelectedId.setValue(obj.getId());
        }
      }
    });

    modelListener = WeakPropertyChangeListener.add(trigger, triggerListener);
  }

  public void ensureSelection() {
    // A stored id is tried first; the first element with an equal id is selected and the method
    // stops.
    UUID id = lastSelectedId.getValue();
    if (id != null) {
      for (IdentifiableBean element : getElements()) {
        if (element.getId().equals(id)) {
          setValue(element);
          return;
        }
      }
    }

    // Fallback when no id is stored or none matches. For example, if the first section is empty
    // and the second starts with A, then A is selected. If every section is empty, the selection
    // is left unchanged.
    for (MultiSelection.Section section : getSections()) {
      Object first = section.getFirst();
      if (first != null) {
        setValue((IdentifiableBean) first);
        return;
      }
    }
  }

  /**
   * Removes the trigger listener, so later trigger changes no longer call ensureSelection.
   */
  public void unregister() {
    modelListener.unregister();
  }

  private class DomainModelChangeListener implements PropertyChangeListener {
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      ensureSelection();
    }
  }
}
