/*
 * Builds the on-screen prompt that asks for an XDMCP broadcast address. One shared factory makes a
 * new presentation for each prompt, and each presentation binds a combo to that prompt's broadcast
 * address property, offering the same fixed suggestion list.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.XDMCPBroadcastAddressPrompt;

import java.util.Arrays;

/**
 * Prompt for the XDMCP broadcast address. The user picks from suggestions or enters an address.
 */
public class XDMCPBroadcastAddressPresentation extends UserPromptPresentation<XDMCPBroadcastAddressPrompt> {

    /**
     * The IPv4 limited broadcast address is the only suggestion. This one list object is shared by
     * every combo, so any change to it reaches all prompts.
     */
    private final static ObservableList<String> ADDRESS_SUGGESTIONS =
        new MutableArrayList<String>(Arrays.asList("255.255.255.255"), "XDMCPBroadcastAddressPresentation.ADDRESS_SUGGESTIONS");

    /**
     * The factory keeps no state, so one shared instance serves every prompt.
     */
    private static final Factory factory = new Factory();

    public static PromptPresentationFactory<XDMCPBroadcastAddressPrompt> getFactory() {
        return factory;
    }



    private static class Factory implements PromptPresentationFactory<XDMCPBroadcastAddressPrompt> {

        private Factory() {
        }

        /**
         * Each call builds a fresh presentation, so prompts share no component except the
         * suggestion list.
         */
        public UserPromptPresentation<XDMCPBroadcastAddressPrompt> create(TaskExecutors executors, XDMCPBroadcastAddressPrompt prompt) {
            return new XDMCPBroadcastAddressPresentation(executors, prompt);
        }

    }

    private final ComboComponent<String> broadcastAddressCombo;

    public XDMCPBroadcastAddressPresentation(TaskExecutors executors, XDMCPBroadcastAddressPrompt prompt) {
        // The combo below reads the inherited prompt field rather than the parameter.
        super(executors, prompt);

        // The combo writes its selection back to the prompt's BROADCAST_ADDRESS property.
        broadcastAddressCombo = ComboComponent.create(
                this.prompt.getMutableProperty(XDMCPBroadcastAddressPrompt.BROADCAST_ADDRESS),
                ADDRESS_SUGGESTIONS
        );
    }

    public ComboComponent<String> getBroadcastAddressCombo() {
        return broadcastAddressCombo;
    }
}
