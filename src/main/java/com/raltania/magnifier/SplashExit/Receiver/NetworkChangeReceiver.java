/*
 * Passes each received broadcast to the screen that created the receiver by calling that screen's
 * setNetworkdetail; the intent's contents are never read.
 */
package com.raltania.magnifier.SplashExit.Receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.raltania.magnifier.SplashExit.activities.ExitActivity;
import com.raltania.magnifier.SplashExit.activities.FirstSplashActivity;
import com.raltania.magnifier.SplashExit.activities.SecondSplashActivity;

public class  NetworkChangeReceiver extends WakefulBroadcastReceiver {
    /**
     * Stays null when the no-argument constructor is used, so onReceive then matches no branch and
     * does nothing.
     */
    Context activity;
    public NetworkChangeReceiver(Context ctx) {
        activity=ctx;
    }
    public NetworkChangeReceiver() {
        //constructor without argument requires for system
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceive(final Context context, final Intent intent) {
      // The target is picked only by the stored context's runtime type; any other context type is
      // ignored.
      if(activity instanceof FirstSplashActivity){
          ((FirstSplashActivity)activity).setNetworkdetail();
      }else if(activity instanceof SecondSplashActivity){
          ((SecondSplashActivity)activity).setNetworkdetail();
      }else if(activity instanceof ExitActivity){
          ((ExitActivity)activity).setNetworkdetail();
      }

    }


}
