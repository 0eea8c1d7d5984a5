/*
 * Shows a warning Alert whose title and text come from the caller, stores it in
 * passwordManager.infoAlert and makes it the current screen. The first overload closes it after
 * 1000 ms, and the second takes the timeout, such as Alert.FOREVER to wait until the user
 * dismisses it.
 */
package utils;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import main.PasswordManager;

public class Messages {

	/**
	 * 显示提示信息
	 */
	public static void showInfoAlert(PasswordManager passwordManager, String title, String message) {
		passwordManager.infoAlert = new Alert(title, message, null, AlertType.WARNING);
		passwordManager.infoAlert.setTimeout(1000);

		passwordManager.getDisplay().setCurrent(passwordManager.infoAlert);
	}

	/**
	 * 可以设置停留时间长短的提示信息
	 */
	public static void showInfoAlert(PasswordManager passwordManager, String title, String message, int timeout) {
		passwordManager.infoAlert = new Alert(title, message, null, AlertType.WARNING);
		passwordManager.infoAlert.setTimeout(timeout);

		passwordManager.getDisplay().setCurrent(passwordManager.infoAlert);
	}
}
