/*
 * A bound service that drives a repeating location request on the main looper. registerCallback
 * stores a single callback, and startRequest schedules requestTask one interval later. Each run
 * asks the callback for a fix and then reposts itself, so the cycle keeps going until stopRequest
 * or onDestroy removes the task.
 */
package com.elnorex.phonelocation.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.elnorex.phonelocation.ILocationService;
import com.elnorex.phonelocation.ILocationServiceCallback;

/**
 * Keeps locations coming while the home screen is stopped: between startRequest and stopRequest it asks the
 * registered callback for a fix once a minute (the upload limit of the home screen).
 */
public class LocationService extends Service {

    private static final long INTERVAL = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ILocationServiceCallback callback;

    private final Runnable requestTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                try {
                    callback.requestLocation();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // The task reposts even when no callback is set or the remote call failed, so the
            // cycle ends only when the task is removed.
            handler.postDelayed(this, INTERVAL);
        }
    };

    private final ILocationService.Stub binder = new ILocationService.Stub() {
        @Override
        public void registerCallback(ILocationServiceCallback cb) {
            callback = cb;
        }

        @Override
        public void startRequest() {
            // Removing the task first stops repeated startRequest calls from running two chains at
            // once; the first request comes one full interval later, not at once.
            handler.removeCallbacks(requestTask);
            handler.postDelayed(requestTask, INTERVAL);
        }

        @Override
        public void stopRequest() {
            handler.removeCallbacks(requestTask);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(requestTask);
        super.onDestroy();
    }
}
