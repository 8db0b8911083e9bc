/*
 * Derives a name-based UUID from the telephony device id and caches it in a static field. A null
 * context returns null, and a null device id leaves the cache empty, so later calls try again.
 */
package com.pridelio.agentchat.tools;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceIdUtils {
	private static UUID deviceUuid = null;

	public static UUID getDeviceUuid(Context context) {
		if (null == context) {
			return null;
		} else if (null == deviceUuid) {
			String deviceId = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();

			if (null != deviceId) {
				deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes());
			}
			return deviceUuid;
		} else {
			return deviceUuid;
		}
	}

}
