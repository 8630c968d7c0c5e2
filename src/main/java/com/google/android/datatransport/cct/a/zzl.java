/*
 * Immutable value holding one wait time in milliseconds, exposed through zza() and used alone for
 * equality, hashing and the "LogResponse" text form.
 */
package com.google.android.datatransport.cct.a;

final class zzl extends zzs {

  private final long nextRequestWaitMillis;

  zzl(long nextRequestWaitMillis) {
    this.nextRequestWaitMillis = nextRequestWaitMillis;
  }

  @Override
  public long zza() {
    return nextRequestWaitMillis;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any zzs can be equal to this object, not only a zzl, because only the value from zza() is
    // compared.
    if (o instanceof zzs) {
      zzs that = (zzs) o;
      return this.nextRequestWaitMillis == that.zza();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The high 32 bits are folded into the low ones before the XOR with 1000003, so both halves of
    // the long affect the int result.
    long h = 1000003;
    h ^= (nextRequestWaitMillis >>> 32) ^ nextRequestWaitMillis;
    return (int) h;
  }

  @Override
  public String toString() {
    return "LogResponse{"
        + "nextRequestWaitMillis=" + nextRequestWaitMillis
        + "}";
  }

}
