package com.meldavex.rx.xmanager.view.task;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.view.JComponentMirroredList;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.components.DropShadowBorder;
import com.meldavex.rx.xmanager.present.task.TaskDialogPresentation;
import com.meldavex.rx.xmanager.present.task.TaskStatusPresentation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;

/**
 * Scroll pane showing a status pane for each task; hidden while the task list is empty.
 */
public class TaskListView2 extends JScrollPane
{
	public TaskListView2(final ObservableList<TaskStatusPresentation> taskPresentationList,
						 final WindowFactory<TaskDialogPresentation> taskDialogFactory)
	{
		this.taskDialogFactory = taskDialogFactory;
		setViewportView(taskList);

		setBorder(new DropShadowBorder());
		// The pane starts hidden; updateVisibility below sets the real initial state.
		setVisible(false);

		// Initialize the list to be mirrored with a factory
		// that can bind the presentation to the view.
		JComponentMirroredList.bind(taskList, taskPresentationList, new TaskStatusPaneFactory());

		// The pane is shown exactly when the task list is non-empty, and the listener re-evaluates
		// this on every change of that value.
		taskListEmpty = Expression.isEmptyList(taskPresentationList);
		taskListEmpty.addValueChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(final PropertyChangeEvent evt)
			{
				updateVisibility();
			}
		});

		// This sets the initial visibility, because the listener only reacts to later changes.
		// Without it, a list that starts non-empty would stay hidden.
		updateVisibility();
	}

	private void updateVisibility()
	{
		// A null value counts as non-empty, so the pane is shown in that case.
		final boolean empty = Boolean.TRUE.equals(taskListEmpty.getValue());
		setVisible(!empty);
	}

    @Override
    public boolean isValidateRoot()
    {
        // JScrollPane is normally a validate root. Returning false lets revalidation reach the
        // parent, so the parent can resize this pane when the clamped height changes.
        return false;
    }

	/**
	 * Sets a visible height limitation on the content. If the maximum height is set then the task list will
	 * report at most this height for its preferred scrollable viewport size.
	 *
	 * @param h The height in pixels of the maximum visible size
	 */
	public void setClampedHeight(final int h)
	{
		taskList.setClampedHeight(h);
	}

	public int getClampedHeight()
	{
		return taskList.getClampedHeight();
	}


	private class TaskStatusPaneFactory implements MirroredElementFactory<TaskStatusPresentation, TaskStatusPane2>
	{
		@Override
		public TaskStatusPane2 create(TaskStatusPresentation element)
		{
			// Every status pane shares the one dialog factory passed to this view.
			return new TaskStatusPane2(element, taskDialogFactory);
		}
	}

	private final Value<Boolean> taskListEmpty;
	private final TaskList taskList = new TaskList();
	private final WindowFactory<TaskDialogPresentation> taskDialogFactory;

}
