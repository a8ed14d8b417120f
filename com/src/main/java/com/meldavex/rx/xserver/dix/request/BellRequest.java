/*
 * Handles Bell by checking that the percentage lies in -100..100 and scaling the keyboard's
 * configured bell volume by it. It rings the bell through the keyboard feedback, passing whether
 * the server runs headless.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawBellRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.KbdFeedbackClass;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.KeybdCtrl;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

public final class BellRequest extends Request<RawBellRequest>
{
  private static final int ONEHUNDRED = 100;
  private static final int MIN_PERCENT = -ONEHUNDRED;
  private static final int MAX_PERCENT = ONEHUNDRED;

  public BellRequest(Client client, @NotNull RawBellRequest rbr)
  {
    super(client, rbr);
  }

  @Override
  public void runRequest() throws ErrorException
  {
    // Both bounds are inclusive, so -100 and 100 are accepted.
    if (raw.percent < MIN_PERCENT || raw.percent > MAX_PERCENT)
    {
      throw new ErrorException("Invalid volume percentage", ErrorCode.BadValue, raw.percent);
    }

    KbdFeedbackClass feedback = client.getXserver().getGlobals().getInputInfo().getKeyboard().getKbdFeed();
    int configuredVolume = ((KeybdCtrl) feedback.getCtrl()).getBell();
    int volume;
    if (raw.percent >= 0)
    {
      // Positive percentages move the volume toward 100: base 50 with 20 gives 50 - 10 + 20 = 60,
      // and 100 always gives 100.
      volume = configuredVolume - configuredVolume * raw.percent / ONEHUNDRED + raw.percent;
    }
    else
    {
      // Negative percentages scale down: base 50 with -20 gives 50 - 10 = 40, and -100 gives 0;
      // integer division truncates toward zero.
      volume = configuredVolume + configuredVolume * raw.percent / ONEHUNDRED;
    }
    feedback.bellProc(volume, client.getXserver().isHeadless());
  }
}
