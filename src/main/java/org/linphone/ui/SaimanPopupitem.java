/*
 * One shared instance holds a PopupWindow; closePopupitem dismisses it when showing and then
 * clears the field, so repeat calls do nothing.
 */
package org.linphone.ui;

import android.widget.PopupWindow;

public class SaimanPopupitem {
	private static final SaimanPopupitem saimanPopupitem = new SaimanPopupitem();
	private PopupWindow popupWindow;

	public static SaimanPopupitem getSaimanPopupitem() {
		return saimanPopupitem;
	}

	public void closePopupitem() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupWindow = null;
	}
}
