/*
 * Holds the user's layout and folder settings for key-related tables and dialogs as a bound bean:
 * column widths as ints, dialog sizes as Dimension objects, a selection flag and a directory
 * string. Each value has a public Property constant, a field with its default, a getter and a
 * final setter. A setter fires a change event through the inherited firePropertyChange only when
 * the new value differs from the current one. Persistence goes through load and save, which each
 * wrap the given Preferences node in a new PreferencesSupport and hand this whole bean to it, so
 * no per-property read or write code lives here. Until load runs or a setter is called, the field
 * initializers are the values in effect.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;
import com.meldavex.rx.xmanager.present.file.FileChooserUtil;

import java.awt.Dimension;
import java.util.prefs.Preferences;

/**
 * Extends AbstractBean for the change-event call and the two-argument equals helper used by the
 * object-valued setters, and meets Persistable through load and save.
 */
public class UserKeyPreferences extends AbstractBean implements Persistable {
  /**
   * Each constant pairs this class and a value type with a name string spelled exactly like the
   * backing field and its getter and setter. The matching setter passes the constant to
   * firePropertyChange, so a renamed field needs its constant and name string changed alongside
   * it.
   */
  public static final Property<UserKeyPreferences, Integer> NAME_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "nameWidth");
  public static final Property<UserKeyPreferences, Integer> TYPE_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "typeWidth");
  public static final Property<UserKeyPreferences, Integer> LENGTH_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "lengthWidth");
  public static final Property<UserKeyPreferences, Integer> FINGERPRINT_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "fingerprintWidth");

  /**
   * Same four column names as the group above with a directory prefix, but their fields default to
   * 0 rather than 50.
   */
  public static final Property<UserKeyPreferences, Integer> DIRECTORY_NAME_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "directoryNameWidth");
  public static final Property<UserKeyPreferences, Integer> DIRECTORY_TYPE_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "directoryTypeWidth");
  public static final Property<UserKeyPreferences, Integer> DIRECTORY_LENGTH_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "directoryLengthWidth");
  public static final Property<UserKeyPreferences, Integer> DIRECTORY_FINGERPRINT_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "directoryFingerprintWidth");

  /**
   * Subject, issuer and expiration widths under the windows prefix; the pkcs11 group below repeats
   * these three and adds an alias width.
   */
  public static final Property<UserKeyPreferences, Integer> WINDOWS_SUBJECT_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "windowsSubjectWidth");
  public static final Property<UserKeyPreferences, Integer> WINDOWS_ISSUER_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "windowsIssuerWidth");
  public static final Property<UserKeyPreferences, Integer> WINDOWS_EXPIRATION_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "windowsExpirationWidth");

  public static final Property<UserKeyPreferences, Integer> PKCS11_SUBJECT_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "pkcs11SubjectWidth");
  public static final Property<UserKeyPreferences, Integer> PKCS11_ISSUER_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "pkcs11IssuerWidth");
  public static final Property<UserKeyPreferences, Integer> PKCS11_EXPIRATION_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "pkcs11ExpirationWidth");
  public static final Property<UserKeyPreferences, Integer> PKCS11_ALIAS_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "pkcs11AliasWidth");

  public static final Property<UserKeyPreferences, Integer> PICK_NAME_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "pickNameWidth");
  public static final Property<UserKeyPreferences, Integer> PICK_TYPE_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "pickTypeWidth");
  public static final Property<UserKeyPreferences, Integer> PICK_SOURCE_WIDTH = Property.get(UserKeyPreferences.class, Integer.class, "pickSourceWidth");

  /**
   * Dialog sizes are object-valued, so their setters compare through the inherited equals helper
   * instead of with !=.
   */
  public static final Property<UserKeyPreferences, Dimension> KEY_DIALOG_SIZE = Property.get(UserKeyPreferences.class, Dimension.class, "keyDialogSize");
  public static final Property<UserKeyPreferences, Dimension> GENERATE_DIALOG_SIZE = Property.get(UserKeyPreferences.class, Dimension.class, "generateDialogSize");
  public static final Property<UserKeyPreferences, Dimension> IMPORT_DIALOG_SIZE = Property.get(UserKeyPreferences.class, Dimension.class, "importDialogSize");
  public static final Property<UserKeyPreferences, Dimension> EXPORT_DIALOG_SIZE = Property.get(UserKeyPreferences.class, Dimension.class, "exportDialogSize");
  public static final Property<UserKeyPreferences, Dimension> VIEW_CERT_DIALOG_SIZE = Property.get(UserKeyPreferences.class, Dimension.class, "viewCertDialogSize");
  public static final Property<UserKeyPreferences, Dimension> PICK_USER_KEY_DIALOG_SIZE = Property.get(UserKeyPreferences.class, Dimension.class, "pickUserKeyDialogSize");

  public static final Property<UserKeyPreferences, Boolean> REMEMBER_SELECTION = Property.get(UserKeyPreferences.class, Boolean.class, "rememberSelection");

  public static final Property<UserKeyPreferences, String> KEY_DIRECTORY = Property.get(UserKeyPreferences.class, String.class, "keyDirectory");

  /**
   * Defaults for the first group: every width starts at 50.
   */
  private int nameWidth = 50;
  private int typeWidth = 50;
  private int lengthWidth = 50;
  private int fingerprintWidth = 50;

  /**
   * Unlike the other width groups, these four start at 0.
   */
  private int directoryNameWidth = 0;
  private int directoryTypeWidth = 0;
  private int directoryLengthWidth = 0;
  private int directoryFingerprintWidth = 0;

  private int windowsSubjectWidth = 50;
  private int windowsIssuerWidth = 50;
  private int windowsExpirationWidth = 50;

  private int pkcs11SubjectWidth = 50;
  private int pkcs11IssuerWidth = 50;
  private int pkcs11ExpirationWidth = 50;
  /**
   * The alias width is the only pkcs11 width that starts at 0; the other three start at 50.
   */
  private int pkcs11AliasWidth = 0;

  private int pickNameWidth = 50;
  private int pickTypeWidth = 50;
  private int pickSourceWidth = 50;

  /**
   * Every dialog size starts as its own 0 by 0 Dimension, one instance per field, so no two
   * properties share an object at construction.
   */
  private Dimension keyDialogSize = new Dimension(0, 0);
  private Dimension generateDialogSize = new Dimension(0, 0);
  private Dimension importDialogSize = new Dimension(0, 0);
  private Dimension exportDialogSize = new Dimension(0, 0);
  private Dimension viewCertDialogSize = new Dimension(0, 0);
  private Dimension pickUserKeyDialogSize = new Dimension(0, 0);

  /**
   * Starts true, so a new bean reports the flag as on before anything is loaded.
   */
  private boolean rememberSelection = true;

  /**
   * Computed by calling FileChooserUtil.getDefaultSaveFolder() once per new instance while the
   * field initializers run; a bean that already exists keeps the value it got then.
   */
  private String keyDirectory = FileChooserUtil.getDefaultSaveFolder();

  public final int getNameWidth() {
    return nameWidth;
  }

  /**
   * Pattern shared by every int and boolean setter here: compare with !=, keep the old value in
   * temp, overwrite, then fire with old and new. Example: with nameWidth at 50, setNameWidth(80)
   * fires 50 to 80, and a second setNameWidth(80) fails the check and fires nothing.
   */
  public final void setNameWidth(int nameWidth) {
    if (this.nameWidth != nameWidth) {
      // The old value has to be copied before the assignment; reading this.nameWidth afterwards
      // would give 80 for both old and new in the example above.
      int temp = this.nameWidth;
      this.nameWidth = nameWidth;
      firePropertyChange(NAME_WIDTH, temp, this.nameWidth);
    }
  }

  public final int getTypeWidth() {
    return typeWidth;
  }

  /**
   * No setter in this class checks a range: zero, negative or very large widths are stored and
   * announced as given.
   */
  public final void setTypeWidth(int typeWidth) {
    if (this.typeWidth != typeWidth) {
      int temp = this.typeWidth;
      this.typeWidth = typeWidth;
      firePropertyChange(TYPE_WIDTH, temp, this.typeWidth);
    }
  }

  public final int getLengthWidth() {
    return lengthWidth;
  }

  public final void setLengthWidth(int lengthWidth) {
    if (this.lengthWidth != lengthWidth) {
      int temp = this.lengthWidth;
      this.lengthWidth = lengthWidth;
      firePropertyChange(LENGTH_WIDTH, temp, this.lengthWidth);
    }
  }

  public final int getFingerprintWidth() {
    return fingerprintWidth;
  }

  public final void setFingerprintWidth(int fingerprintWidth) {
    if (this.fingerprintWidth != fingerprintWidth) {
      int temp = this.fingerprintWidth;
      this.fingerprintWidth = fingerprintWidth;
      firePropertyChange(FINGERPRINT_WIDTH, temp, this.fingerprintWidth);
    }
  }

  public final int getDirectoryNameWidth() {
    return directoryNameWidth;
  }

  /**
   * The 0 default does not change the guard, so setDirectoryNameWidth(0) on a new bean fires
   * nothing.
   */
  public final void setDirectoryNameWidth(int directoryNameWidth) {
    if (this.directoryNameWidth != directoryNameWidth) {
      int temp = this.directoryNameWidth;
      this.directoryNameWidth = directoryNameWidth;
      firePropertyChange(DIRECTORY_NAME_WIDTH, temp, this.directoryNameWidth);
    }
  }

  public final int getDirectoryTypeWidth() {
    return directoryTypeWidth;
  }

  public final void setDirectoryTypeWidth(int directoryTypeWidth) {
    if (this.directoryTypeWidth != directoryTypeWidth) {
      int temp = this.directoryTypeWidth;
      this.directoryTypeWidth = directoryTypeWidth;
      firePropertyChange(DIRECTORY_TYPE_WIDTH, temp, this.directoryTypeWidth);
    }
  }

  public final int getDirectoryLengthWidth() {
    return directoryLengthWidth;
  }

  public final void setDirectoryLengthWidth(int directoryLengthWidth) {
    if (this.directoryLengthWidth != directoryLengthWidth) {
      int temp = this.directoryLengthWidth;
      this.directoryLengthWidth = directoryLengthWidth;
      firePropertyChange(DIRECTORY_LENGTH_WIDTH, temp, this.directoryLengthWidth);
    }
  }

  public final int getDirectoryFingerprintWidth() {
    return directoryFingerprintWidth;
  }

  public final void setDirectoryFingerprintWidth(int directoryFingerprintWidth) {
    if (this.directoryFingerprintWidth != directoryFingerprintWidth) {
      int temp = this.directoryFingerprintWidth;
      this.directoryFingerprintWidth = directoryFingerprintWidth;
      firePropertyChange(DIRECTORY_FINGERPRINT_WIDTH, temp, this.directoryFingerprintWidth);
    }
  }

  public final int getWindowsSubjectWidth() {
    return windowsSubjectWidth;
  }

  public final void setWindowsSubjectWidth(int windowsSubjectWidth) {
    if (this.windowsSubjectWidth != windowsSubjectWidth) {
      int temp = this.windowsSubjectWidth;
      this.windowsSubjectWidth = windowsSubjectWidth;
      firePropertyChange(WINDOWS_SUBJECT_WIDTH, temp, this.windowsSubjectWidth);
    }
  }

  public final int getWindowsIssuerWidth() {
    return windowsIssuerWidth;
  }

  public final void setWindowsIssuerWidth(int windowsIssuerWidth) {
    if (this.windowsIssuerWidth != windowsIssuerWidth) {
      int temp = this.windowsIssuerWidth;
      this.windowsIssuerWidth = windowsIssuerWidth;
      firePropertyChange(WINDOWS_ISSUER_WIDTH, temp, this.windowsIssuerWidth);
    }
  }

  public final int getWindowsExpirationWidth() {
    return windowsExpirationWidth;
  }

  public final void setWindowsExpirationWidth(int windowsExpirationWidth) {
    if (this.windowsExpirationWidth != windowsExpirationWidth) {
      int temp = this.windowsExpirationWidth;
      this.windowsExpirationWidth = windowsExpirationWidth;
      firePropertyChange(WINDOWS_EXPIRATION_WIDTH, temp, this.windowsExpirationWidth);
    }
  }

  public final int getPkcs11SubjectWidth() {
    return pkcs11SubjectWidth;
  }

  public final void setPkcs11SubjectWidth(int pkcs11SubjectWidth) {
    if (this.pkcs11SubjectWidth != pkcs11SubjectWidth) {
      int temp = this.pkcs11SubjectWidth;
      this.pkcs11SubjectWidth = pkcs11SubjectWidth;
      firePropertyChange(PKCS11_SUBJECT_WIDTH, temp, this.pkcs11SubjectWidth);
    }
  }

  public final int getPkcs11IssuerWidth() {
    return pkcs11IssuerWidth;
  }

  public final void setPkcs11IssuerWidth(int pkcs11IssuerWidth) {
    if (this.pkcs11IssuerWidth != pkcs11IssuerWidth) {
      int temp = this.pkcs11IssuerWidth;
      this.pkcs11IssuerWidth = pkcs11IssuerWidth;
      firePropertyChange(PKCS11_ISSUER_WIDTH, temp, this.pkcs11IssuerWidth);
    }
  }

  public final int getPkcs11ExpirationWidth() {
    return pkcs11ExpirationWidth;
  }

  public final void setPkcs11ExpirationWidth(int pkcs11ExpirationWidth) {
    if (this.pkcs11ExpirationWidth != pkcs11ExpirationWidth) {
      int temp = this.pkcs11ExpirationWidth;
      this.pkcs11ExpirationWidth = pkcs11ExpirationWidth;
      firePropertyChange(PKCS11_EXPIRATION_WIDTH, temp, this.pkcs11ExpirationWidth);
    }
  }

  public final int getPkcs11AliasWidth() {
    return pkcs11AliasWidth;
  }

  public final void setPkcs11AliasWidth(int pkcs11AliasWidth) {
    if (this.pkcs11AliasWidth != pkcs11AliasWidth) {
      int temp = this.pkcs11AliasWidth;
      this.pkcs11AliasWidth = pkcs11AliasWidth;
      firePropertyChange(PKCS11_ALIAS_WIDTH, temp, this.pkcs11AliasWidth);
    }
  }

  public final int getPickNameWidth() {
    return pickNameWidth;
  }

  public final void setPickNameWidth(int pickNameWidth) {
    if (this.pickNameWidth != pickNameWidth) {
      int temp = this.pickNameWidth;
      this.pickNameWidth = pickNameWidth;
      firePropertyChange(PICK_NAME_WIDTH, temp, this.pickNameWidth);
    }
  }

  public final int getPickTypeWidth() {
    return pickTypeWidth;
  }

  public final void setPickTypeWidth(int pickTypeWidth) {
    if (this.pickTypeWidth != pickTypeWidth) {
      int temp = this.pickTypeWidth;
      this.pickTypeWidth = pickTypeWidth;
      firePropertyChange(PICK_TYPE_WIDTH, temp, this.pickTypeWidth);
    }
  }

  public final int getPickSourceWidth() {
    return pickSourceWidth;
  }

  public final void setPickSourceWidth(int pickSourceWidth) {
    if (this.pickSourceWidth != pickSourceWidth) {
      int temp = this.pickSourceWidth;
      this.pickSourceWidth = pickSourceWidth;
      firePropertyChange(PICK_SOURCE_WIDTH, temp, this.pickSourceWidth);
    }
  }

  /**
   * Returns the stored Dimension itself; since Dimension is mutable, resizing that object in place
   * changes this bean's value without passing through the setter, so no change event fires.
   */
  public final Dimension getKeyDialogSize() {
    return keyDialogSize;
  }

  /**
   * Object-valued setters decide whether anything changed through the inherited two-argument
   * equals helper, then store the argument reference itself rather than a copy.
   */
  public final void setKeyDialogSize(Dimension keyDialogSize) {
    if (!equals(this.keyDialogSize, keyDialogSize)) {
      Dimension temp = this.keyDialogSize;
      this.keyDialogSize = keyDialogSize;
      firePropertyChange(KEY_DIALOG_SIZE, temp, this.keyDialogSize);
    }
  }

  public final Dimension getExportDialogSize() {
    return exportDialogSize;
  }

  public final void setExportDialogSize(Dimension exportDialogSize) {
    if (!equals(this.exportDialogSize, exportDialogSize)) {
      Dimension temp = this.exportDialogSize;
      this.exportDialogSize = exportDialogSize;
      firePropertyChange(EXPORT_DIALOG_SIZE, temp, this.exportDialogSize);
    }
  }

  public final Dimension getGenerateDialogSize() {
    return generateDialogSize;
  }

  public final void setGenerateDialogSize(Dimension generateDialogSize) {
    if (!equals(this.generateDialogSize, generateDialogSize)) {
      Dimension temp = this.generateDialogSize;
      this.generateDialogSize = generateDialogSize;
      firePropertyChange(GENERATE_DIALOG_SIZE, temp, this.generateDialogSize);
    }
  }

  public final Dimension getImportDialogSize() {
    return importDialogSize;
  }

  public final void setImportDialogSize(Dimension importDialogSize) {
    if (!equals(this.importDialogSize, importDialogSize)) {
      Dimension temp = this.importDialogSize;
      this.importDialogSize = importDialogSize;
      firePropertyChange(IMPORT_DIALOG_SIZE, temp, this.importDialogSize);
    }
  }

  public final Dimension getViewCertDialogSize() {
    return viewCertDialogSize;
  }

  public final void setViewCertDialogSize(Dimension viewCertDialogSize) {
    if (!equals(this.viewCertDialogSize, viewCertDialogSize)) {
      Dimension temp = this.viewCertDialogSize;
      this.viewCertDialogSize = viewCertDialogSize;
      firePropertyChange(VIEW_CERT_DIALOG_SIZE, temp, this.viewCertDialogSize);
    }
  }

  public final Dimension getPickUserKeyDialogSize() {
    return pickUserKeyDialogSize;
  }

  /**
   * The Dimension passed in becomes the stored value, so a caller that later mutates that same
   * object changes this property without an event.
   */
  public final void setPickUserKeyDialogSize(Dimension pickUserKeyDialogSize) {
    if (!equals(this.pickUserKeyDialogSize, pickUserKeyDialogSize)) {
      Dimension temp = this.pickUserKeyDialogSize;
      this.pickUserKeyDialogSize = pickUserKeyDialogSize;
      firePropertyChange(PICK_USER_KEY_DIALOG_SIZE, temp, this.pickUserKeyDialogSize);
    }
  }

  public final boolean isRememberSelection() {
    return rememberSelection;
  }

  /**
   * Same guard as the int setters: flipping true to false fires true to false, and setting false
   * again fires nothing.
   */
  public final void setRememberSelection(boolean rememberSelection) {
    if (this.rememberSelection != rememberSelection) {
      boolean temp = this.rememberSelection;
      this.rememberSelection = rememberSelection;
      firePropertyChange(REMEMBER_SELECTION, temp, this.rememberSelection);
    }
  }

  public final String getKeyDirectory() {
    return keyDirectory;
  }

  /**
   * The directory string is stored exactly as given, with no check that the path exists or is a
   * folder.
   */
  public final void setKeyDirectory(String keyDirectory) {
    if (!equals(this.keyDirectory, keyDirectory)) {
      String temp = this.keyDirectory;
      this.keyDirectory = keyDirectory;
      firePropertyChange(KEY_DIRECTORY, temp, this.keyDirectory);
    }
  }

  @Override
  public void load(Preferences node) {
    PreferencesSupport ps = new PreferencesSupport(node);
    ps.readAllProperties(this);
  }

  @Override
  public void save(Preferences node) {
    PreferencesSupport ps = new PreferencesSupport(node);
    ps.writeAllProperties(this);
  }
}
