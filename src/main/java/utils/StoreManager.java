/*
 * Wraps the application's single RMS record store and saves each value as one string record. Each
 * instance opens the store in its constructor, creating the store if it is absent, and callers
 * must call destroy afterwards to close it. Records 1 to 3 are fixed settings read and written by
 * id, while records from 4 on are the user's entries, listed by getRecords and located by
 * getRecordId. Read and update failures show an alert through the PasswordManager and return null,
 * false or -1.
 */
package utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import main.PasswordManager;

public class StoreManager {

	private RecordStore recordStore;
	private PasswordManager passwordManager;


	/**
	 * Static, so it works without an open instance; it returns false on any exception, for
	 * instance when the store does not exist.
	 */
	public static boolean deleteStore() {
		try {
			RecordStore.deleteRecordStore(Constants.RecordStoreName);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public int getRecordTotal() {
		try {
			return this.recordStore.getNumRecords();
		} catch (RecordStoreNotOpenException e) {
			return -1;
		}
	}

	public StoreManager(PasswordManager passwordManager) {
		this.passwordManager = passwordManager;

		try {
			// On failure recordStore stays null and an alert shows the exception text.
			this.recordStore = RecordStore.openRecordStore(Constants.RecordStoreName, true);
		} catch (Exception e) {
			Messages.showInfoAlert(this.passwordManager, "Error Opening Store", e.toString(), Alert.FOREVER);
		}
	}

	public boolean addRecord(String data) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// writeUTF prefixes the text with a two-byte length, which readUTF in the read methods
			// relies on.
			dos.writeUTF(data);
			dos.close();
			byte[] byteOutputData = baos.toByteArray();

			// RMS assigns the next id, so the entry lands after all existing records.
			this.recordStore.addRecord(byteOutputData, 0, byteOutputData.length);

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean updateRecord(int recordId, String data) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeUTF(data);
			dos.close();
			byte[] byteOutputData = baos.toByteArray();
			baos.close();

			this.recordStore.setRecord(recordId, byteOutputData, 0, byteOutputData.length);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Messages.showInfoAlert(passwordManager, "Error Writing Store", e.toString(), Alert.FOREVER);

			return false;
		}

	}

	public String getRecord(int recordId) {
		try {
			byte[] byteInputData = this.recordStore.getRecord(recordId);
			String str = null;

			// RMS returns null for a record with no data, and that case is read as the empty
			// string.
			if (byteInputData != null) {
				ByteArrayInputStream bis = new ByteArrayInputStream(byteInputData);
				DataInputStream dis = new DataInputStream(bis);
				str = dis.readUTF();
				dis.close();
				bis.close();
			} else {
				str = "";
			}

			return str;
		} catch (Exception e) {
			e.printStackTrace();
			Messages.showInfoAlert(passwordManager, "Error Reading Store", e.toString(), Alert.FOREVER);

			return null;
		}
	}

	public int getRecordId(String str) {
		try {
			String[] records = this.getRecords();

			// user entries start at record id 4
			for (int i = 0; i < records.length; i++) {
				if (records[i] != null && records[i].equals(str)) {
					// Array index i holds record id i + 4, so the first entry maps to id 4; 0
					// means not found and -1 an error.
					return i + 4;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Messages.showInfoAlert(passwordManager, "Error Reading Store", e.toString(), Alert.FOREVER);

			return -1;
		}

		return 0;
	}

	public String[] getAllRecords() {
		try {
			int total = this.recordStore.getNumRecords();
			String[] str = new String[total];

			// Ids are read from 1 up to the record count, which assumes that no record id in that
			// range has been deleted.
			for (int i = 1; i <= total; i++) {
				byte[] byteInputData = this.recordStore.getRecord(i);
				ByteArrayInputStream bis = new ByteArrayInputStream(byteInputData);
				DataInputStream dis = new DataInputStream(bis);

				str[i-1] = dis.readUTF();

				bis.close();
				dis.close();
			}

			return str;
		} catch (Exception e) {
			e.printStackTrace();
			Messages.showInfoAlert(passwordManager, "Error Reading Store", e.toString(), Alert.FOREVER);

			return null;
		}
	}

	public String[] getRecords() {
		try {
			int total = this.recordStore.getNumRecords();
			// The three fixed records are skipped, so a store with 5 records gives an array of 2
			// slots for ids 4 and 5.
			String[] str = new String[total - 3];

			for (int i = 4; i <= total; i++) {
				byte[] byteInputData = this.recordStore.getRecord(i);
				ByteArrayInputStream bis = new ByteArrayInputStream(byteInputData);
				DataInputStream dis = new DataInputStream(bis);

				str[i-4] = dis.readUTF();

				bis.close();
				dis.close();
			}

			return str;
		} catch (Exception e) {
			e.printStackTrace();
			Messages.showInfoAlert(passwordManager, "Error Reading Store", e.toString(), Alert.FOREVER);

			return null;
		}
	}


	public boolean destroy() {
		try {
			this.recordStore.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
