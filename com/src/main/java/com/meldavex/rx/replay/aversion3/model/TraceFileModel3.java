/*
 * Holds the model of one opened trace file: it wraps the file's metadata and packet array, builds
 * one client entry per recorded client range, and exposes bindable properties for sizes, packet
 * filters, clients, playbacks and directives. The directives tree is the main mutable state. The
 * add and delete commands edit that tree in place and set the dirty flag, whose setter fires a
 * property change. TraceFileModelList later reads the flag to decide whether the tree must be
 * written back to disk.
 */
package com.meldavex.rx.replay.aversion3.model;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.AbstractObservableList;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.ObservableListAdapter;
import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.replay.aversion2.model.directives.jaxb.IDirectiveCommand;
import com.meldavex.rx.replay.aversion2.model.directives.jaxb.IDirectiveCondition;
import com.meldavex.rx.replay.aversion3.model.directives.DirectivesDirectiveNode;
import com.meldavex.rx.replay.aversion3.model.directives.DirectivesPacketNode;
import com.meldavex.rx.replay.aversion3.model.directives.DirectivesTree;
import com.meldavex.rx.replay.aversion3.model.directives.DirectivesTreeConverter;
import com.meldavex.rx.replay.aversion3.model.packetmodel.BasePacketModel;
import com.meldavex.rx.replay.aversion3.tracefile.TraceFileMetadata;
import com.meldavex.rx.replay.aversion3.tracefile.data.ClientRangeData;
import com.meldavex.rx.replay.aversion3.tracefile.data.ClientRangesForClientIndex;
import com.meldavex.rx.util.SkipPropertyCheck;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Top level model object for aversion3.
 */
public class TraceFileModel3 extends AbstractBean {
	/**
	 * FILE_NAME, FILE_PATH, SIZE_IN_BYTES and SIZE_IN_PACKETS have no backing field in this class;
	 * their getters read straight from metadata.
	 */
	@SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
	public static final Property<TraceFileModel3, String> FILE_NAME = Property.get(TraceFileModel3.class, String.class, "fileName");
	@SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
	public static final Property<TraceFileModel3, String> FILE_PATH = Property.get(TraceFileModel3.class, String.class, "filePath");
	@SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = false)
	public static final Property<TraceFileModel3, Long> SIZE_IN_BYTES = Property.get(TraceFileModel3.class, Long.class, "sizeInBytes");
	@SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = false)
	public static final Property<TraceFileModel3, Integer> SIZE_IN_PACKETS = Property.get(TraceFileModel3.class, Integer.class, "sizeInPackets");
	public static final Property<TraceFileModel3, ObservableList<BasePacketModel>> PACKET_LIST = Property.get(TraceFileModel3.class, ObservableList.class, "packetList");
	public static final Property<TraceFileModel3, Boolean> HIDE_HEADER_PACKETS = Property.get(TraceFileModel3.class, Boolean.class, "hideHeaderPackets");
	public static final Property<TraceFileModel3, Boolean> HIDE_PSEUDO_PACKETS = Property.get(TraceFileModel3.class, Boolean.class, "hidePseudoPackets");
	public static final Property<TraceFileModel3, ObservableList<ClientModel>> CLIENT_LIST = Property.get(TraceFileModel3.class, ObservableList.class, "clientList");
	public static final Property<TraceFileModel3, MutableArrayList<PlaybackModel>> PLAYBACK_LIST = Property.get(TraceFileModel3.class, MutableArrayList.class, "playbackList");
	public static final Property<TraceFileModel3, DirectivesTree> DIRECTIVES = Property.get(TraceFileModel3.class, DirectivesTree.class, "directives");
	public static final Property<TraceFileModel3, Boolean> DIRECTIVES_DIRTY = Property.get(TraceFileModel3.class, Boolean.class, "directivesDirty");
	public static final Property<TraceFileModel3, TraceFileModel3.AddDirectiveRunnable> ADD_DIRECTIVE_RUNNABLE = Property.get(TraceFileModel3.class, TraceFileModel3.AddDirectiveRunnable.class, "addDirectiveRunnable");
	public static final Property<TraceFileModel3, TraceFileModel3.DeleteDirectiveRunnable> DELETE_DIRECTIVE_RUNNABLE = Property.get(TraceFileModel3.class, TraceFileModel3.DeleteDirectiveRunnable.class, "deleteDirectiveRunnable");

	/**
	 * Source of the file name, path, byte and packet sizes, and client ranges, and of the
	 * directives file path used when the model is closed.
	 */
	public final TraceFileMetadata metadata;
	public final ReadOnlyPacketList packetList;

	private boolean hideHeaderPackets;
	private boolean hidePseudoPackets;
	private final AbstractObservableList<ClientModel> clientList;
	/**
	 * Largest number of ranges held by any single client index; stays 0 when every
	 * clientRangesByClientIndex entry is null.
	 */
	private final int maxInstance;

	private final MutableArrayList<PlaybackModel> playbackList;

	/**
	 * Both command classes share this tree and mutate it in place; it is final and never replaced,
	 * and no firePropertyChange call here uses DIRECTIVES, so edits are signalled only through
	 * directivesDirty.
	 */
	private final @NotNull DirectivesTree directives;
	/**
	 * Starts false and is set true by every successful add or delete; TraceFileModelList checks it
	 * on removal before writing the directives file.
	 */
	private boolean directivesDirty;

	private final TraceFileModel3.AddDirectiveRunnable addDirectiveRunnable;
	private final TraceFileModel3.DeleteDirectiveRunnable deleteDirectiveRunnable;

	public TraceFileModel3(TraceFileMetadata metadata, BasePacketModel[] packetModelArray, @NotNull final DirectivesTree directives) {
		super();
		this.metadata = metadata;
		this.packetList = new ReadOnlyPacketList(packetModelArray);
		this.directives = directives;
		this.directivesDirty = false;

		// Inner-class instances, so each command edits this model's directives and dirty flag.
		this.addDirectiveRunnable = new TraceFileModel3.AddDirectiveCommand();
		this.deleteDirectiveRunnable = new TraceFileModel3.DeleteDirectiveCommand();

		this.hideHeaderPackets = false;
		this.hidePseudoPackets = false;

		// Builds one ClientModel per range. Example: a client index with two ranges yields
		// instances 1 and 2, both flagged as multiple; a client with one range yields instance 1,
		// not flagged. Null entries are skipped.
		int tempMaxInstance = 0;
		List<ClientModel> tempList = new ArrayList<>();
		for (ClientRangesForClientIndex ranges: metadata.clientRangesByClientIndex) {
			if (ranges == null) {
				continue;
			}
			int nInstances = ranges.ranges.size();
			boolean multipleInstances = nInstances > 1;

			tempMaxInstance = Math.max(tempMaxInstance, nInstances);
			int instanceCount = 0;
			for (ClientRangeData rangeData: ranges.ranges) {
				// Incremented before use, so instance numbers start at 1.
				instanceCount++;
				tempList.add(new ClientModel(multipleInstances, ranges.clientIndex, instanceCount, rangeData));
			}
		}
		this.maxInstance = tempMaxInstance;

		clientList = new ObservableListAdapter<>(tempList);
		// Starts empty; TraceFileModelList disconnects and waits on every entry when this model is
		// removed.
		playbackList = new MutableArrayList<>();
	}

	public final TraceFileModel3.AddDirectiveRunnable getAddDirectiveRunnable() {
		return addDirectiveRunnable;
	}

	public final ObservableList<ClientModel> getClientList() {
		return clientList;
	}

	public final TraceFileModel3.DeleteDirectiveRunnable getDeleteDirectiveRunnable() {
		return deleteDirectiveRunnable;
	}

	@SuppressWarnings("unused") // Used in expressions
	public final @NotNull DirectivesTree getDirectives() {
		return directives;
	}

	public final int getMaxInstance() {
		return maxInstance;
	}

	public final ObservableList<BasePacketModel> getPacketList() {
		return packetList;
	}

	public final MutableArrayList<PlaybackModel> getPlaybackList() {
		return playbackList;
	}

	/**
	 * Sizes come from metadata, not from the length of packetList.
	 */
	public final long getSizeInBytes() {
		return metadata.fileSizeInBytes;
	}

	public final int getSizeInPackets() {
		return metadata.packetCount;
	}

	@SuppressWarnings("unused") // Used in expressions
	public final boolean isDirectivesDirty() {
		return directivesDirty;
	}

	@SuppressWarnings("unused") // Used in expressions
	public final boolean isHideHeaderPackets() {
		return hideHeaderPackets;
	}

	@SuppressWarnings("unused") // Used in expressions
	public final boolean isHidePseudoPackets() {
		return hidePseudoPackets;
	}

	public final String getFileName() {
		return metadata.fileName;
	}

	public final String getFileNameNoExtension() {
		return metadata.getFileNameNoExtension();
	}

	public final String getFilePath() {
		return metadata.filePath;
	}

	@SuppressWarnings("unused") // Used in expressions
	public final void setDirectivesDirty(boolean directivesDirty) {
		// Fires only on a real change, and the old value is saved before assignment so listeners
		// get both old and new values.
		if (this.directivesDirty != directivesDirty) {
			boolean temp = this.directivesDirty;
			this.directivesDirty = directivesDirty;
			firePropertyChange(DIRECTIVES_DIRTY, temp, this.directivesDirty);
		}
	}

	@SuppressWarnings("unused") // Used in expressions
	public final void setHideHeaderPackets(boolean hideHeaderPackets) {
		if (this.hideHeaderPackets != hideHeaderPackets) {
			boolean temp = this.hideHeaderPackets;
			this.hideHeaderPackets = hideHeaderPackets;
			firePropertyChange(HIDE_HEADER_PACKETS, temp, this.hideHeaderPackets);
		}
	}

	@SuppressWarnings("unused") // Used in expressions
	public final void setHidePseudoPackets(boolean hidePseudoPackets) {
		if (this.hidePseudoPackets != hidePseudoPackets) {
			boolean temp = this.hidePseudoPackets;
			this.hidePseudoPackets = hidePseudoPackets;
			firePropertyChange(HIDE_PSEUDO_PACKETS, temp, this.hidePseudoPackets);
		}
	}

	private class AddDirectiveCommand implements TraceFileModel3.AddDirectiveRunnable {
		@Override
		public void run(int packetIndex, @NotNull IDirectiveCondition condition, @NotNull IDirectiveCommand command) {
			// Finds or creates the packet node for the index, replaces any directive whose command
			// is equal, appends the new node and marks the tree dirty.
			DirectivesPacketNode packetNode = directives.getNodeForPacketIndex(packetIndex);
			if (packetNode == null) {
				// Packet is not present so create packet node and add to the root
				packetNode = DirectivesTreeConverter.createPacketNode(directives.getRoot(), packetIndex);
				directives.getRoot().getChildren().add(packetNode);
			}

			DirectivesDirectiveNode directiveNode = new DirectivesDirectiveNode(packetNode, command, condition);
			// Check for existing command of the given type and remove it if it is present
			Iterator<DirectivesDirectiveNode> iter = packetNode.getChildren().iterator();
			while (iter.hasNext()) {
				DirectivesDirectiveNode existingNode = iter.next();
				if (existingNode.getCommand().equals(directiveNode.getCommand())) {
					iter.remove();
					break; // Should only be one of this type in list
				}
			}

			// Added after the removal, so a replaced directive moves to the end of the packet's
			// children.
			packetNode.getChildren().add(directiveNode);
			setDirectivesDirty(true);
		}
	}

	private class DeleteDirectiveCommand implements TraceFileModel3.DeleteDirectiveRunnable {
		@Override
		public void run(Node directiveTreeNode) {
			// Only packet nodes and directive nodes are handled; any other Node is ignored and the
			// dirty flag is left alone.
			if (directiveTreeNode instanceof DirectivesPacketNode) {
				// Delete the packet node and all children
				DirectivesPacketNode packetNode = (DirectivesPacketNode) directiveTreeNode;
				// The flag is set only when the remove succeeds, so deleting a node that is
				// already gone changes nothing.
				if (directives.getRoot().getChildren().remove(packetNode)) {
					setDirectivesDirty(true);
				}
			} else if (directiveTreeNode instanceof DirectivesDirectiveNode) {
				DirectivesDirectiveNode directiveNode = (DirectivesDirectiveNode) directiveTreeNode;
				DirectivesPacketNode packetNode = directiveNode.getParent();
				// The assert is checked only when assertions are enabled; otherwise a null parent
				// fails on the next line.
				assert packetNode != null;
				if (packetNode.getChildren().remove(directiveNode)) {
					// Dropping the emptied packet node means the tree keeps no packet nodes
					// without directives.
					if (packetNode.getChildren().isEmpty()) {
						// Remove the packet node containing this directive since the packet node no longer has any
						// children
						directives.getRoot().getChildren().remove(packetNode);
					}
					setDirectivesDirty(true);
				}
			}
		}
	}

	/**
	 * Exposed through ADD_DIRECTIVE_RUNNABLE so callers can add directives without touching the
	 * tree directly.
	 */
	public interface AddDirectiveRunnable {
		void run(int packetIndex, @NotNull IDirectiveCondition condition, @NotNull IDirectiveCommand command);
	}

	public interface DeleteDirectiveRunnable {
		void run(Node selectedTreeNode);
	}
}
