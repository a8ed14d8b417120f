package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;

import java.io.Serializable;

/**
 * Key symbol constants, each pairing a numeric code with its name and a category. Declaration
 * order follows neither code nor name strictly, so nothing should depend on the order of these
 * fields. Every code here is below 0x20000000, so each fits a signed 32-bit int without going
 * negative.
 */
@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = true)
public class XKeySym implements Serializable
{
	/**
	 * The 3270 codes sit in the 0xfd00 page and use IBM3270TerminalKeys. They are listed by name,
	 * not by code: PA2 is 0xfd0b while Quit, further down, is 0xfd09.
	 */
	public static final XKeySym XK_3270_PA2 = new XKeySym(0xfd0b, "3270_PA2", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_PA3 = new XKeySym(0xfd0c, "3270_PA3", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_Play = new XKeySym(0xfd16, "3270_Play", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_PrintScreen = new XKeySym(0xfd1d, "3270_PrintScreen", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_Quit = new XKeySym(0xfd09, "3270_Quit", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_Right2 = new XKeySym(0xfd03, "3270_Right2", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_Record = new XKeySym(0xfd18, "3270_Record", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_Reset = new XKeySym(0xfd08, "3270_Reset", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_Rule = new XKeySym(0xfd14, "3270_Rule", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_Setup = new XKeySym(0xfd17, "3270_Setup", KeySymCategory.IBM3270TerminalKeys);
	public static final XKeySym XK_3270_Test = new XKeySym(0xfd0d, "3270_Test", KeySymCategory.IBM3270TerminalKeys);
	/**
	 * From here on every code has bit 28 (0x10000000) set, the X11 range kept for vendor keysyms.
	 * All of these are placed in MiscPlatform. A new constant with that bit set belongs in this
	 * category to stay consistent with its neighbours.
	 */
	public static final XKeySym XK_hpmute_acute = new XKeySym(0x100000a8, "hpmute_acute", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpmute_grave = new XKeySym(0x100000a9, "hpmute_grave", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpmute_asciicircum = new XKeySym(0x100000aa, "hpmute_asciicircum", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpmute_diaeresis = new XKeySym(0x100000ab, "hpmute_diaeresis", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpmute_asciitilde = new XKeySym(0x100000ac, "hpmute_asciitilde", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hplira = new XKeySym(0x100000af, "hplira", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpguilder = new XKeySym(0x100000be, "hpguilder", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpYdiaeresis = new XKeySym(0x100000ee, "hpYdiaeresis", KeySymCategory.MiscPlatform);
	/**
	 * Shares code 0x100000ee with XK_hpYdiaeresis, so the code alone cannot tell these two
	 * constants apart and only the name and object differ. A map keyed by code can hold just one
	 * of them, and which one survives depends on insertion order.
	 */
	public static final XKeySym XK_hpIO = new XKeySym(0x100000ee, "hpIO", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hplongminus = new XKeySym(0x100000f6, "hplongminus", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpblock = new XKeySym(0x100000fc, "hpblock", KeySymCategory.MiscPlatform);
	/**
	 * The ap block runs 0x1000ff00 to 0x1000ff14 with no gaps. A new entry here needs an unused
	 * code; 0x1000ff00 is already taken twice.
	 */
	public static final XKeySym XK_apLineDel = new XKeySym(0x1000ff00, "apLineDel", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apCharDel = new XKeySym(0x1000ff01, "apCharDel", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apCopy = new XKeySym(0x1000ff02, "apCopy", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apCut = new XKeySym(0x1000ff03, "apCut", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apPaste = new XKeySym(0x1000ff04, "apPaste", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apMove = new XKeySym(0x1000ff05, "apMove", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apGrow = new XKeySym(0x1000ff06, "apGrow", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apCmd = new XKeySym(0x1000ff07, "apCmd", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apShell = new XKeySym(0x1000ff08, "apShell", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apLeftBar = new XKeySym(0x1000ff09, "apLeftBar", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apRightBar = new XKeySym(0x1000ff0a, "apRightBar", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apLeftBox = new XKeySym(0x1000ff0b, "apLeftBox", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apRightBox = new XKeySym(0x1000ff0c, "apRightBox", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apUpBox = new XKeySym(0x1000ff0d, "apUpBox", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apDownBox = new XKeySym(0x1000ff0e, "apDownBox", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apPop = new XKeySym(0x1000ff0f, "apPop", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apRead = new XKeySym(0x1000ff10, "apRead", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apEdit = new XKeySym(0x1000ff11, "apEdit", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apSave = new XKeySym(0x1000ff12, "apSave", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apExit = new XKeySym(0x1000ff13, "apExit", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apRepeat = new XKeySym(0x1000ff14, "apRepeat", KeySymCategory.MiscPlatform);
	/**
	 * These hp keys share the 0x1000ff page with the ap block but use separate ranges (0x1000ff48
	 * to 0x1000ff75). Check both blocks before choosing a code in this page.
	 */
	public static final XKeySym XK_hpModelock1 = new XKeySym(0x1000ff48, "hpModelock1", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpModelock2 = new XKeySym(0x1000ff49, "hpModelock2", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpReset = new XKeySym(0x1000ff6c, "hpReset", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpSystem = new XKeySym(0x1000ff6d, "hpSystem", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpUser = new XKeySym(0x1000ff6e, "hpUser", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpClearLine = new XKeySym(0x1000ff6f, "hpClearLine", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpInsertLine = new XKeySym(0x1000ff70, "hpInsertLine", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpDeleteLine = new XKeySym(0x1000ff71, "hpDeleteLine", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpInsertChar = new XKeySym(0x1000ff72, "hpInsertChar", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpDeleteChar = new XKeySym(0x1000ff73, "hpDeleteChar", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpBackTab = new XKeySym(0x1000ff74, "hpBackTab", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_hpKP_BackTab = new XKeySym(0x1000ff75, "hpKP_BackTab", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apKP_parenleft = new XKeySym(0x1000ffa8, "apKP_parenleft", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_apKP_parenright = new XKeySym(0x1000ffa9, "apKP_parenright", KeySymCategory.MiscPlatform);
	/**
	 * I-prefixed codes use the 0x10004000 page, with the third hex digit marking the group: 0x40
	 * for the function keys, 0x41 for IA and 0x42 for IB. IA stops at 15 and IB at 16; a further
	 * IA entry would be 0x10004110.
	 */
	public static final XKeySym XK_I2ND_FUNC_L = new XKeySym(0x10004001, "I2ND_FUNC_L", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_I2ND_FUNC_R = new XKeySym(0x10004002, "I2ND_FUNC_R", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IREMOVE = new XKeySym(0x10004003, "IREMOVE", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IREPEAT = new XKeySym(0x10004004, "IREPEAT", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA1 = new XKeySym(0x10004101, "IA1", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA2 = new XKeySym(0x10004102, "IA2", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA3 = new XKeySym(0x10004103, "IA3", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA4 = new XKeySym(0x10004104, "IA4", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA5 = new XKeySym(0x10004105, "IA5", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA6 = new XKeySym(0x10004106, "IA6", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA7 = new XKeySym(0x10004107, "IA7", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA8 = new XKeySym(0x10004108, "IA8", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA9 = new XKeySym(0x10004109, "IA9", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA10 = new XKeySym(0x1000410a, "IA10", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA11 = new XKeySym(0x1000410b, "IA11", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA12 = new XKeySym(0x1000410c, "IA12", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA13 = new XKeySym(0x1000410d, "IA13", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA14 = new XKeySym(0x1000410e, "IA14", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IA15 = new XKeySym(0x1000410f, "IA15", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB1 = new XKeySym(0x10004201, "IB1", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB2 = new XKeySym(0x10004202, "IB2", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB3 = new XKeySym(0x10004203, "IB3", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB4 = new XKeySym(0x10004204, "IB4", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB5 = new XKeySym(0x10004205, "IB5", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB6 = new XKeySym(0x10004206, "IB6", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB7 = new XKeySym(0x10004207, "IB7", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB8 = new XKeySym(0x10004208, "IB8", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB9 = new XKeySym(0x10004209, "IB9", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB10 = new XKeySym(0x1000420a, "IB10", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB11 = new XKeySym(0x1000420b, "IB11", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB12 = new XKeySym(0x1000420c, "IB12", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB13 = new XKeySym(0x1000420d, "IB13", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB14 = new XKeySym(0x1000420e, "IB14", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB15 = new XKeySym(0x1000420f, "IB15", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_IB16 = new XKeySym(0x10004210, "IB16", KeySymCategory.MiscPlatform);
	/**
	 * Shares code 0x1000ff00 with XK_apLineDel, so a reverse lookup from this code yields at most
	 * one of the two names. When adding or moving entries, keep both names if both must stay
	 * reachable.
	 */
	public static final XKeySym XK_DRemove = new XKeySym(0x1000ff00, "DRemove", KeySymCategory.MiscPlatform);
	/**
	 * The D-prefixed accent keys sit in the 0x1000fe page, which no other constant here uses. This
	 * keeps them apart from the ap block in 0x1000ff.
	 */
	public static final XKeySym XK_Dring_accent = new XKeySym(0x1000feb0, "Dring_accent", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_Dcircumflex_accent = new XKeySym(0x1000fe5e, "Dcircumflex_accent", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_Dcedilla_accent = new XKeySym(0x1000fe2c, "Dcedilla_accent", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_Dacute_accent = new XKeySym(0x1000fe27, "Dacute_accent", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_Dgrave_accent = new XKeySym(0x1000fe60, "Dgrave_accent", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_Dtilde = new XKeySym(0x1000fe7e, "Dtilde", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_Ddiaeresis = new XKeySym(0x1000fe22, "Ddiaeresis", KeySymCategory.MiscPlatform);
	/**
	 * The osf codes use the 0x1004ff page, and their low 16 bits repeat the core X11 keysym of the
	 * same name. For example, osfEscape is 0x1004ff1b and core Escape is 0xff1b. Keep that pairing
	 * when adding entries here.
	 */
	public static final XKeySym XK_osfCopy = new XKeySym(0x1004ff02, "osfCopy", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfCut = new XKeySym(0x1004ff03, "osfCut", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPaste = new XKeySym(0x1004ff04, "osfPaste", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfBackTab = new XKeySym(0x1004ff07, "osfBackTab", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfBackSpace = new XKeySym(0x1004ff08, "osfBackSpace", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfClear = new XKeySym(0x1004ff0b, "osfClear", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfEscape = new XKeySym(0x1004ff1b, "osfEscape", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfAddMode = new XKeySym(0x1004ff31, "osfAddMode", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPrimaryPaste = new XKeySym(0x1004ff32, "osfPrimaryPaste", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfQuickPaste = new XKeySym(0x1004ff33, "osfQuickPaste", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPageLeft = new XKeySym(0x1004ff40, "osfPageLeft", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPageUp = new XKeySym(0x1004ff41, "osfPageUp", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPageDown = new XKeySym(0x1004ff42, "osfPageDown", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPageRight = new XKeySym(0x1004ff43, "osfPageRight", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfActivate = new XKeySym(0x1004ff44, "osfActivate", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfMenuBar = new XKeySym(0x1004ff45, "osfMenuBar", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfLeft = new XKeySym(0x1004ff51, "osfLeft", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfUp = new XKeySym(0x1004ff52, "osfUp", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfRight = new XKeySym(0x1004ff53, "osfRight", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfDown = new XKeySym(0x1004ff54, "osfDown", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPrior = new XKeySym(0x1004ff55, "osfPrior", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfNext = new XKeySym(0x1004ff56, "osfNext", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfEndLine = new XKeySym(0x1004ff57, "osfEndLine", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfBeginLine = new XKeySym(0x1004ff58, "osfBeginLine", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfEndData = new XKeySym(0x1004ff59, "osfEndData", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfBeginData = new XKeySym(0x1004ff5a, "osfBeginData", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPrevMenu = new XKeySym(0x1004ff5b, "osfPrevMenu", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfNextMenu = new XKeySym(0x1004ff5c, "osfNextMenu", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfPrevField = new XKeySym(0x1004ff5d, "osfPrevField", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfNextField = new XKeySym(0x1004ff5e, "osfNextField", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfSelect = new XKeySym(0x1004ff60, "osfSelect", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfInsert = new XKeySym(0x1004ff63, "osfInsert", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfUndo = new XKeySym(0x1004ff65, "osfUndo", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfMenu = new XKeySym(0x1004ff67, "osfMenu", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfCancel = new XKeySym(0x1004ff69, "osfCancel", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfHelp = new XKeySym(0x1004ff6a, "osfHelp", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfSelectAll = new XKeySym(0x1004ff71, "osfSelectAll", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfDeselectAll = new XKeySym(0x1004ff72, "osfDeselectAll", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfReselect = new XKeySym(0x1004ff73, "osfReselect", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfExtend = new XKeySym(0x1004ff74, "osfExtend", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfRestore = new XKeySym(0x1004ff78, "osfRestore", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfSwitchDirection = new XKeySym(0x1004ff7e, "osfSwitchDirection", KeySymCategory.MiscPlatform);
	/**
	 * These four are numbered 0x1004fff5 to 0x1004fff8, and osfDelete takes 0x1004ffff. They are
	 * declared after the lower codes in ascending order, the same as the rest of this block.
	 */
	public static final XKeySym XK_osfPriorMinor = new XKeySym(0x1004fff5, "osfPriorMinor", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfNextMinor = new XKeySym(0x1004fff6, "osfNextMinor", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfRightLine = new XKeySym(0x1004fff7, "osfRightLine", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfLeftLine = new XKeySym(0x1004fff8, "osfLeftLine", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_osfDelete = new XKeySym(0x1004ffff, "osfDelete", KeySymCategory.MiscPlatform);
	/**
	 * The Sun entries use the 0x1005ff page. Dead accents start at 0x1005ff00 and the function and
	 * edit keys sit higher, so the page still has room between 0x1005ff05 and 0x1005ff10.
	 */
	public static final XKeySym XK_SunFA_Grave = new XKeySym(0x1005ff00, "SunFA_Grave", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunFA_Circum = new XKeySym(0x1005ff01, "SunFA_Circum", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunFA_Tilde = new XKeySym(0x1005ff02, "SunFA_Tilde", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunFA_Acute = new XKeySym(0x1005ff03, "SunFA_Acute", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunFA_Diaeresis = new XKeySym(0x1005ff04, "SunFA_Diaeresis", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunFA_Cedilla = new XKeySym(0x1005ff05, "SunFA_Cedilla", KeySymCategory.MiscPlatform);
	/**
	 * SunF36 and SunF37 are consecutive codes (0x1005ff10, 0x1005ff11). Any further function key
	 * here would follow at 0x1005ff12.
	 */
	public static final XKeySym XK_SunF36 = new XKeySym(0x1005ff10, "SunF36", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunF37 = new XKeySym(0x1005ff11, "SunF37", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunSys_Req = new XKeySym(0x1005ff60, "SunSys_Req", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunProps = new XKeySym(0x1005ff70, "SunProps", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunFront = new XKeySym(0x1005ff71, "SunFront", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunCopy = new XKeySym(0x1005ff72, "SunCopy", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunOpen = new XKeySym(0x1005ff73, "SunOpen", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunPaste = new XKeySym(0x1005ff74, "SunPaste", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunCut = new XKeySym(0x1005ff75, "SunCut", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_SunPowerSwitch = new XKeySym(0x1005ff76, "SunPowerSwitch", KeySymCategory.MiscPlatform);

}
