/*
 * Base dialog component for the main X manager frame. It opens or closes the frame as its
 * visibility value changes; that value is true only while enabled is true and the connection state
 * equals CONNECTED. VisibilityListener feeds each new value into updateVisibility. In tray-only
 * mode the frame is never opened this way, but it can still be closed.
 */
package com.meldavex.rx.xmanager.present.app;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.present.app.frame.XManagerFramePresentation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class XManagerFrameTopic<PresentationType extends XManagerFramePresentation> extends AbstractDialogComponent<PresentationType> {
  private final boolean isTrayOnly;
  private final boolean isExecuteOnly;

  private final PropertyChangeListener visibilityListener = new VisibilityListener();
  private final Value<Boolean> visibility;

  protected XManagerFrameTopic(Value<Boolean> enabled, boolean isTrayOnly, boolean isExecuteOnly,
                               Value<DomainLinkedAppModel.ConnectionState> connectionState) {
    super(enabled);
    this.isTrayOnly = isTrayOnly;
    this.isExecuteOnly = isExecuteOnly;
    // Combines both conditions. For example, enabled true with a lost connection gives false and
    // closes the frame; enabled true with CONNECTED gives true and opens it.
    visibility = Expression.and(
        enabled,
        Expression.equal(
          connectionState,
          Expression.constant(DomainLinkedAppModel.ConnectionState.CONNECTED))
    );
    WeakPropertyChangeListener.add(visibility, visibilityListener);
  }

  public void updateVisibility(boolean isVisible) {
    if (isVisible) {
      // In tray-only mode a true visibility does nothing here.
      if (!isTrayOnly) {
        getOpenCommand().execute();
      }
    }
    else {
      // A null presentation is skipped, so going invisible while nothing is open does nothing.
      DialogPresentation presentation = getValue();
      if (presentation != null) {
        presentation.getCloseCommand().execute();
      }
    }
  }

  public boolean isExecuteOnly() {
    return isExecuteOnly;
  }

  private class VisibilityListener implements PropertyChangeListener {
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      updateVisibility((Boolean) evt.getNewValue());
    }
  }
}
