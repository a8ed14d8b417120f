/*
 * Backs a dialog that shows a directives tree, deletes the selected node and publishes the
 * selected directive to the view. Everything hangs off one TreeSelection. Its node holder drives
 * the delete command's enabled state, and a listener copies it into selectedDirective. Deletion
 * goes to the supplied DeleteDirectiveRunnable. The dialog bounds and splitter refs are passed
 * through untouched so the view can read and store its layout.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.tree.TreeComponent;
import com.meldavex.rx.bind.presentation.tree.TreeSelection;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.replay.aversion3.model.TraceFileModel3;
import com.meldavex.rx.replay.aversion3.model.directives.DirectivesDirectiveNode;
import com.meldavex.rx.replay.aversion3.model.directives.DirectivesRootNode;
import com.meldavex.rx.replay.aversion3.model.directives.DirectivesTree;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ViewDirectivesPresentation extends AbstractDialogPresentation {
	private final Command<Void> closeCommand;
	private final Command<Void> deleteCommand;
	private final TreeSelection<Node> treeSelection;
	private final TreeComponent<Node> treeComponent;
	/**
	 * DeleteCommand calls this with the selected node, so the actual removal happens outside this
	 * class.
	 */
	private final TraceFileModel3.DeleteDirectiveRunnable deleteDirectiveRunnable;
	private final MutableValue<Rectangle> dialogBoundsRef;
	private final MutableValue<Integer> splitterLocationRef;
	private final PropertyChangeListener selectedDirectiveListener;
	/**
	 * Holds the selected node only when it is a DirectivesDirectiveNode, and null otherwise;
	 * selectedDirectiveListener keeps it in step with the tree selection.
	 */
	private final MutableValue<DirectivesDirectiveNode> selectedDirective;

	public ViewDirectivesPresentation(final UserPromptManager userPromptManager, final Command<Void> closeCommand,
		DirectivesTree directivesTree, final TraceFileModel3.DeleteDirectiveRunnable deleteDirectiveRunnable,
		final MutableValue<Rectangle> dialogBoundsRef, final MutableValue<Integer> splitterLocationRef)
	{
		super(userPromptManager);
		this.closeCommand = closeCommand;
		this.deleteDirectiveRunnable = deleteDirectiveRunnable;
		this.dialogBoundsRef = dialogBoundsRef;
		this.splitterLocationRef = splitterLocationRef;

		treeSelection = TreeSelection.create(directivesTree);
		treeComponent = TreeComponent.create(directivesTree, treeSelection, Expression.TRUE);
		// Expanding the root when the dialog is built makes its children visible on open.
		directivesTree.getRoot().setExpanded(true);

		final Value<Boolean> hasTreeSelection = Expression.isNotNull(treeSelection.getNodeHolder());
		// Delete is enabled only while a node is selected and the cast of that selection to
		// DirectivesRootNode is null; with no selection hasTreeSelection alone keeps it disabled.
		final Value<Boolean> notRootNode = Expression.and(hasTreeSelection, Expression.isNull(
			Expression.cast(DirectivesRootNode.class, treeSelection.getNodeHolder())));
		deleteCommand = new DeleteCommand(notRootNode);

		selectedDirective = ValueHolder.create(DirectivesDirectiveNode.class);
		selectedDirectiveListener = new PropertyChangeListener()
		{
			@Override
			public void propertyChange(final PropertyChangeEvent evt)
			{
				// A null selection and any node that is not a directive both map to null, so
				// readers of selectedDirective only ever see directive nodes or null.
				selectedDirective.setValue(evt.getNewValue() instanceof DirectivesDirectiveNode
					? (DirectivesDirectiveNode) evt.getNewValue() : null
				);
			}
		};

		treeSelection.getNodeHolder().addValueChangeListener(selectedDirectiveListener);
		// The listener fires only on later changes, so replaying the current selection as a
		// synthetic event fills selectedDirective at once; without this, a node already selected
		// would leave it null.
		selectedDirectiveListener.propertyChange(
			new PropertyChangeEvent(treeSelection.getNodeHolder(), "value", null, treeSelection.getNode()));
	}

	@Override
	public Command<?> getCloseCommand()
	{
		return closeCommand;
	}

	public Command<Void> getDeleteCommand()
	{
		return deleteCommand;
	}

	public TreeComponent<Node> getTreeComponent()
	{
		return treeComponent;
	}

	public Value<DirectivesDirectiveNode> getSelectedDirective()
	{
		return selectedDirective;
	}

	public MutableValue<Rectangle> getDialogBoundsRef()
	{
		return dialogBoundsRef;
	}

	public MutableValue<Integer> getSplitterLocationRef()
	{
		return splitterLocationRef;
	}

	private class DeleteCommand extends AbstractVoidCommand
	{
		protected DeleteCommand(final Value<Boolean> enabled)
		{
			super(enabled);
		}

		@Override
		protected void executeImpl()
		{
			// The node is passed as selected; the enabled expression is what keeps null and the
			// root from reaching here.
			deleteDirectiveRunnable.run(treeSelection.getNode());
		}
	}

}
