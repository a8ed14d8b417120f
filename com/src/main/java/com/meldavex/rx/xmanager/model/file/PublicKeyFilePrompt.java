/*
 * Gives public-key file prompts their own type without adding members.
 */
package com.meldavex.rx.xmanager.model.file;

public class PublicKeyFilePrompt extends FilePrompt {
}
