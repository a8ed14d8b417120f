package com.meldavex.rx.xmanager.present.keys.view;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.ViewCertificateDialogPresentation;

import java.security.cert.X509Certificate;

/**
 * This class is responsible for launching a dialog that presents information from a selected x509 certificate.
 */
public class ViewCertificateDialogComponent extends AbstractDialogComponent<ViewCertificateDialogPresentation> {

    private final Value<X509Certificate> certificate;
    private final Bean<UserKeyPreferences> preferences;

    /**
     * Constructor.
     *
     * @param certificate handler for the selected certificate. Must not be null.
     * @param preferences handler for the user key preferences. Must not be null.
     * @param enabled handler for the boolean value that indicates whether this dialog is allowed to be launched.
     *                Must not be null.
     */
    public ViewCertificateDialogComponent(Value<X509Certificate> certificate,
                                          Bean<UserKeyPreferences> preferences,
                                          Value<Boolean> enabled) {
        // The dialog can be launched only while enabled is true and a certificate is selected.
        // Clearing the certificate selection alone is enough to block it.
        super(Expression.and(enabled, Expression.isNotNull(certificate)));

        this.certificate = certificate;
        this.preferences = preferences;
    }

    @Override
    protected ViewCertificateDialogPresentation createPresentation() {
        // The presentation gets the same certificate and preference handlers, not their current
        // values, plus the command that closes this dialog.
        return new ViewCertificateDialogPresentation(getCloseCommand(), certificate, preferences);
    }
}
