// Stand-in for Google Play services, which no registry here serves: only what PushManager calls.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

	public static final String INSTANCE_ID_SCOPE = "GCM";
}
