/*
 * A Runnable task whose outcome is read afterwards through getResult.
 */
package com.melromex.android.model;

public interface ResultTransformation extends Runnable {
    Object getResult();
}
