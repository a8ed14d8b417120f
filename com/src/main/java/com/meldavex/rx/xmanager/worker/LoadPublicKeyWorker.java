/*
 * Reads a key file on a background thread and returns the public key it holds. Every failure is
 * reported as an RXException whose error names the file's absolute path: a missing file, an
 * unreadable file, a key file that is not a public key file, or a malformed key.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.task.BackgroundCallable;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileDoesNotExistError;
import com.meldavex.rx.messages.general.FileOpenError;
import com.meldavex.rx.messages.keys.InvalidKeyFileError;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidKeyFileException;
import com.meldavex.security.keyfile.KeyFile;
import com.meldavex.security.keyfile.KeyFileReader;
import com.meldavex.security.keyfile.PublicKeyFile;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

/**
 * Loads the public key from the given file.
 */
public class LoadPublicKeyWorker extends BackgroundCallable<PublicKey> implements HiddenTask
{
	/**
	 * Fixed at construction; call reads it once per run.
	 */
	private final File publicKeyFile;

	/**
	 * Builds the worker and queues it on the background executor, returning it so the caller can
	 * track the task.
	 */
	public static LoadPublicKeyWorker execute( final TaskExecutors executors, final File publicKeyFile )
	{
		final LoadPublicKeyWorker worker = new LoadPublicKeyWorker( executors, publicKeyFile );
		executors.getBackgroundExecutor().execute( worker );
		return worker;
	}

	private LoadPublicKeyWorker( final TaskExecutors executors, final File publicKeyFile )
	{
		super( executors );
		this.publicKeyFile = publicKeyFile;
	}

	@Override
	protected PublicKey call() throws RXException
	{
		// A path that exists but is a directory fails this check and is reported as a missing
		// file.
		if( publicKeyFile.exists() && publicKeyFile.isFile() )
		{
			try
			{
				final KeyFile keyFile = KeyFileReader.read( publicKeyFile );
				// Any other kind of KeyFile that parses successfully is still reported as an
				// invalid key file.
				if( keyFile instanceof PublicKeyFile )
				{
					return ((PublicKeyFile)keyFile).getPublicKey();
				}
				throw new RXException( new InvalidKeyFileError( publicKeyFile.getAbsolutePath() ) );
			}
			catch( IOException e )
			{
				// Only I/O failures produce a file-open error, which carries the exception
				// message.
				throw new RXException( new FileOpenError( publicKeyFile.getAbsolutePath(), e.getMessage() ), e );
			}
			catch( InvalidKeyFileException e )
			{
				// This and the three key-format failures below all map to the same
				// InvalidKeyFileError, each keeping its cause.
				throw new RXException( new InvalidKeyFileError( publicKeyFile.getAbsolutePath() ), e );
			}
			catch( InvalidKeyEncodingException e )
			{
				throw new RXException( new InvalidKeyFileError( publicKeyFile.getAbsolutePath() ), e );
			}
			catch( InvalidKeySpecException e )
			{
				throw new RXException( new InvalidKeyFileError( publicKeyFile.getAbsolutePath() ), e );
			}
			catch( NoSuchAlgorithmException e )
			{
				throw new RXException( new InvalidKeyFileError( publicKeyFile.getAbsolutePath() ), e );
			}
		}
		else
		{
			throw new RXException( new FileDoesNotExistError( publicKeyFile.getAbsolutePath() ) );
		}
	}
}
