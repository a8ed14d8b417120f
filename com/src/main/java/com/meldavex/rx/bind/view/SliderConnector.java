/*
 * Lets a JSlider read and write a supplied BoundedRangeModel while bound. Unbind gives the slider
 * a fresh DefaultBoundedRangeModel, so later slider moves no longer change the supplied model.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.presentation.component.Component;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JSlider;

class SliderConnector extends ComponentConnector<JSlider,Component<?>>
{
    static SliderConnector bind(JSlider jcomponent, Component<?> component, BoundedRangeModel model)
    {
        return new SliderConnector(jcomponent,component,model);
    }

    private SliderConnector(JSlider jcomponent, Component<?> component, BoundedRangeModel model)
    {
        super(jcomponent,component);
        jcomponent.setModel(model);
    }

    @Override
    public void unbind()
    {
        super.unbind();
        jcomponent.setModel(new DefaultBoundedRangeModel());
    }
}
