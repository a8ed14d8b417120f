/*
 * User prompt for one keyboard-interactive login round: host, user, name and instructions, plus a
 * fixed list of questions. Each question has its own echo flag and a response the user fills in.
 * Responses are held as SensitiveCharSequence, so a replaced value is wiped at once and current
 * values are wiped by clear.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.util.SkipPropertyCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class KeyboardInteractiveAuthPrompt extends UserPrompt {
	public static final Property<KeyboardInteractiveAuthPrompt,String> HOST = Property.get(KeyboardInteractiveAuthPrompt.class, String.class, "host");
	public static final Property<KeyboardInteractiveAuthPrompt,String> USER = Property.get(KeyboardInteractiveAuthPrompt.class, String.class, "user");
	public static final Property<KeyboardInteractiveAuthPrompt,String> NAME = Property.get(KeyboardInteractiveAuthPrompt.class, String.class, "name");
	public static final Property<KeyboardInteractiveAuthPrompt,String> INSTRUCTIONS = Property.get(KeyboardInteractiveAuthPrompt.class, String.class, "instructions");
	public static final Property<KeyboardInteractiveAuthPrompt,List<Prompt>> PROMPTS = Property.get(KeyboardInteractiveAuthPrompt.class, List.class, "prompts");

	private final String host;
	private final String user;
	private final String name;
	private final String instructions;
	private final List<Prompt> prompts;

	public KeyboardInteractiveAuthPrompt(String host, String user, String name, String instruction, String[] prompts, boolean[] echos) {
		super(new PromptResult[]{PromptResult.OK,PromptResult.CANCEL});
		// Prompts and echo flags are parallel arrays, and index i of each becomes one Prompt. For
		// two prompts and two flags, two Prompt objects are made; a length mismatch is rejected
		// before any field is set.
		if(prompts.length!=echos.length) throw new IllegalArgumentException("Prompts and echoes array sizes don't match");
		this.host = host;
		this.user = user;
		this.name = name;
		this.instructions = instruction;
		List<Prompt> promptList = new ArrayList<Prompt>();
		for(int i=0;i<prompts.length;i++)
			promptList.add(new Prompt(prompts[i],echos[i]));
		// Wrapped as unmodifiable, so the set of questions is fixed and only each Prompt's
		// response can change.
		this.prompts = Collections.unmodifiableList(promptList);
	}

	public final String getHost() {
		return host;
	}

	public final String getUser() {
		return user;
	}

	public final String getName() {
		return name;
	}

	public final String getInstructions() {
		return instructions;
	}

	public final List<Prompt> getPrompts() {
		return prompts;
	}

	/**
	 * Wipes every response in place without firing change events.
	 */
	public void clear() {
		for(Prompt prompt:prompts)
			prompt.clear();
	}

	public static class Prompt extends AbstractBean {
		public static final Property<Prompt,String> PROMPT = Property.get(Prompt.class, String.class, "prompt");
		public static final Property<Prompt,Boolean> ECHO = Property.get(Prompt.class, Boolean.class, "echo");
		/**
		 * The setter check is skipped; setResponse takes a plain CharSequence while the field
		 * holds a SensitiveCharSequence.
		 */
		@SkipPropertyCheck(checkField=true,checkGetter=true,checkSetter=false)
		public static final Property<Prompt,CharSequence> RESPONSE = Property.get(Prompt.class, CharSequence.class, "response");
		private final String prompt;
		private final boolean echo;
		private SensitiveCharSequence response;

		private Prompt(String prompt, boolean echo) {
			this.response = SensitiveCharSequence.EMPTY_PASSWORD;
			this.prompt = prompt;
			this.echo = echo;
		}

		public final String getPrompt() {
			return prompt;
		}

		public final boolean isEcho() {
			return echo;
		}

		@Nullable
		public final CharSequence getResponse() {
			return response;
		}

		/**
		 * The input is wrapped in a new SensitiveCharSequence, and null stays null. If it differs,
		 * the old value is cleared after the event fires, so listeners still see it. If it is
		 * equal, the new copy is cleared and the stored one kept.
		 */
		public final void setResponse(CharSequence chars) {
			SensitiveCharSequence newResponse = chars==null ? null : new SensitiveCharSequence(chars);
			if(!equals(response,newResponse)) {
				SensitiveCharSequence oldResponse = response;
				response = newResponse;
				firePropertyChange(RESPONSE, oldResponse, response);
				if(oldResponse!=null) oldResponse.clear();
			} else if (newResponse!=null) newResponse.clear();
		}

		public void clear() {
			if(response!=null) {
				response.clear();
			}
		}
	}
}
