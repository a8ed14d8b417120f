package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.ExcludeFilter;
import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.IncludeFilter;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.filtered.BasicFilteredList;
import com.meldavex.rx.bind.model.set.MutableSet;
import com.meldavex.rx.bind.model.set.SetListener;
import com.meldavex.rx.bind.model.set.WeakSetListener;
import com.meldavex.rx.bind.model.set.indirect.IndirectMutableSet;
import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.bind.model.tree.ObservableTree;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xserver.dix.device.XKeySym;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The Presentation class for SupportedCharactersComponent. Construct with a bean and pass a reference to
 * the bean's end of the bean/presentation link to the constructor
 */
public class SupportedCharactersPresentation {
	private final MutableList<XKeySym> allKeySyms;
	private final MutableSet<XKeySym> includedKeySyms;
	private final Component<ObservableTree<Node>> includedTree;
	private final Component<ObservableTree<Node>> excludedTree;
	private final Command<Void> includeCommand;
	private final Command<Void> excludeCommand;
	private final TreeSelectionModel includedModel;
	private final TreeSelectionModel excludedModel;
	private final XKeySymTree includedKeySymTree;
	private final XKeySymTree excludedKeySymTree;
	private final PropertyChangeListener keyboardMapChangeListener;

	/**
	 * Creates the SupportedCharactersPresentation given a bean and a reference-type to the bean's property link.
	 * @param bean - Our {@code KeyboardMap} bean.
	 * @param enabled - Enable/disable link for the tree components.
	 */
	public SupportedCharactersPresentation(final Bean<KeyboardMap> bean, Value<Boolean> enabled) {
		// A set view over the bean's INCLUDED_X_KEYSYMS property, so adding or removing here edits
		// the keyboard map itself.
		includedKeySyms = IndirectMutableSet.createFromListHolder(bean.getProperty(KeyboardMap.INCLUDED_X_KEYSYMS),
			"SupportedCharactersPresentation.includedKeySyms");
		// Both filters read the same set with opposite sense, so each keysym in allKeySyms shows
		// in exactly one of the two trees.
		KeySymFilter includedFilter = new KeySymFilter(true, includedKeySyms);
		KeySymFilter excludedFilter = new KeySymFilter(false, includedKeySyms);

		allKeySyms = new MutableArrayList<XKeySym>("SupportedCharactersPresentation.allKeySyms");
		// Keysyms whose character is '\0' are left out, so they appear in neither tree and can't
		// be included or excluded here.
		for (XKeySym xKeySym : XKeySym.values()) {
			if (xKeySym.character != '\0') {
				allKeySyms.add(xKeySym);
			}
		}

		// The filtered lists follow the filter values, which change on every edit of
		// includedKeySyms, so both trees update without explicit calls.
		ObservableList<XKeySym> includedKeySymList = BasicFilteredList.create(allKeySyms, includedFilter);
		ObservableList<XKeySym> excludedKeySymList = BasicFilteredList.create(allKeySyms, excludedFilter);
		includedKeySymTree = new XKeySymTree(includedKeySymList);
		excludedKeySymTree = new XKeySymTree(excludedKeySymList);
		includedTree = new Component<ObservableTree<Node>>(ValueHolder.create((ObservableTree<Node>)includedKeySymTree), enabled);
		excludedTree = new Component<ObservableTree<Node>>(ValueHolder.create((ObservableTree<Node>)excludedKeySymTree), enabled);
		includedModel = new DefaultTreeSelectionModel();
		excludedModel = new DefaultTreeSelectionModel();
		// Discontiguous so scattered characters and whole categories can be picked together.
		includedModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		excludedModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

		Value<Boolean> editable = Expression.and(enabled, Expression.not(bean.getProperty(KeyboardMap.READONLY)));
		// Include moves from the excluded tree to the included one, so its source selection is
		// excludedModel; exclude is the mirror image.
		includeCommand = new IncludeExcludeCommand(excludedModel, includedModel, excludedKeySymTree, includedKeySymTree, true, editable);
		excludeCommand = new IncludeExcludeCommand(includedModel, excludedModel, includedKeySymTree, excludedKeySymTree, false, editable);

		// Roots start expanded so every category shows; optimizeTreeAppearance then collapses the
		// categories it can.
		includedKeySymTree.getRoot().setExpanded(true);
		excludedKeySymTree.getRoot().setExpanded(true);
		optimizeTreeAppearance(includedKeySymTree, includedModel, excludedKeySymTree, excludedModel);

		/**
		 * If keyboard map changes but this SupportedCharactersPresentation remains the same (eg. revert)
		 * and tree appearance needs to be optimized.
		 */
		keyboardMapChangeListener = new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent evt) {
				optimizeTreeAppearance(includedKeySymTree, includedModel, excludedKeySymTree, excludedModel);
			}
		};
		WeakPropertyChangeListener.add(bean.getProperty(KeyboardMap.INCLUDED_X_KEYSYMS), keyboardMapChangeListener);
	}

	/**
	 * @return - The {@code Component} representation of the included {@code TreeModel}.
	 */
	public Component<ObservableTree<Node>> getIncludedTree() {
		return includedTree;
	}

	/**
	 * @return - The {@code Component} representation of the excluded {@code TreeModel}.
	 */
	public Component<ObservableTree<Node>> getExcludedTree() {
		return excludedTree;
	}

	/**
	 * @return - The {@code TreeSelectionModel} representation of the included {@code TreeModel}.
	 */
	public TreeSelectionModel getIncludedModel() {
		return includedModel;
	}

	/**
	 * @return - The {@code TreeSelectionModel} representation of the excluded {@code TreeModel}.
	 */
	public TreeSelectionModel getExcludedModel() {
		return excludedModel;
	}

	/**
	 *
	 * @return - A {@code Command} that updates the lists to include (move) excluded chars
	 * Only enabled when there is something selected in the excluded hierarchical list
	 */
	public Command<Void> getIncludeCommand() {
		return includeCommand;
	}

	/**
	 *
	 * @return - A {@code Command} that updates the lists to exclude (remove) included chars
	 * Only enabled when there is something selected in the included hierarchical list
	 */
	public Command<Void> getExcludeCommand() {
		return excludeCommand;
	}

	/**
	 *
	 * @param srcKeySymTree - An {@code XKeySymTree} that characters are moving out of.
	 * @param srcKeySymModel - An {@code TreeSelectionModel} for {@code srcKeySymTree}.
	 * @param destKeySymTree - An {@code XKeySymTree} that characters are moving to.
	 * @param dstKeySymModel - An {@code TreeSelectionModel} for {@code destKeySymTree}.
	 */
	private void optimizeTreeAppearance(XKeySymTree srcKeySymTree, TreeSelectionModel srcKeySymModel, XKeySymTree destKeySymTree, TreeSelectionModel dstKeySymModel) {
		// Categories left empty by a move are dropped before selection and expansion are adjusted.
		removeEmptyCategories(srcKeySymTree);
		removeEmptyCategories(destKeySymTree);
		selectAndCollapseCategoriesWhenPossible(srcKeySymTree, srcKeySymModel);
		selectAndCollapseCategoriesWhenPossible(destKeySymTree, dstKeySymModel);
	}

	/**
	 * For each category, check if its children are all selected vs all unselected.
	 * If all children are selected, select and collapse the folder. On the other hand, if ALL the children are deselected, collapse the folder.
	 * This is incremental and not based on an optimal change from what the current state was.
	 * @param tree
	 * @param model
	 */
	private void selectAndCollapseCategoriesWhenPossible(XKeySymTree tree, TreeSelectionModel model) {
		for (XKeySymCategoryNode categoryNode : tree.getRoot().getChildren()) {
			// if we're already collapsed there's nothing we can do - give up now
			if (!categoryNode.isExpanded()) continue;
			// can't collapse hierarchy if expecting more children at a later time
			int categoryCount = 0;
			// Counts every displayable keysym of this category, e.g. 10 in total with 7 in this
			// tree gives 7 != 10, so the category stays expanded.
			for (XKeySym xKeySym : allKeySyms) {
				if (xKeySym.category != categoryNode.getCategory()) {
					continue;
				}
				categoryCount++;
			}
			if (categoryNode.getChildren().size() != categoryCount) continue;

			// A selected category already stands for all its children (executeImpl expands it), so
			// child paths are dropped and only the category path stays.
			if (model.isPathSelected(Bindings.constructPath(categoryNode))) {
				// if current category is selected, remove children from selection and collapse

				// remove all children from their selection
				deselectKeySyms(categoryNode, model);
				// and collapse
				categoryNode.setExpanded(false);
			} else {
				int unselectedCount = 0;
				int selectedCount = 0;
				for (XKeySymNode node : categoryNode.getChildren()) {
					if (model.isPathSelected(Bindings.constructPath(node))) {
						selectedCount++;
					} else {
						unselectedCount++;
					}
					// Mixed selection: stop counting; such a category is left expanded and
					// unchanged.
					if ((selectedCount > 0) && (unselectedCount > 0)) break;
				}
				// Every child selected: swap the child paths for one category path and collapse.
				if ((selectedCount > 0) && (unselectedCount == 0)) {
					deselectKeySyms(categoryNode, model);
					model.addSelectionPath(Bindings.constructPath(categoryNode));
					categoryNode.setExpanded(false);
				} else if ((unselectedCount > 0) && (selectedCount == 0)) {
					// if all of its children are unselected
					categoryNode.setExpanded(false);
				}
			}
		}
	}

	/**
	 * Removes each child's path from the selection; children that aren't selected are left as they
	 * are.
	 */
	private void deselectKeySyms(XKeySymCategoryNode categoryNode, TreeSelectionModel model) {
		for (XKeySymNode node : categoryNode.getChildren()) {
			model.removeSelectionPath(Bindings.constructPath(node));
		}
	}

	/**
	 * This method analyzes categories in the XKeySym tree and removes every category with zero
	 * elements.
	 * @param keySymTree - The {@code XKeySymTree} to modify.
	 */
	private void removeEmptyCategories(XKeySymTree keySymTree) {
		// Collected first and removed in a second pass so the child list isn't changed while it is
		// iterated.
		List<XKeySymCategoryNode> toBeRemoved = new LinkedList<XKeySymCategoryNode>();
		for (XKeySymCategoryNode categoryNode : keySymTree.getRoot().getChildren()) {
			if (categoryNode.getChildren().size() == 0) {
				toBeRemoved.add(categoryNode);
			}
		}
		for (XKeySymCategoryNode categoryNode : toBeRemoved) {
			((MutableArrayList<XKeySymCategoryNode>)(keySymTree.getRoot().getChildren())).remove(categoryNode);
		}
	}

	/**
	 * This class is the context for the Include and Exclude commands. The resulting action determines which the filter is displaying.
	 */
	private static class KeySymFilter extends AbstractValue<Filter<XKeySym>> {
		private final boolean include;
		private Filter<XKeySym> currentFilter;
		private final SetListener<XKeySym> listener;
		private final MutableSet<XKeySym> set;

		/**
		 * The constructor initializes the filter and keeps it updated as the set changes.
		 * @param include - True for included similar to InSet and False for excluded similar to NotInSet.
		 * @param set - The set we will use to either be the context for included or Excluded filter.
		 */
		private KeySymFilter(boolean include, MutableSet<XKeySym> set) {
			this.set = set;
			this.include = include;
			this.listener = new SetListener<XKeySym>() {
				public void added(final XKeySym value) {
					setIncludeExcludeFilter();
				}

				public void removed(final XKeySym value) {
					setIncludeExcludeFilter();
				}
			};
			setIncludeExcludeFilter();
			// The listener is held in a field because the weak registration alone would let it be
			// collected.
			WeakSetListener.add(this.set, this.listener);
		}

		private void setIncludeExcludeFilter() {
			// The filter gets its own copy of the set, so it changes only through setValue and its
			// value-change event.
			setValue(include? new IncludeFilter<XKeySym>(new HashSet<XKeySym>(set)) :
				new ExcludeFilter<XKeySym>(new HashSet<XKeySym>(set)));
		}

		public Filter<XKeySym> getValue() {
			return currentFilter;
		}

		private void setValue(Filter<XKeySym> newFilter) {
			// An event fires only when the new filter differs from the current one.
			if (!AbstractBean.equals(currentFilter, newFilter)) {
				Filter<XKeySym> old = currentFilter;
				currentFilter = newFilter;
				fireValueChange(old, currentFilter);
			}
		}
	}

	/**
	 * A private implementation of for the include/exclude button being pushed.
	 */
	private class IncludeExcludeCommand extends AbstractVoidCommand {
		private final TreeSelectionModel sourceSelectionModel;
		private final TreeSelectionModel destSelectionModel;
		private final XKeySymTree srcKeySymTree;
		private final XKeySymTree destKeySymTree;
		private final boolean include;

		/**
		 * The constructor for the IncludeExcludeCommand object
		 * @param sourceSelectionModel - {@code TreeSelectionModel} for the source tree.
		 * @param destSelectionModel - {@code TreeSelectionModel} for the destination tree.
		 * @param srcKeySymTree - Source {@code XKeySymTree}.
		 * @param destKeySymTree - Destination {@code XKeySymTree}.
		 * @param include - TRUE if including the FALSE otherwise.
		 * @param editable - Returns the user's current permissions. One that must be TRUE for the Button to be active.
		 */
		private IncludeExcludeCommand(TreeSelectionModel sourceSelectionModel, TreeSelectionModel destSelectionModel, XKeySymTree srcKeySymTree,
			XKeySymTree destKeySymTree, boolean include, Value<Boolean> editable) {
			// Enabled only while the source tree has a selection, the pane is enabled and the
			// keyboard map isn't read-only.
			super(Expression.and(new TreeHasSelection(sourceSelectionModel), editable));
			this.sourceSelectionModel = sourceSelectionModel;
			this.destSelectionModel = destSelectionModel;
			this.srcKeySymTree = srcKeySymTree;
			this.destKeySymTree = destKeySymTree;
			this.include = include;
		}

		protected void executeImpl() {
			// A set, so a keysym selected both alone and through its category is moved once.
			Set<XKeySym> xKeySymSet = new HashSet<XKeySym>();
			for (TreePath treePath : sourceSelectionModel.getSelectionPaths()) {
				if (treePath.getLastPathComponent() instanceof XKeySymNode) {
					xKeySymSet.add(((XKeySymNode)treePath.getLastPathComponent()).getxKeySym());
				} else if (treePath.getLastPathComponent() instanceof XKeySymCategoryNode) {
					// if a category is selected, move all of it's children
					for (XKeySymNode node : ((XKeySymCategoryNode)treePath.getLastPathComponent()).getChildren()) {
						xKeySymSet.add(node.getxKeySym());
					}
				}
			}

			// Only includedKeySyms is edited; the filters move the keysyms between trees, and
			// findNode below expects the destination tree already updated.
			if (include) {
				// move to included
				includedKeySyms.addAll(xKeySymSet);
			} else {
				// move to excluded
				includedKeySyms.removeAll(xKeySymSet);
			}

			// Moved keysyms become the destination selection; any not found there are skipped.
			destSelectionModel.clearSelection();
			for (XKeySym xKeySym : xKeySymSet) {
				TreePath path = findNode(xKeySym);
				if (path != null) {
					destSelectionModel.addSelectionPath(path);
				}
			}
			optimizeTreeAppearance(srcKeySymTree, sourceSelectionModel, destKeySymTree, destSelectionModel);
		}

		/**
		 * Looks only in the matching category and returns a root, category, leaf path, or null.
		 */
		private TreePath findNode(XKeySym xKeySym) {
			for (XKeySymCategoryNode categoryNode : destKeySymTree.getRoot().getChildren()) {
				if (xKeySym.category == categoryNode.getCategory()) {
					for (XKeySymNode keySymNode : categoryNode.getChildren()) {
						if (keySymNode.getxKeySym().equals(xKeySym)) {
							return new TreePath(new Object[]{destKeySymTree.getRoot(), categoryNode, keySymNode});
						}
					}
				}
			}
			return null;  // not found
		}
	}

	/**
	 * Jump to a specific character based on xKeysym
	 * @param xKeySym - We want the TreeNode with the selected {@code XKeysym} to be shown.
	 */
	public void jumpToCharacter(XKeySym xKeySym) {
		// Null does nothing; the included tree is searched first and the other tree's selection is
		// cleared so only one tree shows a selection.
		if (xKeySym != null) {
			if (searchTree(includedTree.getValue(), includedModel, xKeySym)) {
				excludedModel.clearSelection();
			} else if (searchTree(excludedTree.getValue(), excludedModel, xKeySym)) {
				includedModel.clearSelection();
			}
		}
	}

	/**
	 * Searches through the nodes of a {@code Tree} for a particular {@code XKeysym}
	 * and sets the appropriate selection.
	 * @param model - The {@code ObservableTree} to be searched.
	 * @param selectionModel - {@code TreeSelectionModel} for the tree.
	 * @param xKeySym - The character we are looking for
	 * @return TRUE if a leaf node for the character was found and selected, FALSE otherwise.
	 */
	private boolean searchTree(ObservableTree<Node> model, TreeSelectionModel selectionModel, XKeySym xKeySym) {
		for (Node node : model.getNodes()) {
			if (node.isLeaf()) {
				if (node instanceof XKeySymNode) {
					if (((XKeySymNode)node).getxKeySym().equals(xKeySym)) {
						// Walks from the leaf up, inserting at the front so the path runs root to
						// leaf; root, category and leaf fit the capacity.
						ArrayList<Node> nodes = new ArrayList<Node>(4);
						while (node != null) {
							nodes.add(0, node);
							node = node.getParent();
						}
						selectionModel.setSelectionPath(new TreePath(nodes.toArray()));
						return true;
					}
				}
			}
		}
		return false;
	}
}
