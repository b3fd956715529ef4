/*
 * Packs one of three dialog callbacks into a Runnable, holding an untyped target and argument that
 * run() casts to the types the chosen kind needs.
 */
package com.gardera.daxin.ui_im.dialog;

import java.util.List;

public final class DialogActionRunnable
  implements Runnable
{
  /** Selects which dialog action {@link #run()} performs. */
  public final int kind;
  public final Object target;
  public final Object argument;

    public DialogActionRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

  @Override
  public void run() {
        switch (kind) {
            // Kinds 0 and 1 need a BrowserDialog.Builder.AndroidCaptchaInterface target and a
            // String argument, and a mismatched object throws ClassCastException when run.
            case 0:
                BrowserDialog.Builder.AndroidCaptchaInterface.dispatchSaveImage(
                        (BrowserDialog.Builder.AndroidCaptchaInterface) target, (String) argument);
                break;
            case 1:
                BrowserDialog.Builder.AndroidCaptchaInterface.dispatchOpenUrl(
                        (BrowserDialog.Builder.AndroidCaptchaInterface) target, (String) argument);
                break;
            // Every other kind treats target as the forward-dialog callback and argument as the
            // List it receives.
            default:
                ChatForwardDialog$Builder$4$1.deliverList((ChatForwardDialog$Builder$4$1) target, (List) argument);
                break;
        }
  }
}
