/*
 * Loads every image the manager's views use from one classpath folder and exposes them as public
 * static final constants, so no other code opens image files itself. All fields are created
 * together the first time any field of the class is read, in the order they are written. One
 * IconManager, declared first, turns file names into three kinds of value: ButtonIconSet objects
 * built from one, two or three file names, single ImageIcon or Icon values, and ordered
 * List<Image> collections. The lists come last because each one is assembled from ImageIcon fields
 * declared above it. The only shared state is this class-wide set of objects, which every caller
 * reads directly.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.guiutils.ButtonIconSet;
import com.meldavex.rx.guiutils.IconManager;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Holds no instance state; every member is a static constant created during class initialization,
 * which the JVM runs once under its own lock, so any thread reading a field sees the finished
 * value. Reading any single field loads every image in the class. If a loader call throws,
 * initialization aborts: the first access fails with ExceptionInInitializerError and every later
 * access fails with NoClassDefFoundError, so one broken entry disables all of them.
 */
public class XManagerIcons
{
    /**
     * The private constructor stops callers from creating instances; with only static members, an
     * instance would carry nothing.
     */
    private XManagerIcons() { }

    /**
     * Must stay above every other field: static initializers run top to bottom, and a field above
     * this line that named iconMgr directly would be rejected as an illegal forward reference.
     * Every file name in the class is resolved through this one manager and its folder string, so
     * moving the image folder means changing only this path.
     */
    private static final IconManager iconMgr= new IconManager("/com/meldavex/rx/xmanager/icons");

    /**
     * Three-name sets follow one pattern: the plain file first, then the _dis file, then the _roll
     * file. getButtonIconSet receives the names only by position, so a new set must keep that
     * order.
     */
    public static final ButtonIconSet startIcons            = iconMgr.getButtonIconSet("start.png","start_dis.png","start_roll.png");
    /**
     * Unlike startIcons beside it, this set passes a single file name. The start_on image
     * therefore supplies the whole set, and any other button states are left to whatever
     * getButtonIconSet does with one name.
     */
    public static final ButtonIconSet startOnIcons          = iconMgr.getButtonIconSet("start_on.png");
    public static final ButtonIconSet stopIcons             = iconMgr.getButtonIconSet("stop.png","stop_dis.png","stop_roll.png");
    public static final ButtonIconSet resetIcons            = iconMgr.getButtonIconSet("reset.png", "reset_dis.png", "reset_roll.png");

    /**
     * Session and housekeeping actions; each of these passes the full base, _dis and _roll triple.
     */
    public static final ButtonIconSet joinSessionIcons      = iconMgr.getButtonIconSet("join_session.png","join_session_dis.png","join_session_roll.png");
    public static final ButtonIconSet leaveSessionIcons     = iconMgr.getButtonIconSet("leave_session.png","leave_session_dis.png","leave_session_roll.png");
    public static final ButtonIconSet makePublicIcons       = iconMgr.getButtonIconSet("make_public.png","make_public_dis.png","make_public_roll.png");
    public static final ButtonIconSet grabFocusIcons        = iconMgr.getButtonIconSet("grab_focus.png","grab_focus_dis.png","grab_focus_roll.png");
    public static final ButtonIconSet emptyTrashIcons       = iconMgr.getButtonIconSet("empty_trash.png","empty_trash_dis.png","empty_trash_roll.png");
    public static final ButtonIconSet createShortcutIcons   = iconMgr.getButtonIconSet("create_shortcut.png","create_shortcut_dis.png","create_shortcut_roll.png");
    
    /**
     * Each opposite state has its own set (empty or full trashcan, trayify or untrayify). Code
     * that shows one state or the other therefore swaps the whole set rather than editing a single
     * image.
     */
    public static final ButtonIconSet trashcanEmptyIcons    = iconMgr.getButtonIconSet("trashcan_empty.png","trashcan_empty_dis.png","trashcan_empty_roll.png");
    public static final ButtonIconSet trashcanFullIcons     = iconMgr.getButtonIconSet("trashcan_full.png","trashcan_full_dis.png","trashcan_full_roll.png");
    public static final ButtonIconSet trayifyIcons          = iconMgr.getButtonIconSet("trayify.png", "trayify_dis.png", "trayify_roll.png");
    public static final ButtonIconSet untrayifyIcons        = iconMgr.getButtonIconSet("untrayify.png", "untrayify_dis.png", "untrayify_roll.png");
    
    /**
     * These sets mix arities. Node, user, client and session pass one file, and that same file is
     * loaded again below as nodeDefIcon, userDefIcon, clientDefIcon and sessionDefIcon. The two
     * font collection sets pass a full triple. Replacing one of the shared files changes both the
     * button and the plain icon.
     */
    public static final ButtonIconSet newNodeIcons          = iconMgr.getButtonIconSet("node_def.png");
    public static final ButtonIconSet newUserIcons          = iconMgr.getButtonIconSet("user_def.png");
    public static final ButtonIconSet newFontServerIcons    = iconMgr.getButtonIconSet("font_server_collection.png","font_server_collection_dis.png","font_server_collection_roll.png");
    public static final ButtonIconSet newFontFilesIcons     = iconMgr.getButtonIconSet("font_file_collection.png","font_file_collection_dis.png","font_file_collection_roll.png");
    public static final ButtonIconSet newClientIcons        = iconMgr.getButtonIconSet("client_def.png");
    public static final ButtonIconSet newSessionIcons       = iconMgr.getButtonIconSet("session_def.png");

    /**
     * These four sets use the same base files as domainCompositionIcon through
     * domainAuthorizationIcon further down, so each picture appears both as a three-state button
     * and as a plain ImageIcon.
     */
    public static final ButtonIconSet domainComposition     = iconMgr.getButtonIconSet("domain_composition.png","domain_composition_dis.png","domain_composition_roll.png");
    public static final ButtonIconSet domainStatus          = iconMgr.getButtonIconSet("domain_status.png","domain_status_dis.png","domain_status_roll.png");
    public static final ButtonIconSet domainDefinitions     = iconMgr.getButtonIconSet("domain_definitions.png","domain_definitions_dis.png","domain_definitions_roll.png");
    public static final ButtonIconSet domainAuthorization   = iconMgr.getButtonIconSet("domain_authorization.png","domain_authorization_dis.png","domain_authorization_roll.png");

    /**
     * Import actions for color schemes and host keys, each with the full triple.
     */
    public static final ButtonIconSet importColorSchemeIcons= iconMgr.getButtonIconSet("import_colors.png","import_colors_dis.png","import_colors_roll.png");
    public static final ButtonIconSet importHostKeyIcons    = iconMgr.getButtonIconSet("import_host_key.png","import_host_key_dis.png","import_host_key_roll.png");

    /**
     * The forward and backward sets come as a pair with full triples, so they show matching
     * disabled and rollover states.
     */
    public static final ButtonIconSet forwardIcons          = iconMgr.getButtonIconSet("forward.png","forward_dis.png","forward_roll.png");
    public static final ButtonIconSet backwardIcons         = iconMgr.getButtonIconSet("backward.png","backward_dis.png","backward_roll.png");

    /**
     * List-editing controls come in two sizes. The full-size sets (clone, new, delete, up, down)
     * pass only the base and _dis files. Their _sm companions, whose field names contain Mini,
     * pass a _roll file as well. Clone has no small version.
     */
    public static final ButtonIconSet cloneIcons            = iconMgr.getButtonIconSet("clone.png","clone_dis.png");
    public static final ButtonIconSet newIcons              = iconMgr.getButtonIconSet("plus.png","plus_dis.png");
    public static final ButtonIconSet newMiniIcons          = iconMgr.getButtonIconSet("plus_sm.png","plus_sm_dis.png","plus_sm_roll.png");
    public static final ButtonIconSet deleteIcons           = iconMgr.getButtonIconSet("minus.png","minus_dis.png");
    public static final ButtonIconSet deleteMiniIcons       = iconMgr.getButtonIconSet("minus_sm.png","minus_sm_dis.png","minus_sm_roll.png");
    public static final ButtonIconSet moveUpIcons           = iconMgr.getButtonIconSet("up.png","up_dis.png");
    public static final ButtonIconSet moveUpMiniIcons       = iconMgr.getButtonIconSet("up_sm.png","up_sm_dis.png","up_sm_roll.png");
    public static final ButtonIconSet moveDownIcons         = iconMgr.getButtonIconSet("down.png","down_dis.png");
    public static final ButtonIconSet moveDownMiniIcons     = iconMgr.getButtonIconSet("down_sm.png","down_sm_dis.png","down_sm_roll.png");
    /**
     * The base file here is sort_up.png, while the other two are sort_dis.png and sort_roll.png.
     * Unlike the other triples, the three names do not share one stem.
     */
    public static final ButtonIconSet sortMiniIcons         = iconMgr.getButtonIconSet("sort_up.png","sort_dis.png","sort_roll.png");
    public static final ButtonIconSet linkToIcons           = iconMgr.getButtonIconSet("link_to.png","link_to_dis.png","link_to_roll.png");
    public static final ButtonIconSet linkToIconsMini       = iconMgr.getButtonIconSet("link_to_sm.png","link_to_sm_dis.png","link_to_sm_roll.png");
    /**
     * The field names say check and uncheck, but the files are select_all and deselect_all. When
     * replacing these images, search by file name rather than by field name.
     */
    public static final ButtonIconSet checkItIconsMini      = iconMgr.getButtonIconSet("select_all.png","select_all_dis.png","select_all_roll.png");
    public static final ButtonIconSet uncheckItIconsMini    = iconMgr.getButtonIconSet("deselect_all.png","deselect_all_dis.png","deselect_all_roll.png");

    /**
     * Import and export pass only base and _dis files, so these sets have no rollover file of
     * their own.
     */
    public static final ButtonIconSet importIcons           = iconMgr.getButtonIconSet("import.png","import_dis.png");
    public static final ButtonIconSet exportIcons           = iconMgr.getButtonIconSet("export.png","export_dis.png");

    /**
     * Logon and logoff use full triples. The full-size change password set passes two names, while
     * its Mini version passes three.
     */
    public static final ButtonIconSet logonIcons            = iconMgr.getButtonIconSet("logon.png","logon_dis.png","logon_roll.png");
    public static final ButtonIconSet logoffIcons           = iconMgr.getButtonIconSet("logoff.png","logoff_dis.png","logoff_roll.png");
    public static final ButtonIconSet changePasswordIcons   = iconMgr.getButtonIconSet("change_password.png","change_password_dis.png");
    public static final ButtonIconSet changePasswordMiniIcons   = iconMgr.getButtonIconSet("change_password_sm.png","change_password_sm_dis.png","change_password_sm_roll.png");
    public static final ButtonIconSet domainPropertiesIcons = iconMgr.getButtonIconSet("domain_properties.png","domain_properties_dis.png","domain_properties_roll.png");


    /**
     * Menu entries. Exit, trace and preferences pass full triples. The one-name sets for color
     * scheme, key remap, font collection, SSH keys and socks proxy reuse the files loaded below as
     * colorSchemeIcon, keyboardMapIcon, fontCollectionIcon, hostKeyIcon, userKeyIcon and
     * socksProxyIcon.
     */
    public static final ButtonIconSet exitIcons             = iconMgr.getButtonIconSet("exit.png","exit_dis.png","exit_roll.png");
    public static final ButtonIconSet colorSchemeIcons      = iconMgr.getButtonIconSet("color_scheme.png");
    public static final ButtonIconSet keyboardMapsIcons     = iconMgr.getButtonIconSet("key_remap.png");
    public static final ButtonIconSet fontCollectionIcons   = iconMgr.getButtonIconSet("font_collection.png");
    public static final ButtonIconSet sshHostKeyIcons       = iconMgr.getButtonIconSet("ssh_host_key.png");
    public static final ButtonIconSet sshUserKeyIcons       = iconMgr.getButtonIconSet("ssh_user_key.png");
    public static final ButtonIconSet socksProxyIcons       = iconMgr.getButtonIconSet("socks_proxy.png");
    public static final ButtonIconSet traceIcons            = iconMgr.getButtonIconSet("trace.png","trace_dis.png","trace_roll.png");
    public static final ButtonIconSet preferencesIcons      = iconMgr.getButtonIconSet("preferences.png","preferences_dis.png","preferences_roll.png");
    
    /**
     * Each help menu set passes a single file with no _dis or _roll variant.
     */
    public static final ButtonIconSet helpContentsIcons     = iconMgr.getButtonIconSet("help_contents.png");
    public static final ButtonIconSet helpContactsIcons     = iconMgr.getButtonIconSet("help_contacts.png");
    public static final ButtonIconSet helpTipsIcons         = iconMgr.getButtonIconSet("help_tips.png");
    public static final ButtonIconSet helpWebsiteIcons      = iconMgr.getButtonIconSet("help_website.png");
    public static final ButtonIconSet helpAboutIcons        = iconMgr.getButtonIconSet("help_about.png");
    /**
     * This set loads help_16.png, not a help_section file. The Mini set below it uses the
     * help_section_sm triple instead.
     */
    public static final ButtonIconSet helpSectionIcons      = iconMgr.getButtonIconSet("help_16.png");
    public static final ButtonIconSet helpSectionMiniIcons  = iconMgr.getButtonIconSet("help_section_sm.png","help_section_sm_dis.png","help_section_sm_roll.png");

    /**
     * Task row controls; both hide and info use the full triple.
     */
    public static final ButtonIconSet taskHideIcons         = iconMgr.getButtonIconSet("task_hide.png","task_hide_dis.png","task_hide_roll.png");
    public static final ButtonIconSet taskInfoIcons         = iconMgr.getButtonIconSet("task_info.png","task_info_dis.png","task_info_roll.png");

    /**
     * From here on, each field is a single image from getImageIcon rather than a button set. The
     * number at the end of each field name matches the number in its file name. These two
     * application images are not gathered into any list below.
     */
    public static final ImageIcon atmFrameIcon32            = iconMgr.getImageIcon("application_32.png");
    public static final ImageIcon atmFrameIcon48            = iconMgr.getImageIcon("application_48.png");

    /**
     * These five sizes feed xmgrFrameImageList further down. They must stay declared above that
     * list, because the list calls getImage on them while the class is being initialized.
     */
    public static final ImageIcon xmgrFrameIcon16           = iconMgr.getImageIcon("x_manager_16.png");
    public static final ImageIcon xmgrFrameIcon32           = iconMgr.getImageIcon("x_manager_32.png");
    public static final ImageIcon xmgrFrameIcon48           = iconMgr.getImageIcon("x_manager_48.png");
    public static final ImageIcon xmgrFrameIcon128          = iconMgr.getImageIcon("x_manager_128.png");
    public static final ImageIcon xmgrFrameIcon256          = iconMgr.getImageIcon("x_manager_256.png");

    /**
     * These five sizes feed xmgrdcFrameImageList. The file stems add _dc to the x_manager set
     * above and otherwise match it size for size.
     */
    public static final ImageIcon xmgrdcFrameIcon16         = iconMgr.getImageIcon("x_manager_dc_16.png");
    public static final ImageIcon xmgrdcFrameIcon32         = iconMgr.getImageIcon("x_manager_dc_32.png");
    public static final ImageIcon xmgrdcFrameIcon48         = iconMgr.getImageIcon("x_manager_dc_48.png");
    public static final ImageIcon xmgrdcFrameIcon128        = iconMgr.getImageIcon("x_manager_dc_128.png");
    public static final ImageIcon xmgrdcFrameIcon256        = iconMgr.getImageIcon("x_manager_dc_256.png");

    /**
     * These five sizes feed adminFrameImageList, following the same 16 to 256 suffixes as the two
     * groups above.
     */
    public static final ImageIcon adminFrameIcon16          = iconMgr.getImageIcon("admin_console_16.png");
    public static final ImageIcon adminFrameIcon32          = iconMgr.getImageIcon("admin_console_32.png");
    public static final ImageIcon adminFrameIcon48          = iconMgr.getImageIcon("admin_console_48.png");
    public static final ImageIcon adminFrameIcon128         = iconMgr.getImageIcon("admin_console_128.png");
    public static final ImageIcon adminFrameIcon256         = iconMgr.getImageIcon("admin_console_256.png");
    
    /**
     * These five sizes feed rootFrameImageList. Any size added here must also be added to that
     * list by hand, because nothing collects the fields automatically.
     */
    public static final ImageIcon rootFrameIcon16           = iconMgr.getImageIcon("root_frame_16.png");
    public static final ImageIcon rootFrameIcon32           = iconMgr.getImageIcon("root_frame_32.png");
    public static final ImageIcon rootFrameIcon48           = iconMgr.getImageIcon("root_frame_48.png");
    public static final ImageIcon rootFrameIcon128          = iconMgr.getImageIcon("root_frame_128.png");
    public static final ImageIcon rootFrameIcon256          = iconMgr.getImageIcon("root_frame_256.png");

    /**
     * This family has eight sizes: the five used by the other frame families plus 20, 24 and 64.
     * All eight feed clientFrameImageList.
     */
    public static final ImageIcon clientFrameIcon16         = iconMgr.getImageIcon("client_frame_16.png");
    public static final ImageIcon clientFrameIcon20         = iconMgr.getImageIcon("client_frame_20.png");
    public static final ImageIcon clientFrameIcon24         = iconMgr.getImageIcon("client_frame_24.png");
    public static final ImageIcon clientFrameIcon32         = iconMgr.getImageIcon("client_frame_32.png");
    public static final ImageIcon clientFrameIcon48         = iconMgr.getImageIcon("client_frame_48.png");
    public static final ImageIcon clientFrameIcon64         = iconMgr.getImageIcon("client_frame_64.png");
    public static final ImageIcon clientFrameIcon128        = iconMgr.getImageIcon("client_frame_128.png");
    public static final ImageIcon clientFrameIcon256        = iconMgr.getImageIcon("client_frame_256.png");

    /**
     * Standalone images for an about view and a logo. They belong to no set or list.
     */
    public static final ImageIcon aboutIcon                 = iconMgr.getImageIcon("about2.png");
    public static final ImageIcon rsaLogoIcon               = iconMgr.getImageIcon("rsa_logo.png");

    /**
     * Tray images in plain and fix variants at 16 and 24. rxTrayIcon22 is declared after the fix
     * pair and loads tray_mac_22.png. No list gathers any of these.
     */
    public static final ImageIcon rxTrayIcon16              = iconMgr.getImageIcon("tray_16.png");
    public static final ImageIcon rxTrayIcon24              = iconMgr.getImageIcon("tray_24.png");
    public static final ImageIcon rxTrayFixIcon16              = iconMgr.getImageIcon("tray_fix_16.png");
    public static final ImageIcon rxTrayFixIcon24              = iconMgr.getImageIcon("tray_fix_24.png");
    public static final ImageIcon rxTrayIcon22              = iconMgr.getImageIcon("tray_mac_22.png");

    /**
     * These are plain ImageIcon versions of the four domain button sets above, built from each
     * set's base file only, for places that need one image rather than a set.
     */
    public static final ImageIcon domainCompositionIcon     = iconMgr.getImageIcon("domain_composition.png");
    public static final ImageIcon domainStatusIcon          = iconMgr.getImageIcon("domain_status.png");
    public static final ImageIcon domainDefinitionsIcon     = iconMgr.getImageIcon("domain_definitions.png");
    public static final ImageIcon domainAuthorizationIcon   = iconMgr.getImageIcon("domain_authorization.png");

    /**
     * From here most fields are typed Icon even though getImageIcon fills them. Callers see only
     * the Icon methods (paintIcon, getIconWidth, getIconHeight) and need a cast to reach getImage.
     */
    public static final Icon sessionRunningJoinedIcon       = iconMgr.getImageIcon("session_running_joined.png");
    public static final Icon sessionRunningUnjoinedIcon     = iconMgr.getImageIcon("session_running_unjoined.png");
    public static final Icon sessionResettingIcon           = iconMgr.getImageIcon("session_resetting.png");
    
    /**
     * A single task icon with no _white or _pub variants.
     */
    public static final Icon taskGenericIcon                = iconMgr.getImageIcon("task_generic.png");

    /**
     * Definition icons come in families of a base file, a _white file and a _pub file. Not every
     * family is complete: the user definition has only its base, and the node definition has a
     * base plus an _offline file.
     */
    public static final Icon userDefIcon                    = iconMgr.getImageIcon("user_def.png");
    public static final Icon nodeDefOfflineIcon             = iconMgr.getImageIcon("node_def_offline.png");
    public static final Icon nodeDefIcon                    = iconMgr.getImageIcon("node_def.png");
    public static final Icon sessionDefIcon                 = iconMgr.getImageIcon("session_def.png");
    /**
     * Session is the first complete family: base, _white, and _pub on the next line.
     */
    public static final Icon sessionDefIconWhite            = iconMgr.getImageIcon("session_def_white.png");
    public static final Icon sessionDefPublicIcon           = iconMgr.getImageIcon("session_def_pub.png");
    public static final Icon clientDefIcon                  = iconMgr.getImageIcon("client_def.png");
    public static final Icon clientDefIconWhite             = iconMgr.getImageIcon("client_def_white.png");
    /**
     * Only the _white variant is loaded as a plain icon here. The base domain_properties file
     * appears only inside domainPropertiesIcons.
     */
    public static final Icon domainPropertiesIconsWhite     = iconMgr.getImageIcon("domain_properties_white.png");

    /**
     * Completes the client family; its base and _white fields sit above
     * domainPropertiesIconsWhite. The xdmcp, launch group, font collection, color scheme, key
     * remap, host key and socks proxy families that follow each provide base, _white and _pub. The
     * SSH user key has only a base file.
     */
    public static final Icon clientDefPublicIcon            = iconMgr.getImageIcon("client_def_pub.png");
    public static final Icon xdmcpDefIcon                   = iconMgr.getImageIcon("xdmcp_def.png");
    public static final Icon xdmcpDefIconWhite              = iconMgr.getImageIcon("xdmcp_def_white.png");
    public static final Icon xdmcpDefPublicIcon             = iconMgr.getImageIcon("xdmcp_def_pub.png");
    public static final Icon launchGroupDefIcon             = iconMgr.getImageIcon("launch_group_def.png");
    public static final Icon launchGroupDefIconWhite        = iconMgr.getImageIcon("launch_group_def_white.png");
    public static final Icon launchGroupDefPublicIcon       = iconMgr.getImageIcon("launch_group_def_pub.png");
    public static final Icon fontCollectionIcon             = iconMgr.getImageIcon("font_collection.png");
    public static final Icon fontCollectionIconWhite        = iconMgr.getImageIcon("font_collection_white.png");
    public static final Icon fontCollectionPublicIcon       = iconMgr.getImageIcon("font_collection_pub.png");
    public static final Icon colorSchemeIcon                = iconMgr.getImageIcon("color_scheme.png");
    public static final Icon colorSchemeIconWhite           = iconMgr.getImageIcon("color_scheme_white.png");
    public static final Icon colorSchemePublicIcon          = iconMgr.getImageIcon("color_scheme_pub.png");
    public static final Icon keyboardMapIcon                = iconMgr.getImageIcon("key_remap.png");
    public static final Icon keyboardMapIconWhite           = iconMgr.getImageIcon("key_remap_white.png");
    public static final Icon keyboardMapPublicIcon          = iconMgr.getImageIcon("key_remap_pub.png");
    public static final Icon hostKeyIcon                    = iconMgr.getImageIcon("ssh_host_key.png");
    public static final Icon hostKeyIconWhite               = iconMgr.getImageIcon("ssh_host_key_white.png");
    public static final Icon hostKeyPublicIcon              = iconMgr.getImageIcon("ssh_host_key_pub.png");
    public static final Icon userKeyIcon                    = iconMgr.getImageIcon("ssh_user_key.png");
    public static final Icon socksProxyIcon                 = iconMgr.getImageIcon("socks_proxy.png");
    public static final Icon socksProxyIconWhite            = iconMgr.getImageIcon("socks_proxy_white.png");
    public static final Icon socksProxyPublicIcon           = iconMgr.getImageIcon("socks_proxy_pub.png");

    /**
     * A single icon outside the families above, with no variants.
     */
    public static final Icon keyboardMouseIcon              = iconMgr.getImageIcon("keyboard_mouse.png");

    /**
     * Built after the five x_manager ImageIcons because it calls getImage on each of them; the
     * class's textual order guarantees they already exist. Copying Arrays.asList into an ArrayList
     * gives a resizable list ordered 16, 32, 48, 128, 256, the List<Image> shape that
     * java.awt.Window.setIconImages takes. The reference is final but the contents are not, so an
     * add or remove by any caller changes the list for every other user.
     */
    public static final List<Image> xmgrFrameImageList      = new ArrayList<Image>(Arrays.asList(xmgrFrameIcon16.getImage(),
                                                                                                 xmgrFrameIcon32.getImage(),
                                                                                                 xmgrFrameIcon48.getImage(),
                                                                                                 xmgrFrameIcon128.getImage(),
                                                                                                 xmgrFrameIcon256.getImage()));

    /**
     * Same construction for the _dc family: five images from 16 to 256, in field order, in a
     * mutable list shared by every reader.
     */
    public static final List<Image> xmgrdcFrameImageList    = new ArrayList<Image>(Arrays.asList(xmgrdcFrameIcon16.getImage(),
                                                                                                 xmgrdcFrameIcon32.getImage(),
                                                                                                 xmgrdcFrameIcon48.getImage(),
                                                                                                 xmgrdcFrameIcon128.getImage(),
                                                                                                 xmgrdcFrameIcon256.getImage()));

    /**
     * Same construction for the admin console family. Its entries must match the five
     * adminFrameIcon fields, which are declared above so they are initialized first.
     */
    public static final List<Image> adminFrameImageList     = new ArrayList<Image>(Arrays.asList(adminFrameIcon16.getImage(),
                                                                                                 adminFrameIcon32.getImage(),
                                                                                                 adminFrameIcon48.getImage(),
                                                                                                 adminFrameIcon128.getImage(),
                                                                                                 adminFrameIcon256.getImage()));
    
    /**
     * Same construction for the root frame family, with five entries listed by hand in ascending
     * suffix order.
     */
    public static final List<Image> rootFrameImageList      = new ArrayList<Image>(Arrays.asList(rootFrameIcon16.getImage(),
                                                                                                 rootFrameIcon32.getImage(),
                                                                                                 rootFrameIcon48.getImage(),
                                                                                                 rootFrameIcon128.getImage(),
                                                                                                 rootFrameIcon256.getImage()));

    /**
     * The only list with eight entries (16, 20, 24, 32, 48, 64, 128, 256), taken in the order of
     * the clientFrameIcon fields. It is built from getImage calls on those fields, so it must stay
     * below them.
     */
    public static final List<Image> clientFrameImageList    = new ArrayList<Image>(Arrays.asList(clientFrameIcon16.getImage(),
                                                                                                 clientFrameIcon20.getImage(),
                                                                                                 clientFrameIcon24.getImage(),
                                                                                                 clientFrameIcon32.getImage(),
                                                                                                 clientFrameIcon48.getImage(),
                                                                                                 clientFrameIcon64.getImage(),
                                                                                                 clientFrameIcon128.getImage(),
                                                                                                 clientFrameIcon256.getImage()));
}
