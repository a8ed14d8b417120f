/*
 * Connects an application model to its splash window and lets a background thread block until the
 * model reaches SHUTDOWN. The state check and the listener registration both run on the foreground
 * executor, so a change to SHUTDOWN made by that executor cannot slip in between them.
 */
package com.meldavex.rx.xmanager;

import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.ForegroundExecutor;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.view.dialog.WindowController;
import com.meldavex.rx.guiutils.IconManager;
import com.meldavex.rx.xmanager.model.app.BaseApplicationModel;
import com.meldavex.rx.xmanager.model.app.LocalXManagerModel;
import com.meldavex.rx.xmanager.present.app.splash.SplashPresentation;
import com.meldavex.rx.xmanager.present.app.splash.SplashTopic;
import com.meldavex.rx.xmanager.view.SplashWindow;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CountDownLatch;

import javax.swing.ImageIcon;

public class BaseApplicationController {

    /**
     * Supplies the executors, the lifecycle state and state-change notifications.
     */
    private final BaseApplicationModel model;
    /**
     * Stays null until bindSplashTopic is called.
     */
    private WindowController<SplashPresentation> splashController;

    public BaseApplicationController(BaseApplicationModel model) {
        this.model = model;
    }

    protected final void bindSplashTopic(SplashTopic splashTopic) {
        IconManager iconManager = new IconManager("/com/meldavex/rx/xmanager/icons");
        iconManager.getImageIcon("trans_8x8.png");
        ImageIcon icon = iconManager.getImageIcon(getImageIconName());
        // The splash window has no parent window.
        splashController = WindowController.create((java.awt.Component)null, splashTopic, SplashWindow.getFactory(icon));
    }

    /**
     * Subclasses override this to show a different splash image from the same icon directory.
     */
    protected String getImageIconName() {
        return "rxmgrSplashscreen.png";
    }

    /**
     * Delegates to the model; the caller receives the task that tracks start-up.
     */
    public BackgroundTask<Void> start() {
        return model.start();
    }

    public void awaitShutdown() {
        // The caller must be on a background thread, because blocking the foreground thread would
        // stop the state change this method waits for.
        model.getExecutors().verifyBackgroundThread();
        final CountDownLatch shutdown = new CountDownLatch(1);
        ForegroundExecutor foregroundExecutor = model.getExecutors().getForegroundExecutor();
        // The check and the listener registration run together on the foreground thread, so the
        // wait starts only after one of them has been set up.
        foregroundExecutor.invokeAndWait(new InfallibleForegroundRunnable() {
            @Override
            protected void run() {
                // If the model is already shut down, the latch is released at once and no listener
                // is added.
                if(model.getState() == BaseApplicationModel.State.SHUTDOWN) {
                    shutdown.countDown();
                } else {
                    model.addPropertyChangeListener(LocalXManagerModel.STATE.getName(), new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            if(model.getState() == BaseApplicationModel.State.SHUTDOWN) {
                                shutdown.countDown();
                            }
                        }
                    });
                }
            }
        });
        // Interrupts do not end the wait; they are recorded and the thread's interrupt flag is set
        // again once the latch opens.
        boolean interrupted = false;
        try {
            while(true) {
                try {
                    shutdown.await();
                    return;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        finally {
            if(interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
