/*
 * Observable bean for one command entry: a prompt, a command string and an optional flag. Each
 * setter fires a property change only when the value changes.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

/**
 * @code CommandSettings represents one command entry.
 * */
public class CommandSettings extends AbstractBean {

	public final static Property<CommandSettings, String> PROMPT = Property.get(CommandSettings.class, String.class, "prompt");
	public final static Property<CommandSettings, String> COMMAND = Property.get(CommandSettings.class, String.class, "command");
	public final static Property<CommandSettings, Boolean> OPTIONAL = Property.get(CommandSettings.class, Boolean.class, "optional");

	private String prompt;
	private String command;
	private boolean optional;

	/**
	 * Defaults are empty strings and not optional; every constructor ends in the three-argument
	 * one.
	 */
	public CommandSettings() {
		this("","",false);
	}
	public CommandSettings(String command) {
		this("",command,false);
	}
	/**
	 * Copies the three values from source; the strings are shared with it, which is harmless
	 * because strings are immutable.
	 */
	public CommandSettings(CommandSettings source) {
		this(source.getPrompt(),source.getCommand(),source.isOptional());
	}
	public CommandSettings(String prompt, String command, boolean optional) {
		this.command = command;
		this.prompt = prompt;
		this.optional = optional;
	}

	public final String getPrompt() {
		return prompt;
	}
	public final void setPrompt(String prompt) {
		// The old value is saved before assignment so the change event carries both old and new
		// values.
		if(!equals(this.prompt,prompt)) {
			String temp = this.prompt;
			this.prompt = prompt;
			firePropertyChange(PROMPT, temp, this.prompt);
		}
	}
	public final String getCommand() {
		return command;
	}
	public final void setCommand(String command) {
		if(!equals(this.command,command)) {
			String temp = this.command;
			this.command = command;
			firePropertyChange(COMMAND, temp, this.command);
		}
	}
	public final boolean isOptional() {
		return optional;
	}
	public final void setOptional(boolean optional) {
		// Booleans are compared directly; the event receives the old and new values for the
		// OPTIONAL property.
		if(this.optional != optional) {
			boolean temp = this.optional;
			this.optional = optional;
			firePropertyChange(OPTIONAL, temp, this.optional);
		}
	}
}
