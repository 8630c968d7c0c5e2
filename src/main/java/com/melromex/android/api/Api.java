/*
 * Builds one Retrofit client for NumApi.BASE_URL the first time it is asked for, then returns that
 * same NumApi to every later caller. Retrofit tries converter factories in the order they were
 * added, so the scalars factory must come before Gson.
 */
package com.melromex.android.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holds the one NumApi. Raw Call<String> bodies go through the scalars converter, everything else
 * through Gson; enqueue() callbacks run on the main thread.
 */
public class Api {

    private static NumApi instance;

    /**
     * Synchronized so two threads making the first call cannot each build a client.
     */
    public static synchronized NumApi getInstance() {
        if (instance == null) {
            final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            instance = new Retrofit.Builder()
                    .baseUrl(NumApi.BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable runnable) {
                            // Each callback is posted to the main looper's queue instead of
                            // running on the network thread.
                            mainThreadHandler.post(runnable);
                        }
                    })
                    .build()
                    .create(NumApi.class);
        }
        return instance;
    }
}
