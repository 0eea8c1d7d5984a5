/*
 * Prepares the app's starting state: initDB writes three seed records in a fixed order and returns
 * false as soon as one add fails, closing the store on every path; initCommands builds each
 * Command once for PasswordManager.
 */
package main;

import javax.microedition.lcdui.Command;

import utils.StoreManager;

//////////////////////////////////////////////////////////////////////////////////////
//初始化
//////////////////////////////////////////////////////////////////////////////////////
public class Init {

	/**
	 * 初始化数据库
	 * 
	 * @param passwordManager
	 */
	protected static boolean initDB(PasswordManager passwordManager) {
		boolean addSuccess = false;
		StoreManager storeManager = new StoreManager(passwordManager);
		// 试用次数，注册后为注册码
		addSuccess = storeManager.addRecord("3");
		// This first record is later read as record 1, the trial counter; "3" allows three logins
		// because signin decrements before checking.
		if (!addSuccess) {
			storeManager.destroy();
			return false;
		}
		// 登陆密码
		addSuccess = storeManager.addRecord("");
		// An empty login password makes Login.isSetPassword return false, so the set-password form
		// opens.
		if (!addSuccess) {
			storeManager.destroy();
			return false;
		}
		// 当前密码编号
		addSuccess = storeManager.addRecord("");
		if (!addSuccess) {
			storeManager.destroy();
			return false;
		}
		storeManager.destroy();
		return true;
	}

	/**
	 * 初始化系统命令
	 * 
	 * @param passwordManager
	 */
	protected static void initCommands(PasswordManager passwordManager) {
		passwordManager.exitBtn = new Command("Exit", Command.EXIT, 0);
		passwordManager.okBtn = new Command("OK", Command.SCREEN, 1);
		// The four OK commands share a label but are separate objects, so commandAction, which
		// compares by reference, routes each to its own handler.
		passwordManager.loginBtn = new Command("OK", Command.SCREEN, 1);
		passwordManager.setPwdBtn = new Command("OK", Command.SCREEN, 1);
		passwordManager.regBtn = new Command("Register", Command.SCREEN, 1);
		passwordManager.addBtn = new Command("Add", Command.SCREEN, 1);
		passwordManager.saveBtn = new Command("Save", Command.SCREEN, 1);
		passwordManager.backBtn = new Command("Back", Command.SCREEN, 1);
		passwordManager.editBtn = new Command("Edit", Command.SCREEN, 1);
		passwordManager.deleteBtn = new Command("Delete", Command.SCREEN, 1);
		passwordManager.updateBtn = new Command("Save", Command.SCREEN, 1);
		passwordManager.settingBtn = new Command("Setting", Command.SCREEN, 1);
		passwordManager.changePwdBtn = new Command("OK", Command.SCREEN, 1);
		passwordManager.aboutBtn = new Command("About", Command.SCREEN, 1);
	}

}
