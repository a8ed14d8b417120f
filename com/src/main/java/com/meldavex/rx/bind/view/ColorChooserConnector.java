/*
 * Keeps a JColorChooser's own selection model and a given ColorSelectionModel showing the same
 * color, and ties the chooser's enabled state to the component through ComponentConnector. Each
 * model gets a listener that copies its selected color into the other model. The constructor then
 * pushes the given model's color into the chooser, and unbind detaches both listeners.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.presentation.component.Component;

import javax.swing.JColorChooser;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Represents a binding between a {@link JColorChooser} and a {@link ColorSelectionModel}, keeping
 * the selected colors of both in sync.  Binding can be undone with a call to the
 * {@link #unbind()} method.
 */
class ColorChooserConnector extends ComponentConnector<JColorChooser, Component<?> > {
    private static class ColorChangeListener implements ChangeListener {
        private final ColorSelectionModel opposite;

        private ColorChangeListener(ColorSelectionModel opposite) {
            this.opposite = opposite;
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            // The event source is the model that changed, so one listener class serves both
            // directions.
            ColorSelectionModel model = (ColorSelectionModel) e.getSource();
            opposite.setSelectedColor(model.getSelectedColor());
        }
    }

    private final ColorSelectionModel model1;
    private final ColorSelectionModel model2;
    private final ChangeListener listener1;
    private final ChangeListener listener2;

    static ColorChooserConnector bind(JColorChooser jcomponent, Component<?> component, ColorSelectionModel model) {
        return new ColorChooserConnector(jcomponent, component, model);
    }

    private ColorChooserConnector(JColorChooser jcomponent, Component<?> component, ColorSelectionModel model) {
        super(jcomponent, component);



        this.model1 = jcomponent.getSelectionModel();
        model2 = model;
        listener1 = new ColorChangeListener(model2);
        listener2 = new ColorChangeListener(model1);

        model1.addChangeListener(listener1);
        model2.addChangeListener(listener2);
        // The given model's color wins at bind time. This runs after both listeners are attached,
        // so listener1 also writes the same color back into model2.
        model1.setSelectedColor(model2.getSelectedColor());
    }

    @Override
    public void unbind() {
        super.unbind();
        model1.removeChangeListener(listener1);
        model2.removeChangeListener(listener2);
    }

}
