/*
 * Application-wide preferences bean that extends BasicPreferences and adds three nested preference
 * objects for definition export, definition import and tracing. The constructor hands the
 * superclass manager navigation-pane preferences and a Rectangle at x 100, y 100 with zero width
 * and height. The nested objects are created with each instance and held in final fields, so
 * callers can read them but never replace them; each has a Property constant naming it.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.Property;

import java.awt.Rectangle;

public class XManagerPreferences extends BasicPreferences {

  public static final Property<XManagerPreferences, DefinitionExportPreferences> EXPORT_PREFERENCES = Property.get(XManagerPreferences.class, DefinitionExportPreferences.class, "exportPreferences");
  public static final Property<XManagerPreferences, DefinitionImportPreferences> IMPORT_PREFERENCES = Property.get(XManagerPreferences.class, DefinitionImportPreferences.class, "importPreferences");
  public static final Property<XManagerPreferences, TracingPreferences> TRACING_PREFERENCES = Property.get(XManagerPreferences.class, TracingPreferences.class, "tracingPreferences");

  private final DefinitionExportPreferences exportPreferences = new DefinitionExportPreferences();
  private final DefinitionImportPreferences importPreferences = new DefinitionImportPreferences();
  private final TracingPreferences tracingPreferences = new TracingPreferences();

  public XManagerPreferences() {
    super(NavPanePreferences.createManagerNavPanePreferences(), new Rectangle(100, 100, 0, 0));
  }

  public final DefinitionExportPreferences getExportPreferences() {
    return exportPreferences;
  }

  public final DefinitionImportPreferences getImportPreferences() {
    return importPreferences;
  }

  public final TracingPreferences getTracingPreferences() {
    return tracingPreferences;
  }
}
