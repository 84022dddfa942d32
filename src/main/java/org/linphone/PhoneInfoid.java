/*
 * Constructing it looks up the telephony service and, when present, logs the device identifier and
 * line number; it keeps no state.
 */
package org.linphone;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.linphone.mediastream.Log;

public class PhoneInfoid {
	public PhoneInfoid(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			Log.e("本机设备号" + tm.getDeviceId(), " 本机号" + tm.getLine1Number());
		}
	}
}
