/*
 * Stores, lists, shows, edits and deletes password entries, each kept as one record string of five
 * marked fields. showPasswordList builds the title list, and a selection reaches showPassword,
 * which saves the entry's record id into the current-id record so that showEdit, updatePassword
 * and deletePassword can find it later. createPassword and updatePassword read the five text
 * fields of pwdForm by position, so showAdd or showEdit must have built that form first. Titles
 * are kept unique because getPassword finds an entry by title alone.
 */
package main;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import utils.Constants;
import utils.StoreManager;

//////////////////////////////////////////////////////////////////////////////////////
//密码
//////////////////////////////////////////////////////////////////////////////////////
//存储Record说明
//4--N：密码
//////////////////////////////////////////////////////////////////////////////////////
public class Password {
	/**
	 * getPasswordContent writes the markers in this order, and every parser cuts a field between
	 * its marker and the next one; for example "Pwd_Title:MailPwd_UserName:u1..." gives the title
	 * "Mail", while Note runs to the end of the string.
	 */
	private static final String Pwd_Title = "Pwd_Title:";
	private static final String Pwd_UserName = "Pwd_UserName:";
	private static final String Pwd_Password = "Pwd_Password:";
	private static final String Pwd_URL = "Pwd_URL:";
	private static final String Pwd_Note = "Pwd_Note:";

	/**
	 * Form of the screen currently open; createPassword, updatePassword and getPasswordContent
	 * read its items 0 to 4.
	 */
	protected Form pwdForm = null;
	private TextField textField;
	private StringItem stringItem;

	/**
	 * 设置当前密码的RMS id
	 * 
	 * @param passwordManager
	 * @param record
	 */
	private void setCurRecordId(PasswordManager passwordManager, String record) {
		StoreManager storeManager = new StoreManager(passwordManager);
		// The id is looked up from the full record text, so the current-id record points at the
		// entry being shown.
		int recordId = storeManager.getRecordId(record);
		// 3：当前密码编号
		storeManager.updateRecord(Constants.RecordId_CurrentPasswordId, String.valueOf(recordId));
		storeManager.destroy();
	}

	/**
	 * 显示指定密码
	 * 
	 * @param passwordManager
	 * @param record
	 */
	protected void showPassword(PasswordManager passwordManager, String record) {
		// Runs before the form is built so that Edit and Delete act on this entry.
		setCurRecordId(passwordManager, record);
		pwdForm = new Form("Password Manager");
		// 标题
		stringItem = new StringItem("Title: ",
				record.substring(
						record.indexOf(Password.Pwd_Title)
								+ Password.Pwd_Title.length(),
						record.indexOf(Password.Pwd_UserName)));
		pwdForm.append(stringItem);
		// 用户名
		stringItem = new StringItem("Login Name: ",
				record.substring(
						record.indexOf(Password.Pwd_UserName)
								+ Password.Pwd_UserName.length(),
						record.indexOf(Password.Pwd_Password)));
		pwdForm.append(stringItem);
		// 密码
		stringItem = new StringItem("Password: ",
				record.substring(
						record.indexOf(Password.Pwd_Password)
								+ Password.Pwd_Password.length(),
						record.indexOf(Password.Pwd_URL)));
		pwdForm.append(stringItem);
		// URL
		stringItem = new StringItem("URL: ",
				record.substring(
						record.indexOf(Password.Pwd_URL)
								+ Password.Pwd_URL.length(),
						record.indexOf(Password.Pwd_Note)));
		pwdForm.append(stringItem);
		// 备注
		stringItem = new StringItem("Note: ",
				record.substring(
						record.indexOf(Password.Pwd_Note)
								+ Password.Pwd_Note.length(), record.length()));
		pwdForm.append(stringItem);
		pwdForm.addCommand(passwordManager.editBtn);
		pwdForm.addCommand(passwordManager.deleteBtn);
		pwdForm.addCommand(passwordManager.backBtn);
		pwdForm.setCommandListener(passwordManager);
		passwordManager.getDisplay().setCurrent(pwdForm);
	}

	/**
	 * 显示新增密码界面
	 * 
	 * @param passwordManager
	 */
	protected void showAdd(PasswordManager passwordManager) {
		// The item order Title, Login Name, Password, URL, Note must match the indexes
		// getPasswordContent reads; URL and Note allow 100 characters, the others 50.
		pwdForm = new Form("Password Manager");
		// 标题
		textField = new TextField("Title: ", "", 50, TextField.ANY);
		pwdForm.append(textField);
		// 用户名
		textField = new TextField("Login Name: ", "", 50, TextField.ANY);
		pwdForm.append(textField);
		// 密码
		textField = new TextField("Password: ", "", 50, TextField.ANY);
		pwdForm.append(textField);
		// URL
		textField = new TextField("URL: ", "", 100, TextField.ANY);
		pwdForm.append(textField);
		// 备注
		textField = new TextField("Note: ", "", 100, TextField.ANY);
		pwdForm.append(textField);
		pwdForm.addCommand(passwordManager.saveBtn);
		pwdForm.addCommand(passwordManager.backBtn);
		pwdForm.setCommandListener(passwordManager);
		passwordManager.getDisplay().setCurrent(pwdForm);
	}

	/**
	 * 显示编辑密码界面
	 * 
	 * @param passwordManager
	 */
	protected void showEdit(PasswordManager passwordManager) {
		String record;
		StoreManager storeManager = new StoreManager(passwordManager);
		String curRecordId = storeManager.getRecord(Constants.RecordId_CurrentPasswordId);
		// The current-id record holds the id that setCurRecordId stored when this entry was shown.
		record = storeManager.getRecord(Integer.parseInt(curRecordId));
		storeManager.destroy();

		pwdForm = new Form("Password Manager");
		// 标题
		textField = new TextField("Title: ", record.substring(
				record.indexOf(Password.Pwd_Title)
						+ Password.Pwd_Title.length(),
				record.indexOf(Password.Pwd_UserName)), 50, TextField.ANY);
		pwdForm.append(textField);
		// 用户名
		textField = new TextField("Login Name: ", record.substring(
				record.indexOf(Password.Pwd_UserName)
						+ Password.Pwd_UserName.length(),
				record.indexOf(Password.Pwd_Password)), 50, TextField.ANY);
		pwdForm.append(textField);
		// 密码
		textField = new TextField("Password: ", record.substring(
				record.indexOf(Password.Pwd_Password)
						+ Password.Pwd_Password.length(),
				record.indexOf(Password.Pwd_URL)), 50, TextField.ANY);
		pwdForm.append(textField);
		// URL
		textField = new TextField("URL: ", record.substring(
				record.indexOf(Password.Pwd_URL) + Password.Pwd_URL.length(),
				record.indexOf(Password.Pwd_Note)), 100, TextField.ANY);
		pwdForm.append(textField);
		// 备注
		textField = new TextField("Note: ", record.substring(
				record.indexOf(Password.Pwd_Note) + Password.Pwd_Note.length(),
				record.length()), 100, TextField.ANY);
		pwdForm.append(textField);
		pwdForm.addCommand(passwordManager.updateBtn);
		pwdForm.addCommand(passwordManager.backBtn);
		pwdForm.setCommandListener(passwordManager);
		passwordManager.getDisplay().setCurrent(pwdForm);
	}

	/**
	 * 新增密码
	 * 
	 * @param passwordManager
	 * @return 0：成功
	 * @return 1：失败，标题为空
	 * @return 2：失败，标题重复
	 * @return 3：失败，新增失败
	 */
	protected int createPassword(PasswordManager passwordManager) {
		// The title is trimmed only for the emptiness test: a title of spaces is refused, but the
		// stored and compared title is the untrimmed text.
		if (((TextField) pwdForm.get(0)).getString().trim().equals("")) {
			return 1;
		}
		// One StoreManager serves both the duplicate scan and the add, and it is closed on every
		// return path.
		StoreManager storeManager = new StoreManager(passwordManager);
		// 验证标题是否重复
		if (validateRepeatTitle(storeManager, passwordManager,
				((TextField) pwdForm.get(0)).getString())) {
			storeManager.destroy();
			return 2;
		}
		// 新加密码
		if (!storeManager.addRecord(getPasswordContent())) {
			storeManager.destroy();
			return 3;
		}
		storeManager.destroy();

		return 0;
	}

	/**
	 * 验证标题是否重复
	 * 
	 * @param storeManager
	 * @param passwordManager
	 * @param title
	 * @return
	 */
	private boolean validateRepeatTitle(StoreManager storeManager,
			PasswordManager passwordManager, String title) {
		// Records without the title marker, such as the trial, login-password and current-id
		// records, are skipped. The compared substring keeps the marker, so "Pwd_Title:Mail" is
		// matched against "Pwd_Title:" + "Mail" and the title must match exactly, not just as a
		// prefix.
		String[] records = storeManager.getRecords();
		for (int i = 0; i < records.length; i++) {
			if (records[i].indexOf(Pwd_Title) != -1
					&& records[i].substring(records[i].indexOf(Pwd_Title),
							records[i].indexOf(Pwd_UserName)).equals(Pwd_Title + title)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 修改密码
	 * 
	 * @param passwordManager
	 * @return 0：成功
	 * @return 1：失败，标题为空
	 * @return 2：失败，标题重复
	 * @return 3：失败，修改失败
	 */
	protected int updatePassword(PasswordManager passwordManager) {
		String oldRecord;
		if (((TextField) pwdForm.get(0)).getString().trim().equals("")) {
			return 1;
		}
		StoreManager storeManager = new StoreManager(passwordManager);
		// 取出当前ID
		String curRecordId = storeManager.getRecord(Constants.RecordId_CurrentPasswordId);
		oldRecord = storeManager.getRecord(Integer.parseInt(curRecordId));
		// 验证标题是否重复
		if (oldRecord.substring(
				oldRecord.indexOf(Password.Pwd_Title)
						+ Password.Pwd_Title.length(),
				oldRecord.indexOf(Password.Pwd_UserName)).equals(
				((TextField) pwdForm.get(0)).getString())) {
		} else {
			// Reached only when the title changed; with an unchanged title the scan would find
			// this entry's own record and return 2.
			if (validateRepeatTitle(storeManager, passwordManager,
					((TextField) pwdForm.get(0)).getString())) {
				storeManager.destroy();
				return 2;
			}
		}
		// 更新新密码
		if (!storeManager.updateRecord(Integer.parseInt(curRecordId),
				getPasswordContent())) {
			storeManager.destroy();
			return 3;
		}
		storeManager.destroy();

		return 0;
	}

	/**
	 * 整合密码内容
	 * 
	 * @return
	 */
	private String getPasswordContent() {
		// Builds the stored format from items 0 to 4 of pwdForm; for example title "Mail", user
		// "u1" and the rest empty give
		// "Pwd_Title:MailPwd_UserName:u1Pwd_Password:Pwd_URL:Pwd_Note:".
		StringBuffer passwordContent = new StringBuffer();
		passwordContent.append(Pwd_Title);
		passwordContent.append(((TextField) pwdForm.get(0)).getString());
		passwordContent.append(Pwd_UserName);
		passwordContent.append(((TextField) pwdForm.get(1)).getString());
		passwordContent.append(Pwd_Password);
		passwordContent.append(((TextField) pwdForm.get(2)).getString());
		passwordContent.append(Pwd_URL);
		passwordContent.append(((TextField) pwdForm.get(3)).getString());
		passwordContent.append(Pwd_Note);
		passwordContent.append(((TextField) pwdForm.get(4)).getString());
		return passwordContent.toString();
	}

	/**
	 * 删除密码
	 * 
	 * @param passwordManager
	 */
	protected void deletePassword(PasswordManager passwordManager) {
		// 取出所有密码
		StoreManager storeManager = new StoreManager(passwordManager);
		// All records and the current id are read before the store is deleted, since deleteStore
		// drops them.
		String[] records = storeManager.getAllRecords();

		// 取出当前ID
		String deleteRecordId = storeManager.getRecord(Constants.RecordId_CurrentPasswordId);

		storeManager.destroy();
		StoreManager.deleteStore();

		// 重新整合密码
		storeManager = new StoreManager(passwordManager);
		// Position i is treated as record id i + 1, so the entry at the stored current id is left
		// out and all others are re-added in their old order. Example: with ids 1 to 6 and current
		// id 5, positions 0 to 3 and 5 are added back.
		for (int i = 0; i < records.length; i++) {
			if ((i + 1) != Integer.parseInt(deleteRecordId)) {
				storeManager.addRecord(records[i]);
			}
		}
		storeManager.destroy();
		showPasswordList(passwordManager);
	}

	/**
	 * 密码列表
	 * 
	 * @param passwordManager
	 */
	protected static void showPasswordList(PasswordManager passwordManager) {
		// Static, so Login.signin and commandAction call it without a Password instance.
		passwordManager.passwordList = new List("Password Manager",
				List.IMPLICIT);
		StoreManager storeManager = new StoreManager(passwordManager);
		String[] records = storeManager.getRecords();
		// Only records holding all five markers are listed, which leaves out the trial,
		// login-password and current-id records; each row shows the text between the first two
		// markers.
		for (int i = 0; i < records.length; i++) {
			if (records[i].indexOf(Pwd_Title) == -1) {
				continue;
			}
			if (records[i].indexOf(Pwd_UserName) == -1) {
				continue;
			}
			if (records[i].indexOf(Pwd_Password) == -1) {
				continue;
			}
			if (records[i].indexOf(Pwd_URL) == -1) {
				continue;
			}
			if (records[i].indexOf(Pwd_Note) == -1) {
				continue;
			}
			passwordManager.passwordList.append(records[i].substring(records[i]
					.indexOf(Pwd_Title) + Pwd_Title.length(), records[i]
					.indexOf(Pwd_UserName)), null);
		}
		passwordManager.passwordList.addCommand(passwordManager.exitBtn);
		passwordManager.passwordList.addCommand(passwordManager.addBtn);
		passwordManager.passwordList.addCommand(passwordManager.settingBtn);
		passwordManager.passwordList.addCommand(passwordManager.aboutBtn);
		String trialOrCode = storeManager.getRecord(1);
		if (trialOrCode == null || trialOrCode.length() == 1) {
			passwordManager.passwordList.addCommand(passwordManager.regBtn);
		}
		storeManager.destroy();
		passwordManager.passwordList.setCommandListener(passwordManager);
		// A pending infoAlert, such as the free-trial count or the password-changed notice, is
		// shown in front of the list and then cleared so it appears once.
		if (passwordManager.infoAlert == null) {
			passwordManager.getDisplay()
					.setCurrent(passwordManager.passwordList);
		} else {
			passwordManager.getDisplay().setCurrent(passwordManager.infoAlert,
					passwordManager.passwordList);
			passwordManager.infoAlert = null;
		}
	}

	/**
	 * 获取RMS中对应的密码
	 * 
	 * @param passwordManager
	 * @param passwordTitle
	 * @return
	 */
	protected static String getPassword(PasswordManager passwordManager,
			String passwordTitle) {
		StoreManager storeManager = new StoreManager(passwordManager);
		String[] records = storeManager.getRecords();
		storeManager.destroy();
		for (int i = 0; i < records.length; i++) {
			// Returns the first record whose title equals passwordTitle exactly, or null; the list
			// shows titles only, so this lookup relies on titles being unique.
			if (records[i].indexOf(Pwd_Title) != -1
					&& records[i].substring(records[i].indexOf(Pwd_Title),
							records[i].indexOf(Pwd_UserName)).equals(Pwd_Title + passwordTitle)) {
				return records[i];
			}
		}
		return null;
	}

	/**
	 * 释放资源
	 */
	protected void destroy() {
		// Removes all items from the current form when its screen is left.
		if (pwdForm != null) {
			pwdForm.deleteAll();
		}
	}
}
