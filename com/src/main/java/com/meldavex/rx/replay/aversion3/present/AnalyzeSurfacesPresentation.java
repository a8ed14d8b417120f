/*
 * Builds two summary tables for a playback's surfaces from a PlaybackSurfacesTree whose root
 * children are client nodes and whose grandchildren are drawable nodes. The constructor fills a
 * per-client list with window and pixmap counts. It also fills a pixmap list that groups pixmaps
 * by description and feeds each one's current image, fetched through the playback thread, into its
 * group. Both lists are complete before they are wrapped as observable lists and handed to the
 * table components, and they are filled only during construction, so the tables reflect the tree
 * as it was then.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.ObservableListAdapter;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.PropertyColumn;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.replay.aversion2.playback.SnapshotResult;
import com.meldavex.rx.replay.aversion3.model.playback.AbstractXIDNode;
import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurface;
import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurfacesClientNode;
import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurfacesDrawableNode;
import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurfacesRootNode;
import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurfacesTree;
import com.meldavex.rx.replay.aversion3.model.playback.SurfaceSummaryForClient;
import com.meldavex.rx.replay.aversion3.model.playback.SurfaceSummaryForPixmap;
import com.meldavex.rx.replay.aversion3.playback.IPlaybackThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AnalyzeSurfacesPresentation extends AbstractDialogPresentation
{

   private static final  Logger logger = LogManager.getLogger();

   private final PlaybackSurfacesTree treeModel;
   /**
    * Used only by buildPixmapList to fetch one snapshot per pixmap, which is why it is assigned
    * before the build calls run.
    */
   private final IPlaybackThread playbackThread;
   private final List<SurfaceSummaryForClient> clientList;
   private final List<SurfaceSummaryForPixmap> pixmapList;
   private final Command<Void> closeCommand;
   private final TableComponent<SurfaceSummaryForClient> clientTableComponent;
   private final TableComponent<SurfaceSummaryForPixmap> pixmapTableComponent;

   public AnalyzeSurfacesPresentation(UserPromptManager userPromptManager, Command<Void> closeCommand,
                                      PlaybackSurfacesTree treeModel, IPlaybackThread playbackThread) {
      super(userPromptManager);
      this.closeCommand = closeCommand;
      this.treeModel = treeModel;
      this.playbackThread = playbackThread;   // used to get pixmap snapshots
      // Both lists must exist before the build methods run, since those methods append to them
      // directly.
      clientList = new ArrayList<SurfaceSummaryForClient>();
      pixmapList = new ArrayList<SurfaceSummaryForPixmap>();
      buildClientList();
      buildPixmapList();

      // Wraps the list only after buildClientList has filled it.
      ObservableList<SurfaceSummaryForClient> clients = new ObservableListAdapter<SurfaceSummaryForClient>(clientList);

      ListSelection<SurfaceSummaryForClient> clientTableSelection = BasicListSelection.create(clients);

      clientTableComponent = TableComponent.create(SurfaceSummaryForClient.class,
                                                   new PropertyColumn[]{
                                                         PropertyColumn.create( SurfaceSummaryForClient.CLIENT_INDEX, false),
                                                         PropertyColumn.create( SurfaceSummaryForClient.WINDOW_COUNT, false),
                                                         PropertyColumn.create( SurfaceSummaryForClient.PIXMAP_COUNT, false),
                                                         PropertyColumn.create( SurfaceSummaryForClient.PIXMAP_KB, false)
                                                   },
                                                   clientTableSelection,
                                                   Expression.TRUE);


      ObservableList<SurfaceSummaryForPixmap> pixmaps = new ObservableListAdapter<SurfaceSummaryForPixmap>(pixmapList);

      ListSelection<SurfaceSummaryForPixmap> pixmapTableSelection = BasicListSelection.create(pixmaps);

      pixmapTableComponent = TableComponent.create(SurfaceSummaryForPixmap.class,
                                                   new PropertyColumn[]{
                                                         PropertyColumn.create( SurfaceSummaryForPixmap.DESCRIPTION, false),
                                                         PropertyColumn.create( SurfaceSummaryForPixmap.MB, false),
                                                         PropertyColumn.create( SurfaceSummaryForPixmap.INSTANCES, false),
                                                         PropertyColumn.create( SurfaceSummaryForPixmap.DUPLICATES, false)
                                                   },
                                                   pixmapTableSelection,
                                                   Expression.TRUE);

   }


   /**
    * Groups every non-window drawable across all clients into SurfaceSummaryForPixmap rows and
    * adds each pixmap's snapshot image to its row; windows are skipped here and counted only in
    * buildClientList.
    */
   private void buildPixmapList() {
      PlaybackSurfacesRootNode rootNode = this.treeModel.getRoot();
      SurfaceSummaryForPixmap summaryForPixmap;

      for (AbstractXIDNode abstractNode : rootNode.getChildren()) {
         // Both casts assume exactly two levels, client nodes under the root and drawable nodes
         // under each client; any other node type there throws ClassCastException.
         PlaybackSurfacesClientNode clientNode = (PlaybackSurfacesClientNode)abstractNode;
         for (AbstractXIDNode abstractXIDNode : clientNode.getChildren()) {
            PlaybackSurfacesDrawableNode drawableNode = (PlaybackSurfacesDrawableNode)abstractXIDNode;
            if (drawableNode.getSurface().isWindow())  continue;

            // generate a summary identifier for each pixmap
            // height, width, depth are an identifier

            PlaybackSurface surface = drawableNode.getSurface();

            int width = surface.getWidth();
            int height = surface.getHeight();
            int depth = surface.getDepth();

            summaryForPixmap = new SurfaceSummaryForPixmap( width, height, depth);

            // Linear search for an existing row whose description equals the new candidate's; on a
            // match the candidate is dropped and the existing row is reused, so two pixmaps
            // yielding equal descriptions, even in different clients, end up in one row that
            // receives both images.
            boolean found = false;
            for (SurfaceSummaryForPixmap search : pixmapList) {
               if (search.getDescription().equals(summaryForPixmap.getDescription())) {
                  summaryForPixmap = search;
                  found = true;
                  break;
               }
            }

            // Only the first pixmap with a given description adds a row, so rows appear in the
            // order their first pixmap is met in the tree.
            if (!found) {
               pixmapList.add(summaryForPixmap);
            }

            // get the current version of pixmap from server for analysis
            SnapshotResult snapshot = playbackThread.getSnapshot(surface.getPlaybackXID(), null);

            // One getSnapshot call per pixmap, made while the constructor runs, so building the
            // dialog waits for every snapshot; addImage receives the raw buffer of the image
            // reply.
            summaryForPixmap.addImage(snapshot.imageReply.buf);

         }
      }

   }

   /** Scans our surface tree & builds a list of clients & aggregate counts */

   private void buildClientList() {
      PlaybackSurfacesRootNode rootNode = this.treeModel.getRoot();
      SurfaceSummaryForClient summaryForClient;
      // Running totals across all clients, used only for the log line at the end.
      int totalPixmaps=0, totalWindows=0;

      for (AbstractXIDNode abstractNode : rootNode.getChildren()) {
         PlaybackSurfacesClientNode clientNode = (PlaybackSurfacesClientNode)abstractNode;
         int clientIndex = clientNode.getClientIndex();
         // A row is added for every client node, so a client with no drawables still appears with
         // zero counts.
         summaryForClient = new SurfaceSummaryForClient(clientIndex);
         clientList.add(summaryForClient);

         for (AbstractXIDNode abstractXIDNode : clientNode.getChildren()) {
            PlaybackSurfacesDrawableNode drawableNode = (PlaybackSurfacesDrawableNode)abstractXIDNode;

            // Each drawable counts toward exactly one side: a window adds one to the window count,
            // anything else adds one to the pixmap count plus its size figure.
            if (drawableNode.getSurface().isWindow()) {
               summaryForClient.setWindowCount(summaryForClient.getWindowCount()+1);
               ++totalWindows;
            } else {
               summaryForClient.setPixmapCount(summaryForClient.getPixmapCount()+1);
               // Accumulates whatever SurfaceSummaryForPixmap.calcMB returns for this drawable's
               // width, height and depth, so the client's figure is the sum over all of its
               // pixmaps.
               summaryForClient.setPixmapKB( summaryForClient.getPixmapKB() +
                                                SurfaceSummaryForPixmap.calcMB( drawableNode.getSurface().getWidth(),
                                                                                drawableNode.getSurface().getHeight(),
                                                                                drawableNode.getSurface().getDepth()));
               ++totalPixmaps;
            }
         }
      }

      // Logged once per construction, after every client has been scanned.
      logger.info("Total Windows = {}, Pixmaps = {}", totalWindows, totalPixmaps);

   }

   @Override
   public Command<?> getCloseCommand() {
      return closeCommand;
   }

   public TableComponent<SurfaceSummaryForClient> getClientTableComponent() {
      return clientTableComponent;
   }

   public TableComponent<SurfaceSummaryForPixmap> getPixmapTableComponent() {
      return pixmapTableComponent;
   }
}
