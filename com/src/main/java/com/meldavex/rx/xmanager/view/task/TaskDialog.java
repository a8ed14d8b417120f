/*
 * A modeless dialog for one task presentation, so other windows stay usable while it is open.
 */
package com.meldavex.rx.xmanager.view.task;

import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.xmanager.present.task.TaskDialogPresentation;

import java.awt.Dialog;
import java.awt.Window;

/**
 * Dialog displaying the task details/events.
 */
public class TaskDialog<PresentationType extends TaskDialogPresentation> extends PresentationDialog<PresentationType>
{
	public TaskDialog(Window owner, PresentationType presentation)
	{
		super(owner, presentation, Dialog.ModalityType.MODELESS);
	}

}
