package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.guiutils.components.FramePanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Represents a binding between a
 * {@link com.meldavex.rx.guiutils.components.FramePanel} and
 * {@link Value}.  The binding can be broken
 * using the {@link #unbind()} method.
 */
public class FramePanelConnector implements Connector {

    /**
     * Create a FramePanelConnector.
     * @param framePanel - the JComponent to which the title is bound.
     * @param title - the Value that holds the title for this frame panel
     */
    static FramePanelConnector connect(FramePanel framePanel, Value<String> title) {

        return new FramePanelConnector(framePanel, title);
    }

    /**
     * Create a FramePanelConnector.
     * @param framePanel - the JComponent to which the title is bound.
     * @param title - the Value that holds the title for this frame panel
     */
    private FramePanelConnector (FramePanel framePanel, Value<String> title) {

        this.framePanel = framePanel;
        this.title = title;

        // The title is applied before the listener is registered, so the panel shows the current
        // value immediately.
        framePanel.setTitle(getTitleValue());

        // titleChangeListener is declared below, but it is already set because field initializers
        // run before this body.
        weakTitleChangeListener = WeakPropertyChangeListener.add(title, titleChangeListener);
    }

    private class TitleChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            framePanel.setTitle(getTitleValue());
        }
    }

    private final FramePanel framePanel;
    private final Value<String> title;
    private final TitleChangeListener titleChangeListener = new TitleChangeListener();
    private final WeakPropertyChangeListener weakTitleChangeListener;

    /**
     * Null is shown as an empty title, so setTitle never receives null from this binding.
     */
    private String getTitleValue() {
        String value = title.getValue();
        return (value != null) ? value : "";
    }

    /**
     * Unbind the component from the Value.
     */
    @Override
    public void unbind() {

        // No other state needs resetting. The panel keeps the last title it was given.
        weakTitleChangeListener.unregister();
    }
}
