package com.melromex.android.model;

/**
 * A quote row of the adapter; AdapterItem keeps a field of this type and nothing fills it yet.
 */
public class Quote {
}
