/*
 * Application class that, on each process start, runs the base multidex setup and then initialises
 * the OneSignal SDK with its default settings before any activity starts.
 */
package com.zalrivo.youtube.mp3.music.player;

import android.support.multidex.MultiDexApplication;

import com.onesignal.OneSignal;

import unnamed.AppComponent;

public class VideoApplication extends MultiDexApplication implements AppComponent
{
    protected static final String TAG = VideoApplication.class.getSimpleName();

    @Override
    public void onCreate()
    {
        super.onCreate();
        OneSignal.startInit(this).init(); // One signal for push notification
    }
}
