package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.io.Serializable;

/**
 * Table of X keysym constants. Each entry pairs the numeric keysym with its name string, a
 * KeySymCategory and, where one is passed, the Unicode character it produces. Entries are grouped
 * by the keysym's second byte, which the "Byte 3" headers refer to: for example, 0x7A7 >> 8 = 0x07
 * puts it in the Greek group and 0x8A1 >> 8 = 0x08 in Technical.
 */
@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = true)
public class XKeySym implements Serializable {

/* Keyboard (miscellany)
    */
    public static final XKeySym XK_Mode_switch = new XKeySym(0xFF7E, "Mode_switch", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_MODECHANGE, KeyLocation.KEY_LOCATION_STANDARD)); /* Character set switch */

/*
 * Greek
 * Byte 3 = 7
 */
/*                                Keyname                 Unicode                             Category          COMMENT
            */
    public static final XKeySym XK_Greek_OMICRONaccent = new XKeySym(0x7A7, "Greek_OMICRONaccent", KeySymCategory.Greek, '\u038C');// Ό
    public static final XKeySym XK_Greek_UPSILONaccent = new XKeySym(0x7A8, "Greek_UPSILONaccent", KeySymCategory.Greek, '\u038E');// Ύ
    public static final XKeySym XK_Greek_UPSILONdieresis = new XKeySym(0x7A9, "Greek_UPSILONdieresis", KeySymCategory.Greek, '\u03AB');// Ϋ
    /**
     * Keysym 0x7AA has no entry between UPSILONdieresis and OMEGAaccent.
     */
    public static final XKeySym XK_Greek_OMEGAaccent = new XKeySym(0x7AB, "Greek_OMEGAaccent", KeySymCategory.Greek, '\u038F');// Ώ
    public static final XKeySym XK_Greek_accentdieresis = new XKeySym(0x7AE, "Greek_accentdieresis", KeySymCategory.Greek, '\u0385');// ΅
    public static final XKeySym XK_Greek_horizbar = new XKeySym(0x7AF, "Greek_horizbar", KeySymCategory.Greek, '\u0387');// ·
    /**
     * Keysyms 0x7AC to 0x7B0 are unused except 0x7AE and 0x7AF, so lowercase accented letters
     * start at 0x7B1.
     */
    public static final XKeySym XK_Greek_alphaaccent = new XKeySym(0x7B1, "Greek_alphaaccent", KeySymCategory.Greek, '\u03AC');// ά
    public static final XKeySym XK_Greek_epsilonaccent = new XKeySym(0x7B2, "Greek_epsilonaccent", KeySymCategory.Greek, '\u03AD');// έ
    public static final XKeySym XK_Greek_etaaccent = new XKeySym(0x7B3, "Greek_etaaccent", KeySymCategory.Greek, '\u03AE');// ή
    public static final XKeySym XK_Greek_iotaaccent = new XKeySym(0x7B4, "Greek_iotaaccent", KeySymCategory.Greek, '\u03AF');// ί
    public static final XKeySym XK_Greek_iotadieresis = new XKeySym(0x7B5, "Greek_iotadieresis", KeySymCategory.Greek, '\u03CA');// ϊ
    /**
     * The accented-with-dieresis forms map below the plain alphabet (U+0390, U+03B0). Keysym order
     * and Unicode order differ within this run.
     */
    public static final XKeySym XK_Greek_iotaaccentdieresis = new XKeySym(0x7B6, "Greek_iotaaccentdieresis", KeySymCategory.Greek, '\u0390');// ΐ
    public static final XKeySym XK_Greek_omicronaccent = new XKeySym(0x7B7, "Greek_omicronaccent", KeySymCategory.Greek, '\u03CC');// ό
    public static final XKeySym XK_Greek_upsilonaccent = new XKeySym(0x7B8, "Greek_upsilonaccent", KeySymCategory.Greek, '\u03CD');// ύ
    public static final XKeySym XK_Greek_upsilondieresis = new XKeySym(0x7B9, "Greek_upsilondieresis", KeySymCategory.Greek, '\u03CB');// ϋ
    public static final XKeySym XK_Greek_upsilonaccentdieresis = new XKeySym(0x7BA, "Greek_upsilonaccentdieresis", KeySymCategory.Greek, '\u03B0');// ΰ
    public static final XKeySym XK_Greek_omegaaccent = new XKeySym(0x7BB, "Greek_omegaaccent", KeySymCategory.Greek, '\u03CE');// ώ
    /**
     * Each lowercase letter's keysym is its capital plus 0x20: ALPHA 0x7C1, alpha 0x7E1. Unicode
     * follows the same +0x20 step here (U+0391 → U+03B1), but the two only move in step up to rho.
     */
    public static final XKeySym XK_Greek_ALPHA = new XKeySym(0x7C1, "Greek_ALPHA", KeySymCategory.Greek, '\u0391');// Α
    public static final XKeySym XK_Greek_BETA = new XKeySym(0x7C2, "Greek_BETA", KeySymCategory.Greek, '\u0392');// Β
    public static final XKeySym XK_Greek_GAMMA = new XKeySym(0x7C3, "Greek_GAMMA", KeySymCategory.Greek, '\u0393');// Γ
    public static final XKeySym XK_Greek_DELTA = new XKeySym(0x7C4, "Greek_DELTA", KeySymCategory.Greek, '\u0394');// Δ
    public static final XKeySym XK_Greek_EPSILON = new XKeySym(0x7C5, "Greek_EPSILON", KeySymCategory.Greek, '\u0395');// Ε
    public static final XKeySym XK_Greek_ZETA = new XKeySym(0x7C6, "Greek_ZETA", KeySymCategory.Greek, '\u0396');// Ζ
    public static final XKeySym XK_Greek_ETA = new XKeySym(0x7C7, "Greek_ETA", KeySymCategory.Greek, '\u0397');// Η
    public static final XKeySym XK_Greek_THETA = new XKeySym(0x7C8, "Greek_THETA", KeySymCategory.Greek, '\u0398');// Θ
    public static final XKeySym XK_Greek_IOTA = new XKeySym(0x7C9, "Greek_IOTA", KeySymCategory.Greek, '\u0399');// Ι
    public static final XKeySym XK_Greek_KAPPA = new XKeySym(0x7CA, "Greek_KAPPA", KeySymCategory.Greek, '\u039A');// Κ
    public static final XKeySym XK_Greek_LAMDA = new XKeySym(0x7CB, "Greek_LAMDA", KeySymCategory.Greek, '\u039B');// Λ
    public static final XKeySym XK_Greek_MU = new XKeySym(0x7CC, "Greek_MU", KeySymCategory.Greek, '\u039C');// Μ
    public static final XKeySym XK_Greek_NU = new XKeySym(0x7CD, "Greek_NU", KeySymCategory.Greek, '\u039D');// Ν
    public static final XKeySym XK_Greek_XI = new XKeySym(0x7CE, "Greek_XI", KeySymCategory.Greek, '\u039E');// Ξ
    public static final XKeySym XK_Greek_OMICRON = new XKeySym(0x7CF, "Greek_OMICRON", KeySymCategory.Greek, '\u039F');// Ο
    public static final XKeySym XK_Greek_PI = new XKeySym(0x7D0, "Greek_PI", KeySymCategory.Greek, '\u03A0');// Π
    public static final XKeySym XK_Greek_RHO = new XKeySym(0x7D1, "Greek_RHO", KeySymCategory.Greek, '\u03A1');// Ρ
    /**
     * Keysym and Unicode skip different slots around sigma. Keysym 0x7D3 is unused, so TAU is
     * 0x7D4 → U+03A4, while Unicode leaves U+03A2 unassigned, so SIGMA is 0x7D2 → U+03A3. No fixed
     * offset converts between the two, so every entry carries its own character.
     */
    public static final XKeySym XK_Greek_SIGMA = new XKeySym(0x7D2, "Greek_SIGMA", KeySymCategory.Greek, '\u03A3');// Σ
    public static final XKeySym XK_Greek_TAU = new XKeySym(0x7D4, "Greek_TAU", KeySymCategory.Greek, '\u03A4');// Τ
    public static final XKeySym XK_Greek_UPSILON = new XKeySym(0x7D5, "Greek_UPSILON", KeySymCategory.Greek, '\u03A5');// Υ
    public static final XKeySym XK_Greek_PHI = new XKeySym(0x7D6, "Greek_PHI", KeySymCategory.Greek, '\u03A6');// Φ
    public static final XKeySym XK_Greek_CHI = new XKeySym(0x7D7, "Greek_CHI", KeySymCategory.Greek, '\u03A7');// Χ
    public static final XKeySym XK_Greek_PSI = new XKeySym(0x7D8, "Greek_PSI", KeySymCategory.Greek, '\u03A8');// Ψ
    public static final XKeySym XK_Greek_OMEGA = new XKeySym(0x7D9, "Greek_OMEGA", KeySymCategory.Greek, '\u03A9');// Ω
    public static final XKeySym XK_Greek_alpha = new XKeySym(0x7E1, "Greek_alpha", KeySymCategory.Greek, '\u03B1');// α
    public static final XKeySym XK_Greek_beta = new XKeySym(0x7E2, "Greek_beta", KeySymCategory.Greek, '\u03B2');// β
    public static final XKeySym XK_Greek_gamma = new XKeySym(0x7E3, "Greek_gamma", KeySymCategory.Greek, '\u03B3');// γ
    public static final XKeySym XK_Greek_delta = new XKeySym(0x7E4, "Greek_delta", KeySymCategory.Greek, '\u03B4');// δ
    public static final XKeySym XK_Greek_epsilon = new XKeySym(0x7E5, "Greek_epsilon", KeySymCategory.Greek, '\u03B5');// ε
    public static final XKeySym XK_Greek_zeta = new XKeySym(0x7E6, "Greek_zeta", KeySymCategory.Greek, '\u03B6');// ζ
    public static final XKeySym XK_Greek_eta = new XKeySym(0x7E7, "Greek_eta", KeySymCategory.Greek, '\u03B7');// η
    public static final XKeySym XK_Greek_theta = new XKeySym(0x7E8, "Greek_theta", KeySymCategory.Greek, '\u03B8');// θ
    public static final XKeySym XK_Greek_iota = new XKeySym(0x7E9, "Greek_iota", KeySymCategory.Greek, '\u03B9');// ι
    public static final XKeySym XK_Greek_kappa = new XKeySym(0x7EA, "Greek_kappa", KeySymCategory.Greek, '\u03BA');// κ
    public static final XKeySym XK_Greek_lamda = new XKeySym(0x7EB, "Greek_lamda", KeySymCategory.Greek, '\u03BB');// λ
    public static final XKeySym XK_Greek_mu = new XKeySym(0x7EC, "Greek_mu", KeySymCategory.Greek, '\u03BC');// μ
    public static final XKeySym XK_Greek_nu = new XKeySym(0x7ED, "Greek_nu", KeySymCategory.Greek, '\u03BD');// ν
    public static final XKeySym XK_Greek_xi = new XKeySym(0x7EE, "Greek_xi", KeySymCategory.Greek, '\u03BE');// ξ
    public static final XKeySym XK_Greek_omicron = new XKeySym(0x7EF, "Greek_omicron", KeySymCategory.Greek, '\u03BF');// ο
    public static final XKeySym XK_Greek_pi = new XKeySym(0x7F0, "Greek_pi", KeySymCategory.Greek, '\u03C0');// π
    public static final XKeySym XK_Greek_rho = new XKeySym(0x7F1, "Greek_rho", KeySymCategory.Greek, '\u03C1');// ρ
    public static final XKeySym XK_Greek_sigma = new XKeySym(0x7F2, "Greek_sigma", KeySymCategory.Greek, '\u03C3');// σ
    /**
     * Final sigma takes keysym 0x7F3 but sits before sigma in Unicode: 0x7F2 → U+03C3 and 0x7F3 →
     * U+03C2. Sorting by one column does not sort by the other.
     */
    public static final XKeySym XK_Greek_finalsmallsigma = new XKeySym(0x7F3, "Greek_finalsmallsigma", KeySymCategory.Greek, '\u03C2');// ς
    public static final XKeySym XK_Greek_tau = new XKeySym(0x7F4, "Greek_tau", KeySymCategory.Greek, '\u03C4');// τ
    public static final XKeySym XK_Greek_upsilon = new XKeySym(0x7F5, "Greek_upsilon", KeySymCategory.Greek, '\u03C5');// υ
    public static final XKeySym XK_Greek_phi = new XKeySym(0x7F6, "Greek_phi", KeySymCategory.Greek, '\u03C6');// φ
    public static final XKeySym XK_Greek_chi = new XKeySym(0x7F7, "Greek_chi", KeySymCategory.Greek, '\u03C7');// χ
    public static final XKeySym XK_Greek_psi = new XKeySym(0x7F8, "Greek_psi", KeySymCategory.Greek, '\u03C8');// ψ
    public static final XKeySym XK_Greek_omega = new XKeySym(0x7F9, "Greek_omega", KeySymCategory.Greek, '\u03C9');// ω
    /**
     * Aliases the same instance rather than building a second one, so both names give keysym
     * 0xFF7E and compare equal by reference. This must stay below XK_Mode_switch, because static
     * fields initialise in textual order and a qualified forward reference would read null.
     */
    public static final XKeySym XK_Greek_switch = XK_Mode_switch; /* Alias for mode_switch */

/*
 * Technical
 * Byte 3 = 8
 */
/*                                Keyname                 Unicode                             Category          COMMENT
            */
    public static final XKeySym XK_leftradical = new XKeySym(0x8A1, "leftradical", KeySymCategory.Technical, '\u23B7');// ⎷
    /**
     * Built with the three-argument constructor, so no character is passed. This connector piece
     * has no single Unicode equivalent here.
     */
    public static final XKeySym XK_topleftradical = new XKeySym(0x8A2, "topleftradical", KeySymCategory.Technical);//                             (topleftradical)
    public static final XKeySym XK_horizconnector = new XKeySym(0x8A3, "horizconnector", KeySymCategory.Technical);//                             (horizconnector)
    public static final XKeySym XK_topintegral = new XKeySym(0x8A4, "topintegral", KeySymCategory.Technical, '\u2320');// ⌠
    public static final XKeySym XK_botintegral = new XKeySym(0x8A5, "botintegral", KeySymCategory.Technical, '\u2321');// ⌡
    public static final XKeySym XK_vertconnector = new XKeySym(0x8A6, "vertconnector", KeySymCategory.Technical);//                             (vertconnector)
    public static final XKeySym XK_topleftsqbracket = new XKeySym(0x8A7, "topleftsqbracket", KeySymCategory.Technical, '\u23A1');// ⎡
    public static final XKeySym XK_botleftsqbracket = new XKeySym(0x8A8, "botleftsqbracket", KeySymCategory.Technical, '\u23A3');// ⎣
    public static final XKeySym XK_toprightsqbracket = new XKeySym(0x8A9, "toprightsqbracket", KeySymCategory.Technical, '\u23A4');// ⎤
    public static final XKeySym XK_botrightsqbracket = new XKeySym(0x8AA, "botrightsqbracket", KeySymCategory.Technical, '\u23A6');// ⎦
    public static final XKeySym XK_topleftparens = new XKeySym(0x8AB, "topleftparens", KeySymCategory.Technical, '\u239B');// ⎛
    public static final XKeySym XK_botleftparens = new XKeySym(0x8AC, "botleftparens", KeySymCategory.Technical, '\u239D');// ⎝
    public static final XKeySym XK_toprightparens = new XKeySym(0x8AD, "toprightparens", KeySymCategory.Technical, '\u239E');// ⎞
    public static final XKeySym XK_botrightparens = new XKeySym(0x8AE, "botrightparens", KeySymCategory.Technical, '\u23A0');// ⎠
    public static final XKeySym XK_leftmiddlecurlybrace = new XKeySym(0x8AF, "leftmiddlecurlybrace", KeySymCategory.Technical, '\u23A8');// ⎨
    public static final XKeySym XK_rightmiddlecurlybrace = new XKeySym(0x8B0, "rightmiddlecurlybrace", KeySymCategory.Technical, '\u23AC');// ⎬
    /**
     * The summation pieces 0x8B1 to 0x8B7 carry no character either. Keysyms 0x8B8 to 0x8BB are
     * unused before lessthanequal.
     */
    public static final XKeySym XK_topleftsummation = new XKeySym(0x8B1, "topleftsummation", KeySymCategory.Technical);
    public static final XKeySym XK_botleftsummation = new XKeySym(0x8B2, "botleftsummation", KeySymCategory.Technical);
    public static final XKeySym XK_topvertsummationconnector = new XKeySym(0x8B3, "topvertsummationconnector", KeySymCategory.Technical);
    public static final XKeySym XK_botvertsummationconnector = new XKeySym(0x8B4, "botvertsummationconnector", KeySymCategory.Technical);
    public static final XKeySym XK_toprightsummation = new XKeySym(0x8B5, "toprightsummation", KeySymCategory.Technical);
    public static final XKeySym XK_botrightsummation = new XKeySym(0x8B6, "botrightsummation", KeySymCategory.Technical);
    public static final XKeySym XK_rightmiddlesummation = new XKeySym(0x8B7, "rightmiddlesummation", KeySymCategory.Technical);
    public static final XKeySym XK_lessthanequal = new XKeySym(0x8BC, "lessthanequal", KeySymCategory.Technical, '\u2264');// ≤
    public static final XKeySym XK_notequal = new XKeySym(0x8BD, "notequal", KeySymCategory.Technical, '\u2260');// ≠
    public static final XKeySym XK_greaterthanequal = new XKeySym(0x8BE, "greaterthanequal", KeySymCategory.Technical, '\u2265');// ≥
    public static final XKeySym XK_integral = new XKeySym(0x8BF, "integral", KeySymCategory.Technical, '\u222B');// ∫
    public static final XKeySym XK_therefore = new XKeySym(0x8C0, "therefore", KeySymCategory.Technical, '\u2234');// ∴
    public static final XKeySym XK_variation = new XKeySym(0x8C1, "variation", KeySymCategory.Technical, '\u221D');// ∝
    public static final XKeySym XK_infinity = new XKeySym(0x8C2, "infinity", KeySymCategory.Technical, '\u221E');// ∞
    public static final XKeySym XK_nabla = new XKeySym(0x8C5, "nabla", KeySymCategory.Technical, '\u2207');// ∇
    public static final XKeySym XK_approximate = new XKeySym(0x8C8, "approximate", KeySymCategory.Technical, '\u223C');// ∼
    public static final XKeySym XK_similarequal = new XKeySym(0x8C9, "similarequal", KeySymCategory.Technical, '\u2243');// ≃
    public static final XKeySym XK_ifonlyif = new XKeySym(0x8CD, "ifonlyif", KeySymCategory.Technical, '\u21D4');// ⇔
    public static final XKeySym XK_implies = new XKeySym(0x8CE, "implies", KeySymCategory.Technical, '\u21D2');// ⇒
    public static final XKeySym XK_identical = new XKeySym(0x8CF, "identical", KeySymCategory.Technical, '\u2261');// ≡
    public static final XKeySym XK_radical = new XKeySym(0x8D6, "radical", KeySymCategory.Technical, '\u221A');// √
    public static final XKeySym XK_includedin = new XKeySym(0x8DA, "includedin", KeySymCategory.Technical, '\u2282');// ⊂
    public static final XKeySym XK_includes = new XKeySym(0x8DB, "includes", KeySymCategory.Technical, '\u2283');// ⊃
    public static final XKeySym XK_intersection = new XKeySym(0x8DC, "intersection", KeySymCategory.Technical, '\u2229');// ∩
    public static final XKeySym XK_union = new XKeySym(0x8DD, "union", KeySymCategory.Technical, '\u222A');// ∪
    public static final XKeySym XK_logicaland = new XKeySym(0x8DE, "logicaland", KeySymCategory.Technical, '\u2227');// ∧
    public static final XKeySym XK_logicalor = new XKeySym(0x8DF, "logicalor", KeySymCategory.Technical, '\u2228');// ∨
    public static final XKeySym XK_partialderivative = new XKeySym(0x8EF, "partialderivative", KeySymCategory.Technical, '\u2202');// ∂
    /**
     * Maps to U+0192, a Latin letter, not to a character in the mathematical-operator block the
     * neighbouring entries use.
     */
    public static final XKeySym XK_function = new XKeySym(0x8F6, "function", KeySymCategory.Technical, '\u0192');// ƒ
    /**
     * The four arrows keep the same order in both numberings: keysym − 0x8FB = Unicode − 0x2190.
     * For example, downarrow 0x8FE → U+2193.
     */
    public static final XKeySym XK_leftarrow = new XKeySym(0x8FB, "leftarrow", KeySymCategory.Technical, '\u2190');// ←
    public static final XKeySym XK_uparrow = new XKeySym(0x8FC, "uparrow", KeySymCategory.Technical, '\u2191');// ↑
    public static final XKeySym XK_rightarrow = new XKeySym(0x8FD, "rightarrow", KeySymCategory.Technical, '\u2192');// →
    public static final XKeySym XK_downarrow = new XKeySym(0x8FE, "downarrow", KeySymCategory.Technical, '\u2193');// ↓

    /*
     * Special
     * Byte 3 = 9
     */
/*                                Keyname                 Unicode                             Category          COMMENT
                    */
    public static final XKeySym XK_blank = new XKeySym(0x9DF, "blank", KeySymCategory.LineDrawing);
    /**
     * The "Special" group is filed under KeySymCategory.LineDrawing, not a category of its own.
     */
    public static final XKeySym XK_soliddiamond = new XKeySym(0x9E0, "soliddiamond", KeySymCategory.LineDrawing, '\u25C6');// ◆
    public static final XKeySym XK_checkerboard = new XKeySym(0x9E1, "checkerboard", KeySymCategory.LineDrawing, '\u2592');// ▒
    /**
     * The control-character keysyms map to their visible control-picture symbols (U+24xx), not to
     * the control codes. For example, ht gives U+2409, not U+0009, so typing one produces a glyph
     * rather than a tab.
     */
    public static final XKeySym XK_ht = new XKeySym(0x9E2, "ht", KeySymCategory.LineDrawing, '\u2409');// ␉
    public static final XKeySym XK_ff = new XKeySym(0x9E3, "ff", KeySymCategory.LineDrawing, '\u240C');// ␌
    public static final XKeySym XK_cr = new XKeySym(0x9E4, "cr", KeySymCategory.LineDrawing, '\u240D');// ␍
    public static final XKeySym XK_lf = new XKeySym(0x9E5, "lf", KeySymCategory.LineDrawing, '\u240A');// ␊
    /**
     * Keysyms 0x9E6 and 0x9E7 are unused, so nl follows lf with a gap of three. It maps to U+2424,
     * the newline symbol.
     */
    public static final XKeySym XK_nl = new XKeySym(0x9E8, "nl", KeySymCategory.LineDrawing, '\u2424');// ␤
    public static final XKeySym XK_vt = new XKeySym(0x9E9, "vt", KeySymCategory.LineDrawing, '\u240B');// ␋
    /**
     * Corner keysyms run lowright, upright, upleft, lowleft (0x9EA to 0x9ED). Their box-drawing
     * code points do not ascend in the same order.
     */
    public static final XKeySym XK_lowrightcorner = new XKeySym(0x9EA, "lowrightcorner", KeySymCategory.LineDrawing, '\u2518');// ┘
    public static final XKeySym XK_uprightcorner = new XKeySym(0x9EB, "uprightcorner", KeySymCategory.LineDrawing, '\u2510');// ┐
    public static final XKeySym XK_upleftcorner = new XKeySym(0x9EC, "upleftcorner", KeySymCategory.LineDrawing, '\u250C');// ┌
    public static final XKeySym XK_lowleftcorner = new XKeySym(0x9ED, "lowleftcorner", KeySymCategory.LineDrawing, '\u2514');// └
    public static final XKeySym XK_crossinglines = new XKeySym(0x9EE, "crossinglines", KeySymCategory.LineDrawing, '\u253C');// ┼
    /**
     * The five scan lines map top to bottom. Scan 5, the middle one, uses the ordinary box-drawing
     * horizontal U+2500, while scans 1, 3, 7 and 9 use U+23BA to U+23BD.
     */
    public static final XKeySym XK_horizlinescan1 = new XKeySym(0x9EF, "horizlinescan1", KeySymCategory.LineDrawing, '\u23BA');// ⎺
    public static final XKeySym XK_horizlinescan3 = new XKeySym(0x9F0, "horizlinescan3", KeySymCategory.LineDrawing, '\u23BB');// ⎻
    public static final XKeySym XK_horizlinescan5 = new XKeySym(0x9F1, "horizlinescan5", KeySymCategory.LineDrawing, '\u2500');// ─
    public static final XKeySym XK_horizlinescan7 = new XKeySym(0x9F2, "horizlinescan7", KeySymCategory.LineDrawing, '\u23BC');// ⎼
    public static final XKeySym XK_horizlinescan9 = new XKeySym(0x9F3, "horizlinescan9", KeySymCategory.LineDrawing, '\u23BD');// ⎽
    public static final XKeySym XK_leftt = new XKeySym(0x9F4, "leftt", KeySymCategory.LineDrawing, '\u251C');// ├
    public static final XKeySym XK_rightt = new XKeySym(0x9F5, "rightt", KeySymCategory.LineDrawing, '\u2524');// ┤
    public static final XKeySym XK_bott = new XKeySym(0x9F6, "bott", KeySymCategory.LineDrawing, '\u2534');// ┴
    public static final XKeySym XK_topt = new XKeySym(0x9F7, "topt", KeySymCategory.LineDrawing, '\u252C');// ┬
    public static final XKeySym XK_vertbar = new XKeySym(0x9F8, "vertbar", KeySymCategory.LineDrawing, '\u2502');// │

/*
 * publishing
 * Byte 3 = a
 */
/*                                Keyname                 Unicode                             Category          COMMENT
            */
    public static final XKeySym XK_emspace = new XKeySym(0xAA1, "emspace", KeySymCategory.Publishing, '\u2003');
    /**
     * The space keysyms have no trailing glyph comment because the characters are blank. em3space
     * → U+2004, em4space → U+2005; U+2006 is not used, and digitspace continues at U+2007.
     */
    public static final XKeySym XK_enspace = new XKeySym(0xAA2, "enspace", KeySymCategory.Publishing, '\u2002');
    public static final XKeySym XK_em3space = new XKeySym(0xAA3, "em3space", KeySymCategory.Publishing, '\u2004');
    public static final XKeySym XK_em4space = new XKeySym(0xAA4, "em4space", KeySymCategory.Publishing, '\u2005');
    public static final XKeySym XK_digitspace = new XKeySym(0xAA5, "digitspace", KeySymCategory.Publishing, '\u2007');
    public static final XKeySym XK_punctspace = new XKeySym(0xAA6, "punctspace", KeySymCategory.Publishing, '\u2008');
    public static final XKeySym XK_thinspace = new XKeySym(0xAA7, "thinspace", KeySymCategory.Publishing, '\u2009');
    public static final XKeySym XK_hairspace = new XKeySym(0xAA8, "hairspace", KeySymCategory.Publishing, '\u200A');
    /**
     * emdash and endash are in opposite orders in the two numberings: 0xAA9 → U+2014 and 0xAAA →
     * U+2013. Keysym 0xAAB is unused.
     */
    public static final XKeySym XK_emdash = new XKeySym(0xAA9, "emdash", KeySymCategory.Publishing, '\u2014');// —
    public static final XKeySym XK_endash = new XKeySym(0xAAA, "endash", KeySymCategory.Publishing, '\u2013');// –
    /**
     * Passes no character, like the other three-argument entries.
     */
    public static final XKeySym XK_signifblank = new XKeySym(0xAAC, "signifblank", KeySymCategory.Publishing);//                             (signifblank)

}
