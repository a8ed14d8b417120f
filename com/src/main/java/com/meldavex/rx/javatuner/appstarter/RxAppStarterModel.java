package com.meldavex.rx.javatuner.appstarter;

import com.meldavex.rx.javatuner.environment.InstalledApplication;
import com.meldavex.rx.javatuner.environment.files.ApplicationPropertiesFile;
import com.meldavex.rx.javatuner.view.JavaTunerIcons;
import com.meldavex.rx.messages.javatuner.ApplicationFailedToStartError;
import com.meldavex.rx.service.process.ChildProcess;
import com.meldavex.rx.xmanager.XManager;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tracks the application processes that were started and restarts them with a smaller heap when they
 * fail to reserve their object heap.
 */
public class RxAppStarterModel {
	private final static Logger logger = LogManager.getLogger();

	private final List<AppStarterProcessModel> childProcesses = new ArrayList<>();
	/**
	 * Counts error dialogs that are queued or still open. It is decremented under this object's
	 * monitor with notifyAll, so a thread waiting on this model can wake when it reaches zero.
	 */
	private final AtomicInteger errorDialogs = new AtomicInteger();

	public boolean hasErrorDialogs() {
		return errorDialogs.get() > 0;
	}

	/**
	 * The watcher is started only after the model is in the list, and both steps happen while
	 * holding the lock.
	 */
	public synchronized void addChildProcess(AppStarterProcessModel childModel) {
		childProcesses.add(childModel);
		childModel.startWatcher();

	}

	public synchronized boolean hasChildProcesses() {
		return !childProcesses.isEmpty();
	}

	/**
	 * Dead processes are taken out of the list while holding the lock. Shutdown, restart and
	 * dialog work then run after the lock is released, so other synchronized calls are not blocked
	 * meanwhile.
	 */
	public void releaseStoppedProcesses() {
		List<AppStarterProcessModel> stoppedModels = new ArrayList<>();

		// 1. Copy stopped models from the active list
		synchronized (this) {
			Iterator<AppStarterProcessModel> iterator = childProcesses.iterator();

			while(iterator.hasNext()) {
				AppStarterProcessModel childProcess = iterator.next();

				if(!childProcess.isAlive()) {
					stoppedModels.add(childProcess);
					iterator.remove(); // remove this from the active list
				}
			}
		}

		// 2. Handle the stopped models outside of the 'synchronized' block
		for(AppStarterProcessModel stoppedModel : stoppedModels) {
			stoppedModel.shutdown();

			if(stoppedModel.isFailedForHeap()) {
				// The 'JVM could not reserve enough space for the object heap' error was seen
				ProcessBuilder reducedMaxBuilder = stoppedModel.getBuilderWithReducedMaxHeap();

				// If value couldn't be reduced, assume no more can be done
				if (reducedMaxBuilder != null) {
					// The restarted process gets a new model in the list and is checked again on a
					// later pass. This repeats until no smaller heap can be derived.
					startProcess(
							stoppedModel.childProcess.getDescription(),
							stoppedModel.applicationEnum,
							reducedMaxBuilder,
							stoppedModel.getAppTuningFile() );
				} else {
					String message = new ApplicationFailedToStartError().getMessage();
					final String applicationName = stoppedModel.applicationEnum.getDescription();
					logger.error(applicationName + ": " + message);

					// Counted before the dialog is posted, so hasErrorDialogs stays true until the
					// event thread has finished with it.
					errorDialogs.incrementAndGet();

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// Don't try to display the dialog when headless.
							if(!GraphicsEnvironment.isHeadless()) {

								// Create a dummy parent, in order to give the dialog an icon
								JFrame frame = new JFrame();
								// The parent frame has no decorations and is used only to carry
								// the icon images to the dialog. It is disposed once the dialog
								// closes.
								frame.setUndecorated(true);
								frame.setIconImages(JavaTunerIcons.utilityImageList);
								frame.setLocationRelativeTo(null);

								frame.setVisible(true);
								frame.toFront();

								JOptionPane.showMessageDialog(
										frame, message,
										applicationName + " - " + XManager.PRODUCT_NAME,
										JOptionPane.ERROR_MESSAGE);

								frame.dispose();
							}

							// This runs even when headless, so the count always returns to zero.
							synchronized(RxAppStarterModel.this) {
								errorDialogs.decrementAndGet();
								RxAppStarterModel.this.notifyAll();
							}

						}
					});
				}
			}
		}
	}

	protected void startProcess(String applicationName, InstalledApplication applicationEnum, ProcessBuilder processBuilder, ApplicationPropertiesFile appTuningFile) {
		logger.trace("Starting process for {}", applicationName);
		Process process;
		try {
			// On IOException the failure is only logged and the process is not tracked, so it is
			// never retried.
			process = processBuilder.start();
		} catch (IOException e) {
			logger.error("Failed to create process", e);
			return;
		}
		// Child output goes on to this process's stdout, and each line is also scanned for the
		// heap error.
		TeeOutputStream teedOut = new TeeOutputStream(System.out);

		/// Sample output:
		// Error occurred during initialization of VM
		// Could not reserve enough space for object heap - try reducing the -Xmx setting.
		teedOut.addTrigger("Could not reserve enough space for .*object heap");

		logger.trace("Plugging together output and error streams for {}", applicationName);

		ChildProcess childProcess = new ChildProcess(process, applicationName, teedOut, System.err);

		logger.trace("Plugging together output and error streams for {} (completed)", applicationName);

		addChildProcess(new AppStarterProcessModel(this, applicationEnum, appTuningFile, processBuilder, teedOut, childProcess));
	}
}
