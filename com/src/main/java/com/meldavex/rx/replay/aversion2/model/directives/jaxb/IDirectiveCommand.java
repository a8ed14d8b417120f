/*
 * Sets the contract for a replay directive: execute runs it against a directives owner, while
 * writeArtifact and readArtifact save and restore its binary data in a jar.
 */
package com.meldavex.rx.replay.aversion2.model.directives.jaxb;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.model.directives.IFileDirectivesOwner;

import java.io.IOException;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

public interface IDirectiveCommand
	{
	void execute(IFileDirectivesOwner dataSource) throws RXException;

	void writeArtifact(JarOutputStream stream, long now) throws IOException;

	void readArtifact(JarFile jarFile) throws IOException;
	}
