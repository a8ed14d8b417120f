/*
 * Builds the presentation state for one loaded trace file: file labels, a packet list filtered by
 * client and packet-kind settings, a details pane, a client table, a text search and dialog or
 * worker commands for settings and directives. Every filter setting change funnels into
 * buildPacketFilter, which puts a new filter into packetFilterHolder; the filtered list, the
 * packet table and any running search all react to that holder. Search runs on the background
 * executor and reports back on the foreground executor, with searchIsRunning switching the search
 * controls between their editable and stoppable states. Auto scroll attaches one listener to the
 * selected playback model so played packets become the selection.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.buffer.MutableArrayStringBuffer;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.filtered.BasicFilteredList;
import com.meldavex.rx.bind.presentation.command.AbstractCommand;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.PropertyColumn;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.component.TextArea;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.table.Row;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.ImmutableValue;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.presentation.value.converter.Megabytes;
import com.meldavex.rx.bind.presentation.value.converter.NumericString;
import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.bind.view.list.SingleListSelection;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.model.ReplayPreferences;
import com.meldavex.rx.replay.aversion3.model.ClientModel;
import com.meldavex.rx.replay.aversion3.model.DiffSettingsWorker;
import com.meldavex.rx.replay.aversion3.model.PlaybackModel;
import com.meldavex.rx.replay.aversion3.model.ReadOnlyPacketList;
import com.meldavex.rx.replay.aversion3.model.TraceFileModel3;
import com.meldavex.rx.replay.aversion3.model.packetmodel.BasePacketModel;
import com.meldavex.rx.replay.aversion3.view.ReplayMainFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the view-facing state of one trace file; all wiring happens in the constructor, and the
 * view reads the pieces through the getters.
 */
public class TraceFilePresentation
{
   private final TraceFileModel3 model;
   private final Bean<ReplayPreferences> preferencesBean;
   private final UserPromptManager userPromptManager;
   private final TextLabel fileName;
   private final TextLabel filePath;
   private final TextLabel sizeInMBText;
   private final TextLabel sizeInPacketsText;
   private final Value<String> durationValue;
   private final TextLabel durationText;
   private final PropertyChangeListener filterValueChangeListener;
   /**
    * Single source of the current packet filter; filteredPackets reads it, and each search task
    * listens to it to notice changes while running.
    */
   private final ValueHolder<Filter<BasePacketModel>> packetFilterHolder;
   /**
    * Packets of the model's packet list that pass the current filter; table rows, selection
    * indices and search positions are indices into this list.
    */
   private final BasicFilteredList<BasePacketModel> filteredPackets;
   private final ListSelection<BasePacketModel> filteredPacketsSelection;
   /**
    * True only while the show/hide-all handler sets each client's shown flag, so buildPacketFilter
    * skips the per-row rebuilds and runs once after the loop.
    */
   private boolean doingShowHideAll;
   private final MutableArrayStringBuffer detailsBuffer;
   private final TextArea detailsTextArea;
   private final TableModel packetTableModel;
   private final SingleListSelection packetSelectionModel;
   private final CheckComponent hideHeaderPackets;
   private final WeakPropertyChangeListener hideHeaderListener;
   private final CheckComponent hidePseudoPackets;
   private final WeakPropertyChangeListener hidePseudoListener;
   private final CheckComponent showHideAllComponent;
   private final ListSelection<ClientModel> clientTableSelection;
   private final TableComponent<ClientModel> clientTableComponent;
   /**
    * One registration per client row, sized from the row count at construction, each tying that
    * client's shown flag to the filter rebuild.
    */
   private final WeakPropertyChangeListener[] clientTableListeners;
   private final PlaybackPresentation playbackPresentation;
   private final MutableValue<Boolean> searchVisible;
   private final CheckComponent searchHeadersOnly;
   private final CheckComponent searchCaseSensitive;
   private final TextField searchText;
   private final Command<Void> toggleSearchCommand;
   private final TaskExecutors executors;
   /**
    * Set to true by the stop command; a running search turns that into its own stop request, and
    * each new search resets it to false.
    */
   private final MutableValue<Boolean> searchCancel;
   /**
    * True from the moment a search task is built until its foreground completion step; it enables
    * the stop command and disables the search inputs and next/prior commands.
    */
   private final MutableValue<Boolean> searchIsRunning;
   private final Command<BackgroundTask<Void>> searchNextCommand;
   private final Command<BackgroundTask<Void>> searchPriorCommand;
   private final Command<Void> searchStopCommand;

   private final ExportSettingsDialogComponent exportSettingsCommand;
   private final Command<BackgroundRunnable> diffSettingsCommand;
   private final ViewDirectivesDialogComponent viewDirectivesCommand;
   private final Value<Boolean> autoScrollEnabled;
   private final PropertyChangeListener autoScrollUpdateListener;
   private final AutoScrollListener autoScrollListener = new AutoScrollListener();
   /**
    * The playback model the auto scroll listener is attached to, or null when it is detached;
    * updateAutoScrollModel keeps at most one attachment.
    */
   private PlaybackModel autoScrollListenerModel = null;



   public TraceFilePresentation(TraceFileModel3 model, Bean<ReplayPreferences> preferencesBean, UserPromptManager userPromptManager, TaskExecutors executors)
   {
      this.model = model;
      this.preferencesBean = preferencesBean;
      this.userPromptManager = userPromptManager;
      this.executors = executors;
      // Wraps the model so its properties can be bound by descriptor; every label, check box and
      // list below reads through this bean.
      Bean<TraceFileModel3> modelBean = BeanHolder.create(model);

      fileName = TextLabel.create(modelBean.getProperty(TraceFileModel3.FILE_NAME));
      filePath = TextLabel.create(modelBean.getProperty(TraceFileModel3.FILE_PATH));
      sizeInMBText = TextLabel.create(Megabytes.create(modelBean.getProperty(TraceFileModel3.SIZE_IN_BYTES)));
      sizeInPacketsText = TextLabel.create(NumericString.create(modelBean.getProperty(TraceFileModel3.SIZE_IN_PACKETS)));
      // The duration is formatted once here, so the label never changes after construction; a
      // negative total time makes formatDuration throw and the constructor fails.
      durationValue = ImmutableValue.create(formatDuration(model.metadata.totalTime, model.metadata.isMicrosecondTiming()));
      durationText = TextLabel.create(durationValue);

      // Held in a field so this one listener object stays reachable from the presentation while
      // the weak registrations below hand it filter-setting changes.
      filterValueChangeListener = new FilterValueChangeListener();
      // Starts with the empty filter, so the list shows the model's packets unchanged by client
      // settings until the first buildPacketFilter call puts in a client filter.
      packetFilterHolder = ValueHolder.create(EmptyPacketFilter.instance);
      filteredPackets = BasicFilteredList.create(modelBean.getProperty(TraceFileModel3.PACKET_LIST).getValue(), packetFilterHolder);
      filteredPacketsSelection = BasicListSelection.create(filteredPackets);
      detailsBuffer = new MutableArrayStringBuffer();

      // Keeps the details buffer in step with the selection: clear it fully, then insert the new
      // packet's details; a null selection leaves the buffer empty.
      filteredPacketsSelection.getSelectedElement().addValueChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt)
         {
            detailsBuffer.remove(0, detailsBuffer.length());
            if (evt.getNewValue() != null) {
               detailsBuffer.insert(0, ((BasePacketModel) evt.getNewValue()).getDetails());
            }
         }
      });
      detailsTextArea = TextArea.create(ValueHolder.create(detailsBuffer), ValueHolder.create(true));

      packetTableModel = new PacketTableModel(filteredPacketsSelection);
      // Binds the view's single-selection model to the selected index of the filtered list, so
      // table clicks and programmatic selection share one index.
      packetSelectionModel = new SingleListSelection(filteredPacketsSelection.getSelectedIndex());
      hideHeaderPackets = CheckComponent.create(modelBean.getMutableProperty(TraceFileModel3.HIDE_HEADER_PACKETS), Expression.TRUE);
      hidePseudoPackets = CheckComponent.create(modelBean.getMutableProperty(TraceFileModel3.HIDE_PSEUDO_PACKETS), Expression.TRUE);

      clientTableSelection = BasicListSelection.create(modelBean.getProperty(TraceFileModel3.CLIENT_LIST));
      clientTableComponent = TableComponent.create(ClientModel.class,
                                                   new PropertyColumn[]{PropertyColumn.create(ClientModel.CLIENT_SHOWN, true),
                                                                        PropertyColumn.create(ClientModel.CLIENT_INSTANCE, false),
                                                                        PropertyColumn.create(ClientModel.CLIENT_STARTING_INDEX, false),
                                                                        PropertyColumn.create(ClientModel.CLIENT_ENDING_INDEX, false),
                                                                        PropertyColumn.create(ClientModel.CLIENT_NAME, false)},
                                                   clientTableSelection,
                                                   Expression.TRUE);
      // Header and pseudo packet check boxes write model properties; these listeners turn every
      // change of either into a filter rebuild.
      hideHeaderListener = WeakPropertyChangeListener.add(
            modelBean.getProperty(TraceFileModel3.HIDE_HEADER_PACKETS), filterValueChangeListener);
      hidePseudoListener = WeakPropertyChangeListener.add(
            modelBean.getProperty(TraceFileModel3.HIDE_PSEUDO_PACKETS), filterValueChangeListener);
      // Rows are taken at construction time, so only clients present then get a shown-flag
      // listener; each listener goes through a fresh bean for that client.
      clientTableListeners = new WeakPropertyChangeListener[clientTableComponent.getRows().size()];
      for (int i = 0; i < clientTableListeners.length; i++) {
         ClientModel clientModel = clientTableComponent.getRows().get(i).getValue();
         Bean<ClientModel> clientBean = BeanHolder.create(clientModel);
         clientTableListeners[i] = WeakPropertyChangeListener.add(
               clientBean.getProperty(ClientModel.CLIENT_SHOWN), filterValueChangeListener);
      }
      // Starts checked; toggling it sets every client row to the new state, then rebuilds the
      // filter once instead of once per row.
      showHideAllComponent = CheckComponent.create(ValueHolder.create(true));
      showHideAllComponent.addValueChangeListener(new PropertyChangeListener()
      {
         public void propertyChange(PropertyChangeEvent evt)
         {
            // Set before the loop because each setShown fires a shown-flag listener that would
            // otherwise call buildPacketFilter for every row.
            doingShowHideAll = true;
            boolean show = (Boolean) evt.getNewValue();
            for (Row<ClientModel> clientRow : clientTableComponent.getRows()) {
               clientRow.getValue().setShown(show);
            }
            doingShowHideAll = false;
            buildPacketFilter();
         }
      });

      // Instantiate a Playback Presentation instance
      playbackPresentation = new PlaybackPresentation(this, executors);

      // Instantiate and wire-in the search related presentation logic
      // NOTE: Several of the search capabilities are dependent on the search is running or not 'state'.
      toggleSearchCommand = new ToggleSearchCommand();
      // Search commands and inputs derive their enabled state from searchIsRunning: inputs and
      // next/prior need it false, stop needs it true.
      viewDirectivesCommand = new ViewDirectivesDialogComponent();
      searchVisible = ValueHolder.create(false);
      searchCancel = ValueHolder.create(false);
      searchIsRunning = ValueHolder.create(false);
      MutableValue<String> searchTextRef = ValueHolder.create("");
      MutableValue<Boolean> headersOnlyRef = ValueHolder.create(true);
      MutableValue<Boolean> caseSensitiveRef = ValueHolder.create(false);

      // Compares against Expression.TRUE so the derived value follows searchIsRunning as it
      // changes, and its negation feeds every search input.
      Value<Boolean> isSearching = Expression.equal(searchIsRunning, Expression.TRUE);
      Value<Boolean> isNotSearching = Expression.not(isSearching);
      searchHeadersOnly = CheckComponent.create(headersOnlyRef, isNotSearching);
      searchCaseSensitive = CheckComponent.create(caseSensitiveRef, isNotSearching);
      searchText = TextField.create(searchTextRef, isNotSearching);
      searchNextCommand = new SearchNextCommand(isNotSearching);
      searchPriorCommand = new SearchPriorCommand(isNotSearching);
      searchStopCommand = new SearchStopCommand(isSearching);

      // Settings commands are only enabled when both settings exist in the trace
      Value<Boolean> isSettingsInTrace = Expression.constant(model.metadata.defaultSettings != null &&
                                                             model.metadata.tracingSettings != null);
      exportSettingsCommand = new ExportSettingsDialogComponent(isSettingsInTrace);
      diffSettingsCommand = new DiffSettingsCommand(isSettingsInTrace);

      // Auto scroll applies when the preference is set and a playback is selected;
      // autoScrollListenerModel tracks which PlaybackModel the listener is attached to.
      autoScrollEnabled = Expression.and(preferencesBean.getProperty(ReplayPreferences.AUTO_SCROLL),
                                         playbackPresentation.getHasSelection());
      // Shared by both registrations below; on either change it detaches from the old playback
      // model and reattaches only when auto scroll still applies.
      autoScrollUpdateListener = new PropertyChangeListener()
      {
         @Override
         public void propertyChange(PropertyChangeEvent event)
         {
            updateAutoScrollModel();
         }
      };
      // Need to add it to get notified when either when the preferences is toggled or if the playback is selected.
      // Either of these could lead to determining if the auto scroll logic is applied or not.
      playbackPresentation.getSelectedPlaybackModel().addValueChangeListener(autoScrollUpdateListener);
      preferencesBean.getProperty(ReplayPreferences.AUTO_SCROLL).addValueChangeListener(autoScrollUpdateListener);
   }



   //=============================================================================================================
   // PRIVATE
   //=============================================================================================================

   private String formatDuration(long nanos, boolean isMicrosecond)
   {
      if (nanos < 0) {
         throw new IllegalArgumentException("Duration cannot be negative!");
      }

      if (isMicrosecond) {
         // Converts microseconds to milliseconds so the rest of the method always works in
         // milliseconds; for example 5,400,000,000 becomes 5,400,000, i.e. 90 minutes.
         nanos = TimeUnit.MICROSECONDS.toMillis(nanos);
      }

      ResourceBundle resources = ReplayMainFrame.resources;
      // Even slots hold the singular label and odd slots the plural, for day, hour and minute; the
      // first two end with a comma and minutes end with a period.
      String units[] = new String[]{" " + resources.getString("GeneralP_LABEL_Day") + ", ",
                                    " " + resources.getString("GeneralP_LABEL_Days") + ", ",
                                    " " + resources.getString("GeneralP_LABEL_Hour") + ", ",
                                    " " + resources.getString("GeneralP_LABEL_Hours") + ", ",
                                    " " + resources.getString("GeneralP_LABEL_Minute") + ".",
                                    " " + resources.getString("GeneralP_LABEL_Minutes") + "."};
      // Three values: days, hours and minutes, each taken from what is left after removing the
      // larger unit.
      Long values[] = new Long[units.length / 2];

      // Worked example: 90,061,000 ms gives 1 day, leaves 3,661,000 ms, which gives 1 hour,
      // leaving 61,000 ms, which gives 1 minute; the 1 second left is dropped.
      values[0] = TimeUnit.MILLISECONDS.toDays(nanos); //days
      nanos -= TimeUnit.DAYS.toMillis(values[0]);
      values[1] = TimeUnit.MILLISECONDS.toHours(nanos); //hours
      nanos -= TimeUnit.HOURS.toMillis(values[1]);
      values[2] = TimeUnit.MILLISECONDS.toMinutes(nanos); //minutes
      // Under one hour the minutes are at least 1, so 30,000 ms shows as 1 minute rather than an
      // empty string; 0 also shows as 1 minute.
      if (values[0] == 0 && values[1] == 0) {
         values[2] = Math.max(1, values[2]);
      }

      StringBuilder sb = new StringBuilder(64);
      boolean append = false;
      // Once the first non-zero unit is found, every later unit is written, zeros included:
      // 7,200,000 ms gives 2 hours and 0 minutes, while the zero day count is skipped.
      for (int i = 0; i < values.length; i++) {
         if (!append && (values[i] != 0)) {
            append = true;
         }
         if (append) {
            sb.append(values[i]);
            // A value of exactly 1 picks the singular label at 2*i, anything else including 0 the
            // plural at 2*i+1.
            sb.append((values[i] == 1) ? units[2 * i] : units[(2 * i) + 1]);
         }
      }

      return sb.toString();
   }

   /**
    * Moves the auto scroll listener to the currently selected playback model, or leaves it
    * detached when auto scroll does not apply.
    */
   private void updateAutoScrollModel()
   {
      // Always remove the existing listener first
      if (autoScrollListenerModel != null) {
         // Detaching first keeps the listener on at most one model, so a previously selected
         // playback cannot keep moving the selection.
         autoScrollListenerModel.removePropertyChangeListener(PlaybackModel.LAST_PACKET_INDEX.getName(),
                                                              autoScrollListener);
         autoScrollListenerModel = null;
      }

      // Attach to the selected playback only when auto scroll is enabled
      if (autoScrollEnabled.getValue()) {
         // Reads the selection here rather than from the change event because this method also
         // runs for preference changes, whose event carries no playback model.
         autoScrollListenerModel = playbackPresentation.getSelectedPlaybackModel().getValue();
         autoScrollListenerModel.addPropertyChangeListener(PlaybackModel.LAST_PACKET_INDEX.getName(),
                                                           autoScrollListener);
      }
   }

   //=============================================================================================================
   // INNER CLASSES
   //=============================================================================================================

   /**
    * Selects the most recently played packet when it is visible in the filtered packet list.
    */
   private class AutoScrollListener implements PropertyChangeListener
   {
      /**
       * The new value is an index in the unfiltered packet list; it is mapped into the filtered
       * list, and a packet hidden by the filter maps to -1 and leaves the selection unchanged.
       */
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
         int newIndex = filteredPackets.getFilteredIndex((Integer) evt.getNewValue());
         if (newIndex > -1) {
            filteredPacketsSelection.setValue(filteredPackets.get(newIndex));
         }
      }
   }

   /**
    * Rebuilds the packet filter whenever one of the filter settings changes.
    */
   private class FilterValueChangeListener implements PropertyChangeListener
   {
      /**
       * Any change, whether a header, pseudo or client shown flag, rebuilds the whole filter from
       * the current settings.
       */
      public void propertyChange(PropertyChangeEvent pce)
      {
         buildPacketFilter();
      }
   }

   /**
    * Toggles the visibility of the search bar, stopping a running search when it is hidden.
    */
   private class ToggleSearchCommand extends AbstractVoidCommand
   {
      /**
       * Always enabled, so the search bar can be shown or hidden at any time.
       */
      protected ToggleSearchCommand()
      {
         super(Expression.TRUE);
      }

      /**
       * Called to execute this command.  May only be called if this command {@link #isEnabled()}.
       */
      protected void executeImpl()
      {
         // Flips the current visibility; when hiding, any running search is stopped first, because
         // the stop command is enabled only while a search runs.
         boolean newValue = !searchVisible.getValue();
         // Hide the search bar
         if (!newValue) {
            // Stop any existing search
            if (searchStopCommand.isEnabled()) {
               searchStopCommand.execute();
            }
         }
         // Set visibility of Search tool bar
         searchVisible.setValue(newValue);
      }
   }

   /**
    * Searches forward from the current selection and selects the next
    * matching packet in the filtered list.
    */
   private class SearchNextCommand extends BackgroundTaskCommand<Void>
   {
      /**
       * Enabled only while no search is running, so at most one search started through these
       * commands runs at a time.
       */
      protected SearchNextCommand(Value<Boolean> enabled)
      {
         super(enabled);
      }

      @Override
      protected BackgroundTask<Void> executeImpl()
      {
         // The task's constructor runs here on the calling thread, reading the search inputs and
         // marking the search as running before it is queued on the background executor.
         BackgroundRunnable runnable = new SearchBackgroundTask(new DirectionNextFunctor());
         executors.getBackgroundExecutor().execute(runnable);
         return runnable;
      }
   }

   /**
    * Searches backward from the current selection and selects the prior
    * matching packet in the filtered list.
    */
   private class SearchPriorCommand extends BackgroundTaskCommand<Void>
   {
      protected SearchPriorCommand(Value<Boolean> enabled)
      {
         super(enabled);
      }

      @Override
      protected BackgroundTask<Void> executeImpl()
      {
         // Same flow as the next command, but the functor walks the packet list toward its start
         // and begins at the end when nothing is selected.
         BackgroundRunnable runnable = new SearchBackgroundTask(new DirectionPriorFunctor());
         executors.getBackgroundExecutor().execute(runnable);
         return runnable;
      }
   }

   /**
    * Allows for the cancel of the running search thread.
    *
    */
   private class SearchStopCommand extends AbstractVoidCommand
   {
      /**
       * Enabled only while a search runs; it only sets the cancel flag, and the task's own
       * listener turns that into a stop on its next loop check.
       */
      protected SearchStopCommand(Value<Boolean> enabled)
      {
         super(enabled);
      }

      @Override
      protected void executeImpl()
      {
         searchCancel.setValue(true);
      }
   }

   /**
    * Launches the View Directives Presentation in a Dialog for user interaction.
    */
   private class ViewDirectivesDialogComponent extends AbstractDialogComponent<ViewDirectivesPresentation>
   {
      protected ViewDirectivesDialogComponent()
      {
         // Always enabled; each open builds a new directives presentation.
         super(Expression.TRUE);
      }

      @Override
      public Command<Void> getCloseCommand()
      {
         return super.getCloseCommand();
      }

      @Override
      protected ViewDirectivesPresentation createPresentation()
      {
         // The dialog gets its close command, the model's directives and delete action, and two
         // mutable preferences so its window bounds and splitter position persist.
         return new ViewDirectivesPresentation(userPromptManager,
                                               getCloseCommand(),
                                               model.getDirectives(),
                                               model.getDeleteDirectiveRunnable(),
                                               preferencesBean.getMutableProperty(ReplayPreferences.VIEW_DIRECTIVES_RECTANGLE),
                                               preferencesBean.getMutableProperty(ReplayPreferences.VIEW_DIRECTIVES_SPLITTER_LOCATION));
      }
   }


   /**
    * Called to launch the diff settings worker.
    */
   private class DiffSettingsCommand extends AbstractCommand<BackgroundRunnable>
   {
      /**
       * Enabled only when the trace holds both tracing and default settings.
       */
      protected DiffSettingsCommand(Value<Boolean> enabled)
      {
         super(enabled);
      }

      @Override
      public BackgroundRunnable execute()
      {
         // Starts the diff worker with the diff command from preferences, the file name without
         // its extension and both settings, and returns the runnable it creates.
         return DiffSettingsWorker.start(executors,
                                  preferencesBean.getProperty(ReplayPreferences.SETTINGS_DIFF_COMMAND).getValue(),
                                  model.getFileNameNoExtension(),
                                  model.metadata.tracingSettings,
                                  model.metadata.defaultSettings);
      }
   }


   /**
    * Acts like a functor for determining next iterator value, end of iterator value and the
    * beginning iterator value.
    */
   private static interface IDirectionFunctor
   {
      /**
       * @return the beginning search position within the filtered list, that is -1 or size of list.
       */
      public int getBeginningFilteredIndex();

      /**
       * @return new index value which is either forward one from current value or back one.
       */
      public int advanceIndex(int unfilteredIndex);

      /**
       * Provides a check if we are at the termination value.
       * @param filteredIndex - index into the filtered list.
       * @return true if it is at end, false if normal value.
       */
      public boolean isAtEnd(int filteredIndex);
   }

   /**
    * Captures the filtered list size once, when the search starts, so later list changes do not
    * move the end bound a running search checks.
    */
   private abstract class DirectionFunctor implements IDirectionFunctor
   {
      protected final int filteredListSize;

      private DirectionFunctor()
      {
         filteredListSize = filteredPacketsSelection.getList().size();
      }
   }

   /**
    * Normal packet iteration
    */
   private class DirectionNextFunctor extends DirectionFunctor
   {
      private DirectionNextFunctor()
      {
         super();
      }

      @Override
      public int getBeginningFilteredIndex()
      {
         // Starting before index 0 means the first advance lands on the first packet.
         return -1;
      }

      @Override
      public boolean isAtEnd(int filteredIndex)
      {
         // The end bound is the filtered size captured at construction.
         return filteredIndex >= filteredListSize;
      }

      @Override
      public int advanceIndex(int unfilteredIndex)
      {
         return unfilteredIndex + 1;
      }
   }


   /**
    * Will support prior value iteration of packets.
    */
   private class DirectionPriorFunctor extends DirectionFunctor
   {
      private DirectionPriorFunctor()
      {
         super();
      }

      @Override
      public int getBeginningFilteredIndex()
      {
         // Starting one past the last filtered index, so the first advance lands on the last
         // packet.
         return filteredListSize;
      }

      @Override
      public boolean isAtEnd(int filteredIndex)
      {
         return filteredIndex < 0;
      }

      @Override
      public int advanceIndex(int unfilteredIndex)
      {
         return unfilteredIndex - 1;
      }
   }


   /**
    * Acts like a functor for determining if there was a text match
    *
    */
   private static interface ITextMatcher
   {
      public boolean isTextMatch(String compareText);
   }

   /**
    * Acts like a functor for determining if the packet is a match for search.
    */
   private static interface IPacketMatcher
   {
      /**
       * @return true if there is a match on full packet search or header only.
       */
      public boolean isSearchMatch(ITextMatcher textMatcher, BasePacketModel packetModel);
   }

   /**
    * Searches the packet list in the background, using the packet filter
    * that was current when the search started.
    */
   private class SearchBackgroundTask extends BackgroundRunnable
   {
      /**
       * Used both as the no-match result and as the unfiltered start position for a forward search
       * with nothing selected.
       */
      private static final int NO_SELECTION = -1;

      private final IDirectionFunctor functor;
      /**
       * One fixed locale lower-cases both the search text and every compared text, so
       * case-insensitive matching does not depend on the default locale.
       */
      private final Locale locale;
      /**
       * Snapshot of the filter in force when the search starts; later filter changes cancel the
       * search through filterChangeListener instead of swapping this value.
       */
      private final Filter<BasePacketModel> filter;
      private final ReadOnlyPacketList packetList;
      private final ITextMatcher textMatcher;
      private final IPacketMatcher packetMatcher;
      private final String myFindText;
      private final PropertyChangeListener filterChangeListener;
      private final PropertyChangeListener stopListener;
      /**
       * Volatile because the listeners that set these flags run on whatever thread changes the
       * watched values, while the loop reads them on the background thread.
       */
      private volatile boolean stopRequested;
      private volatile boolean filterChanged;
      private int unfilteredIndex;
      private BasePacketModel packetModel;
      private int filteredIndex;

      protected SearchBackgroundTask(IDirectionFunctor functor)
      {
         super("PacketSearch", executors, true);

         this.functor = functor;
         this.locale = Locale.US;
         this.filter = packetFilterHolder.getValue();
         this.packetList = model.packetList;
         this.stopRequested = false;
         this.filterChanged = false;
         // Text to find, lower-cased unless the search is case sensitive
         this.myFindText = (searchCaseSensitive.getValue()) ? searchText.getValue() : searchText.getValue()
                                                                                                .toLowerCase(locale);
         // Set up the search text matching
         this.textMatcher = (searchCaseSensitive.getValue()) ? new ITextMatcher()
                                                             {
                                                                @Override
                                                                public boolean isTextMatch(String compareText)
                                                                {
                                                                   return compareText.contains(myFindText);
                                                                }
                                                             }
                                                             : new ITextMatcher()
                                                             {
                                                                @Override
                                                                public boolean isTextMatch(String compareText)
                                                                {
                                                                   String lowerCaseCompareText = compareText.toLowerCase(
                                                                         locale);
                                                                   return lowerCaseCompareText.contains(myFindText);
                                                                }
                                                             };
         // Determines which portion of the packet in text form is applied too.
         this.packetMatcher = (searchHeadersOnly.getValue()) ? new IPacketMatcher()
                                                             {
                                                                @Override
                                                                public boolean isSearchMatch(ITextMatcher textMatcher,
                                                                                             BasePacketModel packetModel)
                                                                {
                                                                   return textMatcher.isTextMatch(packetModel.getSearchText());
                                                                }
                                                             }
                                                             : new IPacketMatcher()
                                                             {
                                                                @Override
                                                                public boolean isSearchMatch(ITextMatcher textMatcher,
                                                                                             BasePacketModel packetModel)
                                                                {
                                                                   return textMatcher.isTextMatch(packetModel.getSearchText())
                                                                          || textMatcher.isTextMatch(packetModel.getDetails());
                                                                }
                                                             };
         // Determine the starting position, can be either selected packet or the start/end of the filtered packet list.
         if (filteredPacketsSelection.hasSelection()) {
            filteredIndex = filteredPacketsSelection.getSelectedIndex().getValue();
            unfilteredIndex = filteredPackets.getListIndex(filteredIndex);
         }
         else {
            filteredIndex = functor.getBeginningFilteredIndex();
            // With nothing selected, a forward search starts at unfiltered index -1 and a backward
            // one at the unfiltered list size, one step outside either end.
            unfilteredIndex = (filteredIndex == NO_SELECTION) ? NO_SELECTION : packetList.size();
         }

         // Reset the cancel flag and mark the search as running.
         searchCancel.setValue(false);
         searchIsRunning.setValue(true);

         // Add listeners for search cancel and filter modifications
         this.filterChangeListener = new PropertyChangeListener()
         {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
               filterChanged = true;
            }
         };
         packetFilterHolder.addValueChangeListener(filterChangeListener);

         this.stopListener = new PropertyChangeListener()
         {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
               if ((Boolean) evt.getNewValue()) {
                  stopRequested = true;
               }
            }
         };
         searchCancel.addValueChangeListener(stopListener);
      }

      @Override
      protected void run() throws RXException, InterruptedException
      {
         int result = NO_SELECTION;

         // Traverse the packet list until
         // 1) A match is found
         // 2) Reach the end of the packet list
         // 3) Stop pushed by user
         // 4) Detect modification of the filter
         advanceIndex();
         // Each step moves one unfiltered packet; packetModel is null for packets the filter
         // rejects, so they are skipped without being matched.
         while (!isCanceled() && !isUnfilteredAtEnd() && !functor.isAtEnd(filteredIndex)) {
            // Only packets accepted by the filter are candidates for a match.
            if ((packetModel != null) && packetMatcher.isSearchMatch(textMatcher, packetModel)) {
               // Forward example: selection at filtered index 3, the next accepted packet raises
               // filteredIndex to 4; if it matches, 4 is the result and that packet is selected.
               result = filteredIndex;
               break;
            }
            advanceIndex();
         }
         // When the user stopped the search, select the packet reached so far.
         if (stopRequested) {
            result = filteredIndex;
         }

         // With no match the final packet is null, and that null is what the completion step hands
         // to the selection.
         final BasePacketModel finalPacketModel = (result == NO_SELECTION) ? null : packetModel;

         // Completion runs on the foreground executor, so listener removal, clearing
         // searchIsRunning and the selection change happen on that thread, after the background
         // loop ends.
         executors.getForegroundExecutor().invokeLater(new InfallibleForegroundRunnable()
         {
            @Override
            protected void run()
            {
               searchCancel.removeValueChangeListener(stopListener);
               packetFilterHolder.removeValueChangeListener(filterChangeListener);
               searchIsRunning.setValue(false);
               // If the filter changed in real time, we don't want to
               // set the selection.
               if (!filterChanged) {
                  filteredPacketsSelection.setValue(finalPacketModel);
               }
            }
         });
      }

      private boolean isCanceled()
      {
         // The loop ends on either a user stop or a filter change, the two flags the listeners
         // set.
         return stopRequested || filterChanged;
      }

      private void advanceIndex()
      {
         // Moves one unfiltered position in the search direction, then loads that packet unless
         // the step left the list.
         unfilteredIndex = functor.advanceIndex(unfilteredIndex);
         if (isUnfilteredAtEnd()) {
            // Stop the searching.
            packetModel = null;  // break out of loop
         }
         else {
            packetModel = packetList.get(unfilteredIndex);
            // Only packets that pass the filter are counted and considered.
            if (filter.accept(packetModel)) {
               filteredIndex++;
            }
            else {
               packetModel = null; // keep going
            }
         }
      }

      private boolean isUnfilteredAtEnd()
      {
         // Outside the list on either side, below 0 or at the size or beyond, ends the walk in
         // both directions.
         return ((unfilteredIndex < 0) || (unfilteredIndex >= packetList.size()));
      }
   }


   /**
    * Controls the launching of the ExportDialog.
    *
    */
   private class ExportSettingsDialogComponent extends AbstractDialogComponent<ExportSettingsPresentation>
   {
      protected ExportSettingsDialogComponent(Value<Boolean> enabled)
      {
         // Enabled only when the trace holds both settings; each open builds a new export
         // presentation.
         super(enabled);
      }

      @Override
      public Command<Void> getCloseCommand()
      {
         return super.getCloseCommand();
      }

      @Override
      protected ExportSettingsPresentation createPresentation()
      {
         // The export dialog gets the executors, prompt manager, model, its close command and
         // three mutable preferences, so export choices persist between opens.
         return new ExportSettingsPresentation(executors,
                                               userPromptManager,
                                               model,
                                               getCloseCommand(),
                                               preferencesBean.getMutableProperty(ReplayPreferences.EXPORT_OPTION),
                                               preferencesBean.getMutableProperty(ReplayPreferences.EXPORT_FOLDER),
                                               preferencesBean.getMutableProperty(ReplayPreferences.EXPORT_FOR_PLAYBACK)
         );
      }
   }

   /**
    * Read-only table over the filtered packet list held by the selection, so row count and row
    * contents follow the current filter.
    */
   private static class PacketTableModel extends AbstractTableModel
   {
      private final ListSelection<BasePacketModel> packetTableSelection;

      private PacketTableModel(ListSelection<BasePacketModel> packetTableSelection)
      {
         this.packetTableSelection = packetTableSelection;
      }

      @Override
      public int getRowCount()
      {
         // Rows come from the selection's list, i.e. the filtered packets, not the model's full
         // list.
         return packetTableSelection.getList().size();
      }

      @Override
      public int getColumnCount()
      {
         // Six columns, matching cases 0 to 5 in the three switches below; a new column needs a
         // case in each.
         return 6;
      }

      @Override
      public String getColumnName(int columnIndex)
      {
         // Column names and classes come from the packet model's property descriptors; any index
         // outside 0 to 5 throws.
         switch (columnIndex) {
            case 0:
               return BasePacketModel.PACKET_INDEX.getName();
            case 1:
               return BasePacketModel.PACKET_TYPE.getName();
            case 2:
               return BasePacketModel.CLIENT_INDEX.getName();
            case 3:
               return BasePacketModel.CLIENT_INSTANCE.getName();
            case 4:
               return BasePacketModel.TIMESTAMP.getName();
            case 5:
               return BasePacketModel.DESCRIPTION.getName();
            default:
               throw new IllegalArgumentException("Column index is out of bounds");
         }
      }

      @Override
      public Class<?> getColumnClass(int columnIndex)
      {
         switch (columnIndex) {
            case 0:
               return BasePacketModel.PACKET_INDEX.getType();
            case 1:
               return BasePacketModel.PACKET_TYPE.getType();
            case 2:
               return BasePacketModel.CLIENT_INDEX.getType();
            case 3:
               return BasePacketModel.CLIENT_INSTANCE.getType();
            case 4:
               return BasePacketModel.TIMESTAMP.getType();
            case 5:
               return BasePacketModel.DESCRIPTION.getType();
            default:
               throw new IllegalArgumentException("Column index is out of bounds");
         }
      }

      @Override
      public Object getValueAt(int rowIndex, int columnIndex)
      {
         BasePacketModel packetModel = packetTableSelection.getList().get(rowIndex);
         switch (columnIndex) {
            case 0:
               return packetModel.getPacketIndex();
            case 1:
               return packetModel.getPacketType();
            case 2:
               return packetModel.getClientIndex();
            case 3:
               return packetModel.getClientInstance();
            case 4:
               return packetModel.getTimestamp();
            case 5:
               return packetModel.getDescription();
            default:
               throw new IllegalArgumentException("Column index is out of bounds");
         }
      }

      @Override
      public void setValueAt(Object aValue, int rowIndex, int columnIndex)
      {
         // Always throws, so the table cannot write back into packets.
         throw new IllegalStateException("This table is not editable");
      }
   }

   /**
    * Rebuilds the packet filter from the header, pseudo and per-client shown settings and stores
    * it, which refilters the list and cancels any running search.
    */
   private void buildPacketFilter()
   {
      if (doingShowHideAll) {
         return;
      }

      // Assumes the client list is ordered by client index, so the last entry holds the highest one.
      int entrySize = 0;
      ObservableList<ClientModel> list = clientTableSelection.getList();
      if (!list.isEmpty()) {
         // + 1 so the highest client index fits in the array
         entrySize = list.get(list.size() - 1).clientIndex + 1;
      }

      // Indexed by client index and instance count
      boolean[][] newClientShown = new boolean[entrySize][model.getMaxInstance() + 1];
      for (ClientModel clientModel : clientTableSelection.getList()) {
         if (clientModel.isShown()) {
            newClientShown[clientModel.clientIndex][clientModel.instanceCount] = true;
         }
      }
      // A new filter object is stored each time, so the holder sees a changed value even when the
      // settings are the same as before.
      packetFilterHolder.setValue(new ClientPacketFilter(hideHeaderPackets.getValue(), hidePseudoPackets.getValue(),
                                                         newClientShown));
   }

   @Nullable
   public BasePacketModel getSelectedPacket()
   {
      // Null when nothing is selected in the filtered list.
      return filteredPacketsSelection.hasSelection() ? filteredPacketsSelection.getSelection() : null;
   }


   public TextLabel getSizeInMBText()
   {
      return sizeInMBText;
   }

   public TextLabel getSizeInPacketsText()
   {
      return sizeInPacketsText;
   }

   public TextLabel getDurationText()
   {
      return durationText;
   }

   public TableComponent<ClientModel> getClientTableComponent()
   {
      return clientTableComponent;
   }

   public TextArea getDetailsTextArea()
   {
      return detailsTextArea;
   }

   /**
    * Exposed so the playback presentation and other callers share the same background and
    * foreground executors.
    */
   public TaskExecutors getExecutors()
   {
      return executors;
   }

   public DialogComponent<ExportSettingsPresentation> getExportSettingsCommand()
   {
      return exportSettingsCommand;
   }

   public Command<BackgroundRunnable> getDiffSettingsCommand()
   {
      return diffSettingsCommand;
   }

   public DialogComponent<ViewDirectivesPresentation> getViewDirectivesCommand()
   {
      return viewDirectivesCommand;
   }

   public TextLabel getFileName()
   {
      return fileName;
   }

   public TextLabel getFilePath()
   {
      return filePath;
   }

   /**
    * The same filtered list the table, details pane and search use, so callers see the current
    * filter applied.
    */
   public BasicFilteredList<BasePacketModel> getFilteredPackets()
   {
      return filteredPackets;
   }

   public CheckComponent getHideHeaderPackets()
   {
      return hideHeaderPackets;
   }

   public CheckComponent getHidePseudoPackets()
   {
      return hidePseudoPackets;
   }

   public TraceFileModel3 getModel()
   {
      return model;
   }

   /**
    * Shares the selected index with filteredPacketsSelection, so changing either moves the other.
    */
   public SingleListSelection getPacketSelectionModel()
   {
      return packetSelectionModel;
   }

   public TableModel getPacketTableModel()
   {
      return packetTableModel;
   }

   public PlaybackPresentation getPlaybackPresentation()
   {
      return playbackPresentation;
   }

   public Bean<ReplayPreferences> getPreferencesBean()
   {
      return preferencesBean;
   }

   public CheckComponent getSearchCaseSensitive()
   {
      return searchCaseSensitive;
   }

   public CheckComponent getSearchHeadersOnly()
   {
      return searchHeadersOnly;
   }

   public Command<BackgroundTask<Void>> getSearchNextCommand()
   {
      return searchNextCommand;
   }

   public Command<BackgroundTask<Void>> getSearchPriorCommand()
   {
      return searchPriorCommand;
   }

   public Command<Void> getSearchStopCommand()
   {
      return searchStopCommand;
   }

   public TextField getSearchText()
   {
      return searchText;
   }

   /**
    * Mutable so the view can bind the search bar's visibility; the toggle command flips it and
    * stops a running search when hiding.
    */
   public MutableValue<Boolean> getSearchVisible()
   {
      return searchVisible;
   }

   /**
    * Its change handler sets every client's shown flag and then rebuilds the filter once.
    */
   public CheckComponent getShowHideAllComponent()
   {
      return showHideAllComponent;
   }

   public Command<Void> getToggleSearchCommand()
   {
      return toggleSearchCommand;
   }

   public UserPromptManager getUserPromptManager()
   {
      return userPromptManager;
   }

   /**
    * True while a search task is between construction and its foreground completion step.
    */
   public MutableValue<Boolean> getSearchIsRunning()
   {
      return searchIsRunning;
   }
}
