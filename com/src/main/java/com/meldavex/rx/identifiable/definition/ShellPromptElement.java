/*
 * Holds one prompt and response pair of a shell dialog as a plain serializable value bound to XML.
 * Equality covers all three fields.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * One step of a shell dialog: the prompt (a regular expression) to wait for, the response to send
 * when it appears, and whether the step may be skipped when the prompt does not appear.
 */
@XmlType(name = "shell-prompt")
public class ShellPromptElement implements Serializable {

    @XmlElement(name = "prompt", required = true)
    private String prompt;

    @XmlElement(name = "response", required = true)
    private String response;

    @XmlElement(name = "optional", required = true)
    private boolean optional;

    /**
     * JAXB builds the object through this constructor when it reads XML, and then fills the fields
     * from the elements.
     */
    public ShellPromptElement() {
    }

    public ShellPromptElement(final String prompt, final String response, final boolean optional) {
        this.prompt = prompt;
        this.response = response;
        this.optional = optional;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(final String prompt) {
        this.prompt = prompt;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(final String response) {
        this.response = response;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(final boolean optional) {
        this.optional = optional;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ShellPromptElement that = (ShellPromptElement) o;

        // Null prompts or responses equal only null ones.
        if (optional != that.optional) return false;
        if (prompt != null ? !prompt.equals(that.prompt) : that.prompt != null) return false;
        return response != null ? response.equals(that.response) : that.response == null;
    }

    @Override
    public int hashCode() {
        // With a null prompt and a null response, the result is 31 * (31 * 0 + 0) + 1 = 1 for an
        // optional step and 0 otherwise.
        int result = prompt != null ? prompt.hashCode() : 0;
        result = 31 * result + (response != null ? response.hashCode() : 0);
        result = 31 * result + (optional ? 1 : 0);
        return result;
    }
}
