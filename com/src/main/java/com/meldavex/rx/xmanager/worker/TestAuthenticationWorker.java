/*
 * Tests a user name and password against a domain controller on a background executor. execute
 * builds the worker and submits it. run first waits for the editor's pending commit, then asks the
 * controller to authenticate the credentials. The password is kept in a SensitiveCharSequence and
 * cleared when run ends, whether it succeeds or fails. Failures of the commit or the remote call
 * reach the caller as RXException.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.domain.authentication.DomainControllerForAdmin;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;

import java.util.concurrent.ExecutionException;

public class TestAuthenticationWorker extends BackgroundRunnable implements HiddenTask {

	private final AWTBeanEditor editor;
	private final DomainControllerForAdmin domainForAdmin;
	private final String username;
	private final SensitiveCharSequence password;
	
	public static TestAuthenticationWorker execute(TaskExecutors executors, AWTBeanEditor editor, DomainControllerForAdmin domainForAdmin, String username, CharSequence password) {
		TestAuthenticationWorker worker = new TestAuthenticationWorker(executors, editor, domainForAdmin, username, password);
		executors.getBackgroundExecutor().execute(worker);
		return worker;
	}
	
	private  TestAuthenticationWorker(TaskExecutors executors, AWTBeanEditor editor, DomainControllerForAdmin domainForAdmin, String username, CharSequence password) {
		super(executors);
		
		this.editor = editor;
		this.domainForAdmin = domainForAdmin;
		this.username = username;
		this.password = new SensitiveCharSequence(password);
	}

	/* (non-Javadoc)
	 * @see com.meldavex.rx.bind.task.BackgroundRunnable#run()
	 */
	@Override
	protected void run() throws RXException, InterruptedException {
		try {
			// get() blocks until the commit finishes. A failed commit arrives as an
			// ExecutionException, which throwRXException turns into an RXException, and the
			// authentication test is then skipped.
			editor.commit().get();
			domainForAdmin.testAuthentication(username, password);
		} catch (ExecutionException e) {
			RXException.throwRXException(e);
		} catch (InvocationException e) {
			throw RXException.create(e, domainForAdmin);
		} finally {
			password.clear();
		}
	}

}
