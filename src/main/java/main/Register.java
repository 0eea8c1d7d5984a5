/*
 * Handles registration with a service code: show builds a form whose commands go to the
 * PasswordManager listener, and register checks the typed code and, when it passes, writes it into
 * record 1 of the store. validateCode accepts only ten-digit strings that satisfy three digit
 * relations, and isFirst reports whether the store still lacks its three fixed records. show must
 * run before register, since register reads the text field that show creates.
 */
package main;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import utils.Constants;
import utils.Messages;
import utils.StoreManager;

public class Register {
	private Form regForm = null;
	private TextField textField;
	private StringItem stringItem;

	/**
	 * Digits one and ten are never checked; for example "0139300020" passes, since 1 + 1 = 2 is
	 * digit nine, 3 * 3 + 0 = 9, and 9 + 0 * 0 = 9.
	 */
	private boolean validateCode(String str) {
		if (str == null || str.length() != 10) {
			return false;
		}

		/** 验证中间数字 **/
		int i_2 = Integer.parseInt(str.substring(1, 2)); // 第2个数字
		int i_9 = Integer.parseInt(str.substring(8, 9)); // 第9个数字
		if (i_2 + 1 != i_9) {
			return false;
		}

		/** 第一组验证 **/
		int i_3 = Integer.parseInt(str.substring(2, 3)); // 第3个数字
		int i_5 = Integer.parseInt(str.substring(4, 5)); // 第5个数字
		int i_7 = Integer.parseInt(str.substring(6, 7)); // 第7个数字
		if ((i_3 * i_5 + i_7) % 10 != 9) {
			return false;
		}

		/** 第二组验证 **/
		int i_4 = Integer.parseInt(str.substring(3, 4)); // 第4个数字
		int i_6 = Integer.parseInt(str.substring(5, 6)); // 第6个数字
		int i_8 = Integer.parseInt(str.substring(7, 8)); // 第8个数字

		if ( (i_4 + i_6 * i_8) % 10 != 9) {

			return false;
		}

		return true;
	}

	protected Form getRegForm() {
		return regForm;
	}

	protected void show(PasswordManager passwordManager) {
		this.textField = new TextField(Constants.RegCode_Label, "", 50, TextField.NUMERIC);
		this.stringItem = new StringItem(null, Constants.RegCode_Info);

		this.regForm = new Form(Constants.SoftName + " -> " + Constants.Reg_Btn);
		this.regForm.append(this.textField);
		this.regForm.append(this.stringItem);

		this.regForm.addCommand(passwordManager.exitBtn);
		this.regForm.addCommand(passwordManager.okBtn);

		this.regForm.setCommandListener(passwordManager);

		passwordManager.getDisplay().setCurrent(this.regForm);
	}

	/**
	 * 注册用户
	 */
	protected boolean register(PasswordManager passwordManager) {
		String code = this.textField.getString();
		if (this.validateCode(code)) {
			StoreManager storeManager = new StoreManager(passwordManager);
			// Record 1 is the trial-or-service-code slot, so a valid code overwrites whatever that
			// slot held before.
			storeManager.updateRecord(Constants.RecordId_TrialOrServiceCode, code);
			storeManager.destroy();
			return true;
		} else {
			Messages.showInfoAlert(passwordManager, Constants.SoftName, Constants.RegCode_Error, Alert.FOREVER);
			return false;
		}
	}

	protected void destroy() {
		if (this.regForm != null) {
			this.regForm.deleteAll();
		}
	}

	protected boolean isFirst(PasswordManager passwordManager) {
		StoreManager storeManager = new StoreManager(passwordManager);
		int total = storeManager.getRecordTotal();
		storeManager.destroy();

		// Records 1 to 3 are fixed settings, so fewer than three means the store was never fully
		// set up; a total of -1 from a store that is not open also counts as first.
		if (total < 3) {
			return true;
		}

		return false;
	}
}
