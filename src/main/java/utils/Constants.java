/*
 * Holds shared constants: UI labels and messages, the name of the record store, and the ids of the
 * three fixed records that come before the user's entries.
 */
package utils;

public class Constants {

	public final static String SoftName = "Password Manager";
	public final static String Soft_About = "About " + SoftName;
	public final static String Author = "Sample Author";

	public final static String About_Version = "Version: ";
	public final static String About_Author = "Author: ";
	public final static String About_Site = "Site: ";

	public final static String RegCode_Label = "Service Code: ";
	public final static String RegCode_Error = "Service Code does not match! \nIf you do not have Service Code, please log in \"service.example\" to get it!";
	public final static String RegCode_Info = "If you do not have Service Code, please log in \"service.example\" to get it!";

	public final static String Trial_Title = "Free Trial";
	/**
	 * Together with Trial_Info_End this wraps a remaining-use count, giving text such as "... Now
	 * left 2 times."
	 */
	public final static String Trial_Info_Start = "Before signing up, you can use 3 times for free. Now left ";
	public final static String Trial_Info_End = " times.";
	public final static String Trial_Warning = "The free trial has exceeded.\nPlease log in \"service.example\" to get Service Code.\nThank you for your support!";

	public final static String Label_Password = "Password: ";
	public final static String Label_Title = "Title: ";
	public final static String Label_UserName = "Login Name: ";
	public final static String Label_URL = "URL: ";
	public final static String Label_Note = "Note: ";

	public final static String Info_SetPassword = "Setting Password";
	public final static String Info_Password = "Enter Password";


	/**
	 * Records 1 to 3 are fixed slots and StoreManager treats ids from 4 up as user entries, so
	 * these ids must stay below 4; RMS assigns ids in sequence from 1, so they match the order in
	 * which the records are first added.
	 */
	public final static int RecordId_TrialOrServiceCode = 1;
	public final static int RecordId_LoginPassword = 2;
	public final static int RecordId_CurrentPasswordId = 3;

	public final static String Exit_Btn = "Exit";
	public final static String Back_Btn = "Back";
	public final static String About_Btn = "About";
	public final static String OK_Btn = "OK";
	public final static String Reg_Btn = "Register";
	public final static String Btn_Add = "Add";
	public final static String Btn_Save = "Save";
	public final static String Btn_Back = "Back";
	public final static String Btn_Edit = "Edit";
	public final static String Btn_Delete = "Delete";
	public final static String Btn_Setting = "Setting";

	public final static String Register_Title = "Register";

	/**
	 * Every StoreManager opens this one store, and deleteStore removes it together with all its
	 * records.
	 */
	public final static String RecordStoreName = "PasswordManagerRecordStore";

}
