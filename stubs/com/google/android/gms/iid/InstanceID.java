// Stand-in for Google Play services, which no registry here serves: only what PushManager calls.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	public static InstanceID getInstance(Context context) {
		return new InstanceID();
	}

	/** Hands out a new registration token for the sender and scope. */
	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		return scope + ":" + authorizedEntity + ":" + UUID.randomUUID();
	}
}
