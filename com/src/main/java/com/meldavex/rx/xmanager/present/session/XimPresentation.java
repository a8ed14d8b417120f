/*
 * Builds three check boxes bound to XimSettings. The launch check box gates the other two: they
 * are enabled only while the outer enabled flag is true and launch is checked, because the launch
 * check box is itself used as a boolean expression.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.server.XimSettings;

public class XimPresentation {
    private final CheckComponent launchXimCheckBox;
    private final CheckComponent overrideXimChoiceCheckBox;
    private final CheckComponent removeSpotLocationCheckBox;

    public XimPresentation(final Bean<XimSettings> xim, final Value<Boolean> enabled) {
        launchXimCheckBox = CheckComponent.create(xim.getMutableProperty(XimSettings.LAUNCH_XIM), enabled);
        // Unchecking launch disables both dependent boxes but leaves their stored values
        // unchanged.
        overrideXimChoiceCheckBox = CheckComponent.create(xim.getMutableProperty(XimSettings.OVERRIDE_XIM_CHOICE),
                Expression.and(enabled, launchXimCheckBox));
        removeSpotLocationCheckBox = CheckComponent.create(xim.getMutableProperty(XimSettings.REMOVE_SPOT_LOCATION),
                Expression.and(enabled, launchXimCheckBox));
    }

    public CheckComponent getLaunchXimCheckBox() {
        return launchXimCheckBox;
    }

    public CheckComponent getOverrideXimChoiceCheckBox() {
        return overrideXimChoiceCheckBox;
    }

    public CheckComponent getRemoveSpotLocationCheckBox() {
        return removeSpotLocationCheckBox;
    }
}
