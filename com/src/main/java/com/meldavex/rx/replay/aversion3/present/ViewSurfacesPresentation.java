/*
 * Backs a surfaces dialog used during playback. It holds a tree of surfaces, a text area for the
 * query reply, the current image, and a command that records a compare-image directive. Selecting
 * a drawable while playback is Paused or Done runs the query at once with that surface's playback
 * XID. The reply arrives through getImageReplyTextValue, and GetImageReplyListener copies it into
 * the buffer behind the text area. The analyze dialog is built on demand from the surfaces tree
 * and playback thread current at that moment.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.model.buffer.MutableArrayStringBuffer;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.TextArea;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.tree.TreeComponent;
import com.meldavex.rx.bind.presentation.tree.TreeSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.replay.aversion2.model.directives.jaxb.CompareImageCommand;
import com.meldavex.rx.replay.aversion2.model.directives.jaxb.DrawableType;
import com.meldavex.rx.replay.aversion2.model.directives.jaxb.DrawableXID;
import com.meldavex.rx.replay.aversion2.model.directives.jaxb.NoCondition;
import com.meldavex.rx.replay.aversion2.xwd.X11WDFile;
import com.meldavex.rx.replay.aversion3.model.PlaybackModel;
import com.meldavex.rx.replay.aversion3.model.PlaybackState;
import com.meldavex.rx.replay.aversion3.model.TraceFileModel3;
import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurface;
import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurfacesBaseNode;
import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurfacesDrawableNode;
import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurfacesTree;
import com.meldavex.rx.replay.aversion3.playback.IPlaybackThread;
import com.meldavex.rx.xserver.dix.structures.PixmapID;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ViewSurfacesPresentation extends AbstractDialogPresentation {
	private final TreeComponent<PlaybackSurfacesBaseNode> treeComponent;
	private final TextArea getImageReplyTextArea;
	private final Command<Void> queryCommand;
	private final Value<String> getImageReplyTextValue;
	private final Value<X11WDFile> imageValue;
	private final Command<Void> closeCommand;
	private final Command<Void> setImageDirectiveCommand;
	/**
	 * Sole backing store of getImageReplyTextArea; each reply change rewrites it in full.
	 */
	private final MutableArrayStringBuffer getImageReplyBuffer;
	private final PropertyChangeListener getImageReplyListener;
	private final TreeSelection<PlaybackSurfacesBaseNode> treeSelection;
	private final DialogComponent<AnalyzeSurfacesPresentation> analyzeSurfacesDialog;
	private final Value<Integer> packetIndexValue;
	/**
	 * Read only when the analyze dialog creates its presentation, so that dialog sees the tree
	 * current when it opens.
	 */
	private final Value<PlaybackSurfacesTree> surfacesTreeValue;
	private final Value<IPlaybackThread> playbackThreadValue;
	private final Value<TraceFileModel3.AddDirectiveRunnable> addDirectiveRunnableValue;
	private final MutableValue<Rectangle> dialogBoundsRef;
	private final MutableValue<Integer> splitterLocationRef;

	protected ViewSurfacesPresentation(final UserPromptManager userPromptManager, final Command<Void> closeCommand,
		final Bean<PlaybackSurfacesTree> treeModelRef, final Value<String> getImageReplyTextValue,
		final Value<X11WDFile> imageValue, final Value<PlaybackState> playbackStateValue,
		final Value<PlaybackModel.SurfaceQueryRunnable> queryRunnableValue, final Value<Integer> packetIndexValue,
		final Value<PlaybackSurfacesTree> surfacesTreeValue, final Value<IPlaybackThread> playbackThreadValue,
		final Value<TraceFileModel3.AddDirectiveRunnable> addDirectiveRunnableValue,
		final MutableValue<Rectangle> dialogBoundsRef, final MutableValue<Integer> splitterLocationRef)
	{
		super(userPromptManager);
		this.closeCommand = closeCommand;
		this.getImageReplyTextValue = getImageReplyTextValue;
		this.imageValue = imageValue;
		this.packetIndexValue = packetIndexValue;
		this.surfacesTreeValue = surfacesTreeValue;
		this.playbackThreadValue = playbackThreadValue;
		this.addDirectiveRunnableValue = addDirectiveRunnableValue;
		this.dialogBoundsRef = dialogBoundsRef;
		this.splitterLocationRef = splitterLocationRef;

		getImageReplyBuffer = new MutableArrayStringBuffer();
		treeSelection = TreeSelection.create(treeModelRef);
		treeComponent = TreeComponent.create(treeModelRef, treeSelection, Expression.TRUE);
		getImageReplyTextArea = TextArea.create(getImageReplyBuffer, null);
		getImageReplyListener = new GetImageReplyListener();

		// Both Paused and Done count as paused; any other state disables querying and, through
		// queryEnabled, the set-image command.
		final Value<Boolean> playbackIsPaused = Expression.in(playbackStateValue,
			new PlaybackState[] { PlaybackState.Paused, PlaybackState.Done });
		final Value<Boolean> drawableIsSelected = Expression.isNotNull(
			Expression.cast(PlaybackSurfacesDrawableNode.class, treeSelection.getNodeHolder()));
		// Shared by the query command and, as one operand, by the set-image command, so both
		// follow the same pause and selection rules.
		final Value<Boolean> queryEnabled = Expression.and(playbackIsPaused, drawableIsSelected);

		queryCommand = new QueryCommand(queryRunnableValue, queryEnabled);
		analyzeSurfacesDialog = new AnalyzeSurfacesDialogComponent();

		// Beyond queryEnabled, a directive also needs an add-directive runnable, an image and a
		// packet index, since executeImpl reads all three without null checks.
		setImageDirectiveCommand = new SetImageDirectiveCommand(Expression.and(queryEnabled,
			Expression.isNotNull(addDirectiveRunnableValue), Expression.isNotNull(imageValue),
			Expression.isNotNull(packetIndexValue)));

		// No initial call is made, so a reply already present at construction is not shown until
		// the value changes again.
		getImageReplyTextValue.addValueChangeListener(getImageReplyListener);
		treeSelection.getNodeHolder().addValueChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(final PropertyChangeEvent evt)
			{
				// Changing the selection queries the new drawable at once; the isEnabled check
				// skips non-drawable nodes, an empty selection and playback that is not paused.
				if (queryCommand.isEnabled())
				{
					queryCommand.execute();
				}
			}
		});
	}

	public TreeComponent<PlaybackSurfacesBaseNode> getTreeComponent()
	{
		return treeComponent;
	}

	public TextArea getGetImageReplyTextArea()
	{
		return getImageReplyTextArea;
	}

	public Command<Void> getQueryCommand()
	{
		return queryCommand;
	}

	public DialogComponent<AnalyzeSurfacesPresentation> getAnalyzeSurfacesDialog()
	{
		return analyzeSurfacesDialog;
	}

	public Command<AnalyzeSurfacesPresentation> getAnalyzeCommand()
	{
		return analyzeSurfacesDialog.getOpenCommand();
	}

	public Value<X11WDFile> getImageValue()
	{
		return imageValue;
	}

	@Override
	public Command<?> getCloseCommand()
	{
		return closeCommand;
	}

	public Command<?> getSetImageDirectiveCommand()
	{
		return setImageDirectiveCommand;
	}

	public MutableValue<Rectangle> getDialogBoundsRef()
	{
		return dialogBoundsRef;
	}

	public MutableValue<Integer> getSplitterLocationRef()
	{
		return splitterLocationRef;
	}

	private class GetImageReplyListener implements PropertyChangeListener {
		@Override
		public void propertyChange(final PropertyChangeEvent evt)
		{
			// Replace any current contents with the new value (if any).
			getImageReplyBuffer.remove(0, getImageReplyBuffer.length());
			// A null reply leaves the buffer empty after the removal above, which blanks the text
			// area.
			if (evt.getNewValue() != null)
			{
				getImageReplyBuffer.append((String) evt.getNewValue());
			}
		}
	}

	private class AnalyzeSurfacesDialogComponent extends AbstractDialogComponent<AnalyzeSurfacesPresentation>
	{
		protected AnalyzeSurfacesDialogComponent()
		{
			// Opening the analyze dialog is never disabled, whatever the playback state or
			// selection.
			super(Expression.TRUE);
		}

		@Override
		protected AnalyzeSurfacesPresentation createPresentation()
		{
			// A new presentation is built on each creation and takes this component's close
			// command, so closing it closes only the analyze dialog.
			return new AnalyzeSurfacesPresentation(new NullUserPromptManager(), getCloseCommand(),
				surfacesTreeValue.getValue(), playbackThreadValue.getValue());
		}
	}

	private class QueryCommand extends AbstractVoidCommand
	{
		private final Value<PlaybackModel.SurfaceQueryRunnable> queryRunnableValue;

		protected QueryCommand(final Value<PlaybackModel.SurfaceQueryRunnable> queryRunnableValue,
			final Value<Boolean> enabled)
		{
			super(enabled);
			this.queryRunnableValue = queryRunnableValue;
		}

		@Override
		protected void executeImpl()
		{
			final PlaybackSurfacesBaseNode selectedNode = treeSelection.getNode();
			// The enabled expression guarantees a drawable node here; the assert only checks this
			// when assertions are on.
			assert selectedNode instanceof PlaybackSurfacesDrawableNode;
			final PlaybackSurface surfaceInfo = ((PlaybackSurfacesDrawableNode)selectedNode).getSurface();
			// Queries use the playback XID, while SetImageDirectiveCommand records the trace XID,
			// so the two commands address the same surface by different IDs.
			queryRunnableValue.getValue().run(surfaceInfo.getPlaybackXID());
		}
	}

	private class SetImageDirectiveCommand extends AbstractVoidCommand
	{
		protected SetImageDirectiveCommand(final Value<Boolean> enabled)
		{
			super(enabled);
		}

		@Override
		protected void executeImpl()
		{
			// Note: This command is only enabled if the selection is a PlaybackSurfacesDrawableNode.
			final PlaybackSurfacesBaseNode selectedNode = treeSelection.getNode();
			assert selectedNode instanceof PlaybackSurfacesDrawableNode;
			final PlaybackSurface surfaceInfo = ((PlaybackSurfacesDrawableNode)selectedNode).getSurface();
			// Unboxing is safe only because the command's enabled state requires a non-null packet
			// index.
			final int packetIndex = packetIndexValue.getValue();
			final int xidValue = surfaceInfo.getTraceXID().value();
			// A PixmapID maps to Pixmap; any other trace XID is recorded as Window.
			final DrawableType drawableType =
				(surfaceInfo.getTraceXID() instanceof PixmapID ? DrawableType.Pixmap : DrawableType.Window);
			// Integer.toHexString gives lower-case hex without a prefix, so packet 12 and XID 255
			// give "12_ff.xwd"; a negative XID would show as eight hex digits in two's complement.
			final String fileName = packetIndex + "_" + Integer.toHexString(xidValue) + ".xwd";
			// The directive is keyed to the current packet index and pairs NoCondition with a
			// compare of the drawable against the current image under that file name.
			addDirectiveRunnableValue.getValue().run(packetIndex, new NoCondition(), new CompareImageCommand(
				new DrawableXID(drawableType, xidValue), fileName, imageValue.getValue()));
		}
	}
}
