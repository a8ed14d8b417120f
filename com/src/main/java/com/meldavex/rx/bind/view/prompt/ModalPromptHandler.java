/*
 * Shows user prompts as modal Swing dialogs on the AWT thread. Message prompts go through a
 * JOptionPane built here, and every other presentation goes through a dialog made by a factory
 * registered for its exact class. A caller-chosen preferred owner window is watched through state
 * and shown/hidden listeners. The owner actually used for dialogs is that window only while it is
 * showing and not iconified, and otherwise none. While a prompt blocks, its dialog is kept in
 * currentDialog, so a change of effective owner re-parents the open dialog through reflection on
 * private AWT fields and methods.
 */
package com.meldavex.rx.bind.view.prompt;

import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.prompt.MessagePresentation;
import com.meldavex.rx.bind.presentation.prompt.TimedMessagePresentation;
import com.meldavex.rx.bind.presentation.prompt.UserPromptHandler;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.ThreadUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModalPromptHandler implements UserPromptHandler {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Changes the parent to the given Window.
     */
    public static void reparent(Window window, Window parent) {
        // Swaps the private Component.parent field, which AWT uses as a window's owner. It then
        // fixes both owners' owned-window lists, so the old owner stops tracking the window and
        // the new one starts. Any failure is only logged, and the window is left as far as the
        // steps got.
        try {
            final boolean visible = window.isVisible();
            final Container oldParent = window.getParent();
            // Disposing first drops the native window, so the next setVisible builds it anew under
            // the new owner; a window that was hidden stays disposed.
            window.dispose();

            Field field = Component.class.getDeclaredField("parent");
            field.setAccessible(true);
            field.set(window, parent);

            // A null or non-Window old parent has no owned-window list to remove from.
            if (oldParent instanceof Window) {
                removeOwnedWindow((Window) oldParent, window);
            }
            // A null parent leaves the window with no owner.
            if (parent != null) {
                addOwnedWindow(parent, window);
            }

            // Only a window that was showing before is shown again.
            if (visible) {
                window.setVisible(visible);
            }
        } catch (Throwable ex) {
            logger.warn("Failed to re-parent window", ex);
        }
    }

    private static void removeOwnedWindow(Window parent, Window owned) {
        try {
            // Owned windows are listed by each window's own weak self-reference, so the exact
            // object from getWeakThis is needed to match the entry.
            Method method = Window.class.getDeclaredMethod("removeOwnedWindow", WeakReference.class);
            method.setAccessible(true);
            method.invoke(parent, getWeakThis(owned));
        } catch (Exception e) {
            logger.error("Failed to call Window.removeOwnedWindow()", e);
        }
    }

    private static void addOwnedWindow(Window parent, Window owned) {
        try {
            Method addMethod = Window.class.getDeclaredMethod("addOwnedWindow", WeakReference.class);
            addMethod.setAccessible(true);
            addMethod.invoke(parent, getWeakThis(owned));
        } catch (Exception e) {
            logger.error("Failed to call Window.addOwnedWindow()", e);
        }
    }

    private static WeakReference<Window> getWeakThis(Window window) throws NoSuchFieldException, IllegalAccessException {
        try {
            Field field = Window.class.getDeclaredField("weakThis");
            field.setAccessible(true);
            return (WeakReference<Window>) field.get(window);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Logged here and rethrown, so the calling add or remove method logs the same failure
            // a second time.
            logger.error("Failed to read Window.weakThis", e);
            throw e;
        }
    }

    /**
     * Applied only to factory-made dialogs; when null, each dialog keeps its own icons.
     */
    private final List<? extends Image> icons;
    /**
     * Used when a message prompt has no title of its own; may be null.
     */
    private String defaultMessageTitle;

    /**
     * Keyed by exact presentation class, as doUserPrompt looks up getClass().
     */
    private final Map<Class<? extends UserPromptPresentation>, PromptViewFactory> factories;
    /**
     * Owner actually given to dialogs, derived from preferredOwner; null while that window is
     * hidden or iconified.
     */
    private Window currentOwner;
    /**
     * Dialog on screen during a blocking prompt, else null; lets owner changes re-parent it.
     */
    private JDialog currentDialog;

    public ModalPromptHandler(List<? extends Image> icons,
                              String defaultMessageTitle) {
        // No owner window until setOwnerWindow is called.
        this(null, icons, defaultMessageTitle);
    }

    public ModalPromptHandler(Window window) {
        // The title defaults to the window's own title, and no icons are applied.
        this(window, null, null);
    }

    private ModalPromptHandler(@Nullable Window window,
                               @Nullable List<? extends Image> icons,
                               @Nullable String defaultMessageTitle) {
        this.icons = icons;

        // Both listeners must exist before setOwnerWindow below registers them.
        preferredOwnerStateListener = new OwnerWindowStateListener();
        preferredOwnerComponentListener = new OwnerWindowComponentListener();

        factories = new HashMap<>();

        // Only a Dialog or Frame has a title to borrow; for any other window or null, the default
        // title stays null.
        if (defaultMessageTitle == null) {
            if (window instanceof Dialog) {
                defaultMessageTitle = ((Dialog) window).getTitle();
            } else if (window instanceof Frame) {
                defaultMessageTitle = ((Frame) window).getTitle();
            }
        }
        setDefaultMessageTitle(defaultMessageTitle);

        setOwnerWindow(window);
    }

    public void setDefaultMessageTitle(String defaultMessageTitle) {
        this.defaultMessageTitle = defaultMessageTitle;
    }

    private Window preferredOwner;
    private final OwnerWindowStateListener preferredOwnerStateListener;
    private final OwnerWindowComponentListener preferredOwnerComponentListener;
    public void setOwnerWindow(@Nullable Window ownerWindow) {
        // Passing the same window again does nothing, so listeners are never registered twice.
        if (preferredOwner != ownerWindow) {
            if (preferredOwner != null) {
                preferredOwner.removeWindowStateListener(preferredOwnerStateListener);
                preferredOwner.removeComponentListener(preferredOwnerComponentListener);
            }
            preferredOwner = ownerWindow;
            if (preferredOwner != null) {
                preferredOwner.addWindowStateListener(preferredOwnerStateListener);
                preferredOwner.addComponentListener(preferredOwnerComponentListener);
            }
            // Recomputed at once, since the new window may already be hidden or iconified.
            updateCurrentOwnerWindow();
        }
    }

    /**
     * The current owner is the preferred owner only while it is visible and, for a Frame, not
     * iconified. Otherwise it is null. Any state with the ICONIFIED bit clears it, including
     * ICONIFIED combined with a maximized bit.
     */
    private void updateCurrentOwnerWindow() {
        Window newCurrentOwner = preferredOwner;
        if (preferredOwner == null || !preferredOwner.isVisible()) {
            newCurrentOwner = null;
        } else if (newCurrentOwner instanceof Frame) {
            Frame frame = (Frame) newCurrentOwner;
            if ((frame.getExtendedState() & Frame.ICONIFIED) != 0) {
                newCurrentOwner = null;
            }
        }

        // Re-parents only on an actual change: for example, if the frame is iconified mid-prompt,
        // currentOwner goes from the frame to null and the open dialog moves to no owner.
        if (currentOwner != newCurrentOwner) {
            currentOwner = newCurrentOwner;
            if (currentDialog != null) {
                ModalPromptHandler.reparent(currentDialog, currentOwner);
            }
        }
    }

    public <PresentationType extends UserPromptPresentation> void addFactory(Class<PresentationType> presentationType,
                                                                             PromptViewFactory<PresentationType> factory) {
        // A second factory for the same class replaces the first, with a warning.
        PromptViewFactory oldFactory = factories.put(presentationType, factory);
        if (oldFactory != null) {
            logger.warn("Changed prompt view factory from " + oldFactory + " to " + factory +
                    " for " + presentationType);
        }
    }

    public void handle(UserPromptPresentation presentation) {
        ThreadUtil.verifyAWT();
        // Message presentations use the option pane; every other type needs a registered factory.
        if (presentation instanceof MessagePresentation) {
            doMessagePrompt((MessagePresentation) presentation);
        } else {
            doUserPrompt(presentation);
        }
    }

    private void doMessagePrompt(MessagePresentation presentation) {
        String message = presentation.getMessage().getValue();
        String title = getMessageTitle(presentation.getTitle().getValue());
        int icon = getMessageIcon(presentation.getType().getValue());
        int optionType = getMessageOptionType(presentation.getChoice().getValue());
        // Blocks until the modal option dialog closes.
        int code = showOptionDialog(currentOwner, message, title, optionType, icon, presentation);

        // The choice is passed in again because OK and YES share one option code.
        PromptResult result = getMessageResult(presentation.getChoice().getValue(), code);
        presentation.getResult().setValue(result);
    }

    @Nullable
    private String getMessageTitle(String title) {
        // A per-prompt title wins; the default may itself be null.
        if (title == null) {
            title = defaultMessageTitle;
        }
        return title;
    }

    private int getMessageIcon(@NotNull final MessagePrompt.Type type) {
        int icon;
        switch (type) {
            case INFO:
                icon = JOptionPane.INFORMATION_MESSAGE;
                break;
            case WARN:
                icon = JOptionPane.WARNING_MESSAGE;
                break;
            case ERROR:
                icon = JOptionPane.ERROR_MESSAGE;
                break;
            // Types other than the three listed get the information icon.
            default:
                logger.warn("Nothing specified for icon type: " + type);
                icon = JOptionPane.INFORMATION_MESSAGE;
                break;
        }
        return icon;
    }

    private int getMessageOptionType(@NotNull final MessagePrompt.Choice choice) {
        int optionType;
        switch (choice) {
            case OK:
                optionType = JOptionPane.DEFAULT_OPTION;
                break;
            case YES_NO:
                optionType = JOptionPane.YES_NO_OPTION;
                break;
            case OK_CANCEL:
                optionType = JOptionPane.OK_CANCEL_OPTION;
                break;
            case YES_NO_CANCEL:
                optionType = JOptionPane.YES_NO_CANCEL_OPTION;
                break;
            // Choices other than the four listed get yes/no buttons.
            default:
                logger.warn("Nothing specified for choice type: " + choice);
                optionType = JOptionPane.YES_NO_OPTION;
                break;
        }
        return optionType;
    }

    /**
     * Works like JOptionPane.showOptionDialog, but keeps the dialog reachable through
     * currentDialog while shown and, for timed presentations, hides or updates it as the
     * presentation changes.
     */
    public int showOptionDialog(Component parentComponent, Object message, String title, int optionType,
                                int messageType, MessagePresentation presentation)
        throws HeadlessException {
        final JOptionPane pane = new JOptionPane(message, messageType, optionType, null, null, null);

        // With no parent, the orientation comes from JOptionPane's shared root frame.
        pane.setComponentOrientation(((parentComponent == null) ?
                                      JOptionPane.getRootFrame() : parentComponent).getComponentOrientation());

        final JDialog dialog = pane.createDialog(parentComponent, title);

        pane.selectInitialValue();

        // Set before showing, so an owner change during the blocking setVisible re-parents this
        // dialog.
        currentDialog = dialog;

        if (presentation instanceof TimedMessagePresentation) {
            final TimedMessagePresentation timedPresentation =
                (TimedMessagePresentation) presentation;
            timedPresentation.getRemainingTime()
                             .addValueChangeListener(new PropertyChangeListener() {
                                 public void propertyChange(PropertyChangeEvent evt) {
                                     // At zero or below the dialog is hidden, which ends the
                                     // blocking setVisible with no Integer choice, so the result
                                     // becomes CLOSED.
                                     if (timedPresentation.getRemainingTime()
                                                          .getValue() <= 0) {
                                         dialog.setVisible(false);
                                     }
                                 }
                             });
            timedPresentation.getMessage()
                             .addValueChangeListener(new PropertyChangeListener() {
                                 public void propertyChange(PropertyChangeEvent evt) {
                                     // Repacks so the dialog fits the new message.
                                     pane.setMessage(evt.getNewValue());
                                     dialog.pack();
                                 }
                             });
            timedPresentation.getTitle()
                             .addValueChangeListener(new PropertyChangeListener() {
                                 public void propertyChange(PropertyChangeEvent evt) {
                                     dialog.setTitle((String) evt.getNewValue());
                                 }
                             });
            // Started only after the listeners are in place, so every change is seen.
            timedPresentation.startCountdown();
        }

        dialog.setVisible(true);

        if (presentation instanceof TimedMessagePresentation) {
            final TimedMessagePresentation timedPresentation =
                (TimedMessagePresentation) presentation;
            // Runs however the dialog closed, so an answer given in time stops the countdown.
            timedPresentation.cancelTimer();
        }

        // Cleared before dispose, so owner changes no longer reach this dialog.
        currentDialog = null;

        dialog.dispose();

        // Closing the window leaves null, and buttons store Integer codes. Both null and any other
        // non-Integer value map to CLOSED_OPTION.
        Object selectedValue = pane.getValue();

        if (selectedValue == null) {
            return JOptionPane.CLOSED_OPTION;
        }
        if (selectedValue instanceof Integer) {
            return ((Integer) selectedValue).intValue();
        }
        return JOptionPane.CLOSED_OPTION;
    }

    private PromptResult getMessageResult(MessagePrompt.Choice choice, int code) {
        switch (code) {
            // YES_OPTION and OK_OPTION are both 0. So OK_CANCEL with OK pressed gives OK, while
            // YES_NO with Yes pressed gives YES.
            case JOptionPane.YES_OPTION:
                if (choice == MessagePrompt.Choice.OK || choice == MessagePrompt.Choice.OK_CANCEL) {
                    return PromptResult.OK;
                }
                return PromptResult.YES;
            case JOptionPane.NO_OPTION:
                return PromptResult.NO;
            case JOptionPane.CANCEL_OPTION:
                return PromptResult.CANCEL;
            case JOptionPane.CLOSED_OPTION:
                return PromptResult.CLOSED;
            // Any other code is logged and treated as a cancel.
            default:
                logger.warn("Unexpected result from MessagePrompt" + code);
                return PromptResult.CANCEL;
        }
    }

    private <PresentationType extends UserPromptPresentation> void doUserPrompt(PresentationType presentation) {
        // A subclass of a registered presentation type finds no factory and causes the exception
        // below.
        PromptViewFactory<PresentationType> factory = factories.get(presentation.getClass());
        if (factory == null) {
            throw new IllegalArgumentException("No view factory defined for presentation: " + presentation.getClass());
        }

        final UserPromptDialog<PresentationType> dialog = factory.create(currentOwner, presentation);
        if (icons != null) {
            dialog.setIconImages(icons);
        }

        // Example: if the factory leaves 300x200 and pack gives 350x250, the minimum becomes
        // 350x250 and the final size is 350x200.
        Dimension size = dialog.getSize();
        dialog.pack();
        Dimension minSize = dialog.getSize();
        dialog.setMinimumSize(minSize);
        // Keep the original size, grown to the packed width (or else the packed height)
        if (size.width < minSize.width) {
            size.width = minSize.width;
        } else if (size.height < minSize.height) {
            size.height = minSize.height;
        }
        dialog.setSize(size);

        // Set dialog location to center of parent
        dialog.setLocationRelativeTo(dialog.getParent());

        // Recorded before the dialog is shown, then checked after it closes.
        boolean ownerWasInactive = currentOwner != null && !currentOwner.isActive();
        Window savedOwner = currentOwner;

        currentDialog = dialog;

        // Blocks until the document-modal dialog is closed or disposes itself once the
        // presentation gets a result.
        dialog.setVisible(true);

        currentDialog = null;

        // Skipped if the effective owner changed while the dialog was open, for example because
        // the owner was iconified.
        if (ownerWasInactive && currentOwner == savedOwner && !Platform.isWindows()) {
            // Outside Windows, send the owner back if it was not active before the dialog was shown.
            currentOwner.toBack();
        }
    }

    /**
     * Any owner state change, such as iconifying or maximizing, re-evaluates the effective owner.
     */
    private class OwnerWindowStateListener implements WindowStateListener {
        public void windowStateChanged(WindowEvent e) {
            updateCurrentOwnerWindow();
         }
    }

    /**
     * Only showing or hiding the owner re-evaluates it; moves and resizes are ignored.
     */
    private class OwnerWindowComponentListener extends ComponentAdapter {
        public void componentShown(ComponentEvent e) {
            updateCurrentOwnerWindow();
        }

        public void componentHidden(ComponentEvent e) {
            updateCurrentOwnerWindow();
        }
    }
}
