/*
 * Acts as the MIDlet and as the single CommandListener for every screen. The constructor gets the
 * display handle and builds all Commands. On first start only, startApp seeds the store when
 * Register reports a first run, then opens the login or set-password screen. After that, each
 * button press arrives in commandAction, which compares the Command by reference and hands off to
 * Login, Register, Password or Setting. infoAlert is shared with those classes: Login.show,
 * Login.showSet and Password.showPasswordList display it ahead of their own screen when it is set.
 */
package main;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import utils.Messages;

//////////////////////////////////////////////////////////////////////////////////////
//密码管家
//////////////////////////////////////////////////////////////////////////////////////
public class PasswordManager extends MIDlet implements CommandListener {
	private Register register = null;
	private Login login = null;
	private Password password = null;
	private Setting setting = null;
	private Display display;
	// Commands
	public Command exitBtn;
	public Command okBtn;
	public Command loginBtn;
	public Command setPwdBtn;
	public Command regBtn;
	public Command addBtn;
	public Command saveBtn;
	public Command backBtn;
	public Command editBtn;
	public Command deleteBtn;
	public Command updateBtn;
	public Command settingBtn;
	public Command changePwdBtn;
	public Command aboutBtn;
	// Alert
	public Alert infoAlert = null;
	// Password List
	protected List passwordList;
	
	/**
	 * Kept so the back button can empty it.
	 */
	private Form aboutForm;

	/**
	 * 密码管家
	 */
	public PasswordManager() {
		display = Display.getDisplay(this);
		Init.initCommands(this);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	protected void destroyApp(boolean unconditional) {
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	protected void pauseApp() {
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	protected void startApp() throws MIDletStateChangeException {
		// A null current screen means nothing has been shown yet; on a later resume the existing
		// screen is set again instead.
		if (display.getCurrent() == null) {
			// 第一次启动
			register = new Register();
			if (register.isFirst(this)) {
				Init.initDB(this);
			}
			// 创建登陆类
			login = new Login();
			// 检测是否设置了登陆密码
			if (login.isSetPassword(this)) {
				login.show(this);
			} else {
				login.showSet(this);
			}
		} else {
			display.setCurrent(display.getCurrent());
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * javax.microedition.lcdui.CommandListener#commandAction(javax.microedition
	 * .lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command cmd, Displayable displayable) {
		if (cmd == exitBtn) {
			destroyApp(true);
			notifyDestroyed();
		} else if (cmd == okBtn) {
			// okBtn is handled only while the registration form is on screen; after a successful
			// registration the flow continues as on a first start.
			if (register != null && register.getRegForm().isShown()) {
				if (register.register(this)) {
					register.destroy();
					login = new Login();
					// 检测是否设置了登陆密码
					if (login.isSetPassword(this)) {
						login.show(this);
					} else {
						login.showSet(this);
					}
				}
			}
		} else if (cmd == loginBtn) {
			login.signin(this);
		} else if (cmd == setPwdBtn) {
			// Code 0 means the password was stored, so the login form follows; code 1 means it was
			// empty, and an alert is shown over the same form.
			switch (login.setLoginPassword(this)) {
			case 0:
				login.show(this);
				break;
			case 1:
				infoAlert = new Alert("Warning",
						"Please enter a Password", null, AlertType.WARNING);
				infoAlert.setTimeout(Alert.FOREVER);
				getDisplay().setCurrent(infoAlert);
				// Cleared once shown so that Login.show or showPasswordList do not display it a
				// second time.
				infoAlert = null;
				break;
			}
		} else if (cmd == regBtn) {
			register = new Register();
			register.show(this);
		} else if (cmd == addBtn) {
			password = new Password();
			password.showAdd(this);
		} else if(cmd == saveBtn)
		{
			switch (password.createPassword(this)) {
			case 1:
				Messages.showInfoAlert(this, "Title is empty",
						"Please enter a title.");
				infoAlert = null;
				break;
			case 2:
				Messages.showInfoAlert(this, "Title Repeat",
						"Title already exists.");
				infoAlert = null;
				break;
			// The default branch covers both success (0) and a failed add (3); both return to the
			// refreshed list.
			default:
				password.destroy();
				Password.showPasswordList(this);
				break;
			}
		}
		else if(cmd == backBtn)
		{
			// Whichever screen objects exist have their forms emptied before the list is rebuilt;
			// any of them may be null.
			if(password != null)
			{
				password.destroy();
			}			
			if(setting != null)
			{
				setting.destroy();
			}
			if(aboutForm != null)
			{
				aboutForm.deleteAll();
			}
			Password.showPasswordList(this);
		}
		else if(cmd == editBtn)
		{
			password.showEdit(this);
		}	
		else if(cmd == deleteBtn)
		{
			password.deletePassword(this);
		}
		else if (cmd == List.SELECT_COMMAND) {
			// The list shows titles only, so the entry is looked up by the selected title; nothing
			// opens if no record matches.
			String record = Password.getPassword(this, passwordList.getString(passwordList
					.getSelectedIndex()));
			if (record != null) {
				password = new Password();
				password.showPassword(this, record);
			}
		}
		else if(cmd == updateBtn)
		{
			switch (password.updatePassword(this)) {
			case 1:
				Messages.showInfoAlert(this, "Title is empty",
						"Please enter a title.");
				infoAlert = null;
				break;
			case 2:
				Messages.showInfoAlert(this, "Title Repeat",
						"Title already exists.");
				infoAlert = null;
				break;
			default:
				password.destroy();
				Password.showPasswordList(this);
				break;
			}
		}
		else if(cmd == settingBtn)
		{
			setting = new Setting();
			setting.showSetting(this);
		}
		else if(cmd == changePwdBtn)
		{
			switch(setting.changeLoginPassword(this))
			{
			// The codes from changeLoginPassword, as the alert texts show: 0 changed, 1 old
			// password did not match, 2 new password empty.
			case 0:
				setting.destroy();
				// Not displayed here: showPasswordList shows it in front of the list and then
				// clears it.
				infoAlert = new Alert("Password Manager",
						"Password changed successfully", null, AlertType.WARNING);
				infoAlert.setTimeout(Alert.FOREVER);
				Password.showPasswordList(this);
				break;
			case 1:
				infoAlert = new Alert("Warning",
						"Old Password not match", null, AlertType.WARNING);
				infoAlert.setTimeout(Alert.FOREVER);
				getDisplay().setCurrent(infoAlert);
				infoAlert = null;
				break;
			case 2:
				infoAlert = new Alert("Warning",
						"Please enter new Password", null, AlertType.WARNING);
				infoAlert.setTimeout(Alert.FOREVER);
				getDisplay().setCurrent(infoAlert);
				infoAlert = null;
				break;
			}
		}
		else if(cmd == aboutBtn)
		{
			// A new form is built on each press and is emptied by the back button.
			aboutForm = new Form("About Password Manager");
			StringItem stringItem = new StringItem("Version: ", "1.0" + "\n");
			aboutForm.append(stringItem);
			stringItem = new StringItem("Author: ", "Jordan" + "\n");
			aboutForm.append(stringItem);
			stringItem = new StringItem("Email: ", "author@passkeeper.example" + "\n");
			aboutForm.append(stringItem);
			stringItem = new StringItem("Site: ", "www.passkeeper.example" + "\n");
			aboutForm.append(stringItem);
			aboutForm.addCommand(backBtn);
			aboutForm.setCommandListener(this);
			display.setCurrent(aboutForm);		
		}
	}

	/**
	 * @return Returns the display.
	 */
	public Display getDisplay() {
		return display;
	}
}
