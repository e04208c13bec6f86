/*
 * Keeps one shared Timer that, once Scheduler_10sView is called, invokes InHouseAdsPlugin's
 * OnVideoads_10sview a single time after ten seconds unless Stop_10sView cancels it first.
 */
package com.welvolia.inhouseads2;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TimerScheduler {

    public static TimerScheduler timerScheduler;
    public static TimerScheduler GetTimerScheduler()
    {
        if(timerScheduler == null)
        {
            timerScheduler = new TimerScheduler();
        }
        return timerScheduler;
    }

    private static Timer timer;

    public void Scheduler_10sView()
    {
        Log.e("Cpro","event_name start 10s view");
        // Cancels any earlier pending run so only the newest ten-second count is active.
        if(timer != null)
            timer.cancel();
        timer = new Timer();
        TimerTask task10sView = new TimerTask () {
            @Override
            public void run () {
                InHouseAdsPlugin.getInstance().OnVideoads_10sview();
            }
        };
        timer.schedule(task10sView, 10 * 1000);
    }

    public void Stop_10sView()
    {
        Log.e("Cpro","event_name stop 10s view");
        if(timer == null)
            return;

        // A cancelled Timer cannot schedule again; Scheduler_10sView creates a fresh one.
        timer.cancel();
        timer.purge();
    }
}
