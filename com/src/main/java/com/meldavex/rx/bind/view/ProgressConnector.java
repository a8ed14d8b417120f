/*
 * Drives a JProgressBar from a supplied BoundedRangeModel while bound. Unbind installs a fresh
 * DefaultBoundedRangeModel, so the bar no longer reads the supplied model.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.presentation.component.Component;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JProgressBar;

class ProgressConnector extends ComponentConnector<JProgressBar,Component<?>>
{
    static ProgressConnector bind(JProgressBar jcomponent, Component<?> component, BoundedRangeModel model)
    {
        return new ProgressConnector(jcomponent,component,model);
    }

    private ProgressConnector(JProgressBar jcomponent, Component<?> component, BoundedRangeModel model)
    {
        super(jcomponent,component);
        // The bar takes its value and range from the model; the component is passed only to the
        // base connector.
        jcomponent.setModel(model);
    }

    @Override
    public void unbind()
    {
        super.unbind();
        jcomponent.setModel(new DefaultBoundedRangeModel());
    }
}
