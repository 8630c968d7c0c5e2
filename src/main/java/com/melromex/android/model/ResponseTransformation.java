/*
 * Does nothing when run and always returns null as its result.
 */
package com.melromex.android.model;

public class ResponseTransformation implements ResultTransformation {

    @Override
    public void run() {
    }

    @Override
    public Object getResult() {
        return null;
    }
}
