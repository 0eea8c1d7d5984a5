/*
 * Drives the login screens and the free-trial gate. startApp picks show or showSet through
 * isSetPassword. The form's text field is kept in a field so a later setLoginPassword or signin
 * call reads what the user typed, which means one of the show methods must run first. Each method
 * opens its own StoreManager and closes it before returning.
 */
package main;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import utils.Constants;
import utils.StoreManager;

//////////////////////////////////////////////////////////////////////////////////////
//登陆
//////////////////////////////////////////////////////////////////////////////////////
//存储Record说明
//1：试用次数或注册码
//2：登陆密码
//3：当前密码编号
//4--N：密码
//////////////////////////////////////////////////////////////////////////////////////
public class Login {
	private Form loginForm = null;
	private TextField textField;
	private StringItem stringItem;

	/**
	 * 是否设置了登陆密码
	 * 
	 * @param passwordManager
	 * @return
	 */
	protected boolean isSetPassword(PasswordManager passwordManager) {
		StoreManager storeManager = new StoreManager(passwordManager);
		String loginPassword = storeManager.getRecord(Constants.RecordId_LoginPassword);
		storeManager.destroy();
		// Null and empty both count as unset; initDB stores an empty string, so a fresh install
		// lands on the set-password screen.
		if (loginPassword == null || loginPassword.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 输入登陆密码界面
	 * 
	 * @param passwordManager
	 */
	protected void show(PasswordManager passwordManager) {
		textField = new TextField("Password: ", "", 50, TextField.ANY);
		stringItem = new StringItem(null, "Enter Password");
		loginForm = new Form("Password Manager");
		loginForm.append(textField);
		loginForm.append(stringItem);
		loginForm.addCommand(passwordManager.exitBtn);
		loginForm.addCommand(passwordManager.loginBtn);
		StoreManager storeManager = new StoreManager(passwordManager);
		String trialOrCode = storeManager.getRecord(1);
		// A single-character record is still a trial count; anything longer is taken as a
		// registration code, so the Register command is offered only while unregistered.
		if (trialOrCode == null || trialOrCode.length() == 1) {
			loginForm.addCommand(passwordManager.regBtn);
		}
		storeManager.destroy();
		loginForm.setCommandListener(passwordManager);
		// A pending infoAlert is shown first and the form appears when it is dismissed; it is not
		// cleared here.
		if (passwordManager.infoAlert == null) {
			passwordManager.getDisplay().setCurrent(loginForm);
		} else {
			passwordManager.getDisplay().setCurrent(passwordManager.infoAlert,
					loginForm);
		}
	}

	/**
	 * 设置登陆密码界面
	 * 
	 * @param passwordManager
	 */
	protected void showSet(PasswordManager passwordManager) {
		textField = new TextField("Password: ", "", 50, TextField.ANY);
		stringItem = new StringItem(null, "Setting Password");
		loginForm = new Form("Password Manager");
		loginForm.append(textField);
		loginForm.append(stringItem);
		loginForm.addCommand(passwordManager.exitBtn);
		loginForm.addCommand(passwordManager.setPwdBtn);
		loginForm.setCommandListener(passwordManager);
		if (passwordManager.infoAlert == null) {
			passwordManager.getDisplay().setCurrent(loginForm);
		} else {
			passwordManager.getDisplay().setCurrent(passwordManager.infoAlert,
					loginForm);
		}
	}

	/**
	 * 设置登陆密码
	 * 
	 * @param passwordManager
	 * @return 0：成功
	 * @return 1：失败
	 */
	protected int setLoginPassword(PasswordManager passwordManager) {
		String password = textField.getString();
		// Only the exact empty string is refused, and whitespace is stored as given; return 1
		// makes commandAction show a warning over this form.
		if (password.equals("")) {
			return 1;
		}
		StoreManager storeManager = new StoreManager(passwordManager);
		storeManager.updateRecord(Constants.RecordId_LoginPassword, password);
		storeManager.destroy();
		return 0;
	}

	/**
	 * 登陆
	 * 
	 * @param passwordManager
	 */
	protected void signin(PasswordManager passwordManager) {
		StoreManager storeManager = new StoreManager(passwordManager);
		String loginPassword = storeManager.getRecord(Constants.RecordId_LoginPassword);
		String trialOrCode = storeManager.getRecord(1);
		// 匹配密码
		if (loginPassword != null && loginPassword.equals(textField.getString())) {
			// 检测是否注册
			if (trialOrCode.length() == 1) {
				// Example: stored "3" becomes 2, is written back, and the alert says 2 left;
				// stored "0" gives -1, the record stays "0" and every later login ends in the
				// exhausted alert.
				int trialNum = Integer.parseInt(trialOrCode) - 1;
				if (trialNum >= 0) {
					storeManager.updateRecord(1, String.valueOf(trialNum));
					passwordManager.infoAlert = new Alert("Free Trial",
							"Before signing up, you can use 3 times for free. Now left "
									+ trialNum + " times.", null, AlertType.WARNING);
					passwordManager.infoAlert.setTimeout(Alert.FOREVER);
					// showPasswordList shows this alert ahead of the list and then clears
					// infoAlert.
					Password.showPasswordList(passwordManager);
				} else {
					passwordManager.infoAlert = new Alert(
							"Free Trial",
							"The free trial has exceeded.\n"
									+ "Please log in \"passkeeper.example\" to get Service Code.\n"
									+ "Thank you for your support!", null,
							AlertType.WARNING);
					passwordManager.infoAlert.setTimeout(Alert.FOREVER);
					passwordManager.getDisplay().setCurrent(
							passwordManager.infoAlert);
					// Cleared right after display so a later screen does not show this alert
					// again; when dismissed, the alert returns to the login form.
					passwordManager.infoAlert = null;
				}
			} else {
				// 已注册，进入密码列表
				Password.showPasswordList(passwordManager);
			}
		} else {
			passwordManager.infoAlert = new Alert("Warning",
					"Password not match", null, AlertType.WARNING);
			passwordManager.infoAlert.setTimeout(Alert.FOREVER);
			passwordManager.getDisplay().setCurrent(passwordManager.infoAlert);
			passwordManager.infoAlert = null;
		}
		storeManager.destroy();
	}
}
