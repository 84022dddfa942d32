// Stand-in for Linphone's logger org.linphone.mediastream.Log, which no registry serves:
// only the member these files call, writing to android.util.Log.
package org.linphone.mediastream;

public final class Log {
	public static void e(Object... objects) {
		StringBuilder sb = new StringBuilder();
		for (Object o : objects) {
			sb.append(o);
		}
		android.util.Log.e("Linphone", sb.toString());
	}
}
