// Stand-in for the superclass of zzl in Google's data transport library, of which no served
// version has a zzs that zzl can extend: the one method that zzl overrides.
package com.google.android.datatransport.cct.a;

abstract class zzs {
    public abstract long zza();
}
