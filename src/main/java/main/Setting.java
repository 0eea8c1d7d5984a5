/*
 * Lets the user change the login password: showSetting builds a form with the old and new password
 * fields in that order and routes its commands to the PasswordManager listener, and
 * changeLoginPassword reads the fields back by position and rewrites record 2.
 */
package main;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import utils.Constants;
import utils.StoreManager;

public class Setting {
	private Form settingForm;
	private TextField textField;

	/**
	 * 修改登录用户密码
	 */
	protected int changeLoginPassword(PasswordManager passwordManager) {
		// Returns 2 for an empty new password before the store is opened, 1 when the old password
		// differs from the stored one, and 0 after the update.
		String newPassword = ((TextField) this.settingForm.get(1)).getString();
		if (newPassword.equals("")) {
			return 2;
		}

		String oldPassword = ((TextField) this.settingForm.get(0)).getString();
		StoreManager storeManager = new StoreManager(passwordManager);
		String password = storeManager.getRecord(Constants.RecordId_LoginPassword);
		if (!oldPassword.equals(password)) {
			storeManager.destroy();

			return 1;
		}

		storeManager.updateRecord(Constants.RecordId_LoginPassword, newPassword);
		storeManager.destroy();

		return 0;
	}
	protected void showSetting(PasswordManager passwordManager) {
		this.settingForm = new Form(Constants.SoftName);

		this.textField = new TextField("Old Password:", "", 50, TextField.ANY);
		this.settingForm.append(this.textField);

		// The field reference is reused, so it ends up pointing at the new-password field;
		// changeLoginPassword relies on form indices 0 and 1 instead.
		this.textField = new TextField("New Password:", "", 50, TextField.ANY);
		this.settingForm.append(this.textField);

		this.settingForm.addCommand(passwordManager.changePwdBtn);
		this.settingForm.addCommand(passwordManager.backBtn);

		this.settingForm.setCommandListener(passwordManager);

		passwordManager.getDisplay().setCurrent(this.settingForm);
	}

	protected void destroy() {
		if (this.settingForm != null) {
			this.settingForm.deleteAll();
		}
	}

}
