// Stand-in for Google Play services (no served version runs here).
package com.google.android.gms.common.api;

public final class Api {
}
