/*
 * Singleton help bundle for Replay, built from the ReplayHelp resource bundle, plus string
 * constants for the trace, playback, analyze and export-settings screens. ReplayController
 * registers the single instance with HelpManager at startup. The constants are plain dotted
 * strings, and none of them is read inside this class.
 */
package com.meldavex.rx.replay.aversion3.help;

import com.meldavex.rx.help.HelpBundle;

import java.util.ResourceBundle;

public class ReplayHelp extends HelpBundle {
    /**
     * resources must stay declared above instance: static fields initialize in textual order, so
     * moving instance above it would pass null to the constructor.
     */
    public final static ResourceBundle resources =  ResourceBundle.getBundle("com.meldavex.rx.replay.aversion3.help.ReplayHelp");
    private static final com.meldavex.rx.replay.aversion3.help.ReplayHelp instance = new com.meldavex.rx.replay.aversion3.help.ReplayHelp(resources);

    /**
     * The constructor is private, so the static instance returned by getInstance is the only one.
     */
    private ReplayHelp(ResourceBundle bundle) {
        super(bundle);
    }

    /**
     * Each call returns the same object that ReplayController hands to HelpManager.addHelpBundle.
     */
    public static ReplayHelp getInstance() {
        return instance;
    }

    //ASCII file/trace file tab
    public static final String TraceTab_PacketsPanel_PacketIndex = "Replay.Trace.Packets.PacketIndex";
    /**
     * Trace-tab keys all start with Replay.Trace, then name the panel (Packets, Clients or
     * Statistics) and then the column, for example Replay.Trace.Packets.PacketType.
     */
    public static final String TraceTab_PacketsPanel_PacketType = "Replay.Trace.Packets.PacketType";
    public static final String TraceTab_PacketsPanel_ClientIndex = "Replay.Trace.Packets.ClientIndex";
    public static final String TraceTab_PacketsPanel_ClientInstance = "Replay.Trace.Packets.ClientInstance";
    public static final String TraceTab_PacketsPanel_Timestamp = "Replay.Trace.Packets.Timestamp";
    public static final String TraceTab_PacketsPanel_Description = "Replay.Trace.Packets.Description";

    public static final String TraceTab_ClientsPanel_ClientInstance = "Replay.Trace.Clients.ClientInstance";
    public static final String TraceTab_ClientsPanel_StartingIndex = "Replay.Trace.Clients.StartingIndex";
    public static final String TraceTab_ClientsPanel_EndingIndex = "Replay.Trace.Clients.EndingIndex";
    public static final String TraceTab_ClientsPanel_ClientName = "Replay.Trace.Clients.ClientName";
    public static final String TraceTab_ClientsPanel_Show = "Replay.Trace.Clients.Show";

    /**
     * The Statistics keys follow the same three-part shape, so Name, Count, SizeInBytes, TotalTime
     * and AvgTime each sit under Replay.Trace.Statistics.
     */
    public static final String TraceTab_StatisticsPanel_Name = "Replay.Trace.Statistics.Name";
    public static final String TraceTab_StatisticsPanel_Count = "Replay.Trace.Statistics.Count";
    public static final String TraceTab_StatisticsPanel_SizeInBytes = "Replay.Trace.Statistics.SizeInBytes";
    public static final String TraceTab_StatisticsPanel_TotalTime = "Replay.Trace.Statistics.TotalTime";
    public static final String TraceTab_StatisticsPanel_AvgTime = "Replay.Trace.Statistics.AvgTime";

    //Playback tab
    public static final String PLAYBACK_ADD_PLAYBACK_HELP = "Replay.Trace.Playback.Add";

    /**
     * Playback table keys sit under Replay.Trace.Playback.Table, unlike the analyze keys below,
     * which start with Replay.Playback.
     */
    public static final String PLAYBACK_TABLE_DISPLAY = "Replay.Trace.Playback.Table.Display";
    public static final String PLAYBACK_TABLE_PROGRESS = "Replay.Trace.Playback.Table.Progress";
    public static final String PLAYBACK_TABLE_STATUS = "Replay.Trace.Playback.Table.Status";
    public static final String PLAYBACK_TABLE_LAST_INDEX = "Replay.Trace.Playback.Table.LastIndex";
    public static final String PLAYBACK_TABLE_LAST_BYTES = "Replay.Trace.Playback.Table.LastBytes";
    public static final String PLAYBACK_TABLE_LAST_TIME = "Replay.Trace.Playback.Table.LastTime";
    public static final String PLAYBACK_TABLE_ELAPSED_TIME = "Replay.Trace.Playback.Table.ElapsedTime";

    //Analyze panel
    public static final String PlaybackTab_Analyze_ClientTable_ClientIndex = "Replay.Playback.Analyze.ClientIndex";
    /**
     * The constant names separate ClientTable from PixmapTable, but the key values drop the table
     * name, so both tables share the Replay.Playback.Analyze prefix, for example
     * Replay.Playback.Analyze.Description.
     */
    public static final String PlaybackTab_Analyze_ClientTable_WindowCount = "Replay.Playback.Analyze.WindowCount";
    public static final String PlaybackTab_Analyze_ClientTable_PixmapCount = "Replay.Playback.Analyze.PixmapCount";
    public static final String PlaybackTab_Analyze_ClientTable_PixmapKB = "Replay.Playback.Analyze.PixmapKB";
    public static final String PlaybackTab_Analyze_PixmapTable_Description = "Replay.Playback.Analyze.Description";
    public static final String PlaybackTab_Analyze_PixmapTable_Instances = "Replay.Playback.Analyze.Instances";
    public static final String PlaybackTab_Analyze_PixmapTable_Duplicates = "Replay.Playback.Analyze.Duplicates";

    //File export settings panel
    public static final String FILE_EXPORT_SETTINGS_HELP = "Replay.File.ExportSettings.Dialog";



}
