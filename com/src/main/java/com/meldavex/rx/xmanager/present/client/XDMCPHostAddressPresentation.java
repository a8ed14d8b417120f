/*
 * Shows the host address prompt as one text field bound to the prompt's host address property. It
 * also supplies one shared factory, which the prompt framework uses to build this presentation for
 * an XDMCPHostAddressPrompt.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.XDMCPHostAddressPrompt;

public class XDMCPHostAddressPresentation extends UserPromptPresentation<XDMCPHostAddressPrompt> {
	/**
	 * One factory instance serves every prompt, because create keeps no state between calls.
	 */
	private static final Factory factory = new Factory();
	private final TextField hostAddressField;

	public static PromptPresentationFactory<XDMCPHostAddressPrompt> getFactory() {
		return factory;
	}

	private static class Factory implements PromptPresentationFactory<XDMCPHostAddressPrompt> {
		@Override
		public UserPromptPresentation<XDMCPHostAddressPrompt> create(TaskExecutors executors, XDMCPHostAddressPrompt prompt) {
			return new XDMCPHostAddressPresentation(executors, prompt);
		}
	}

	public XDMCPHostAddressPresentation(TaskExecutors executors, XDMCPHostAddressPrompt prompt) {
		super(executors, prompt);
		// The field wraps the prompt's mutable host address property, so what the user types is
		// written to the prompt.
		this.hostAddressField = TextField.create(this.prompt.getMutableProperty(XDMCPHostAddressPrompt.HOST_ADDRESS));
	}

	public TextField getHostAddressField() {
		return hostAddressField;
	}
}
