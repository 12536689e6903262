// Stand-in for Google Play services (common): its host program can't run here.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
