/*
 * Background startup work for the application object, chosen by the mode fixed at construction.
 * Mode 0 refreshes the status at once with false, and any other mode waits one second and then
 * runs the iniAplicacao action. Exceptions are logged, not rethrown.
 */
package br.com.midemex;

import android.util.Log;

public final class StartupThread extends Thread {
  public final int mode;
  public final MideMex mideMex;

  public StartupThread(MideMex midemex, int mode) {
    this.mode = mode;
    this.mideMex = midemex;
  }

  @Override
  public final void run() {
    MideMex midemex = this.mideMex;
    switch (mode) {
      case 0:
        try
        {
          Thread.sleep(0L);
          Boolean flag = Boolean.FALSE;
          int i_1 = MideMex.defaultMode;
          midemex.refreshStatus(flag);
        }
        catch (Exception exception)
        {
          Log.e("MideMex", exception.getMessage());
        }
        return;
      default:
        try
        {
          Thread.sleep(1000L);
          midemex.runAction("iniAplicacao");
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
        }
        return;
    }
  }
}
