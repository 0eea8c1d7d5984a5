/*
 * Runs the password manager MIDlet headless under MicroEmulator and checks each flow by pressing
 * its commands and reading the current screen back as text. The helpers build on each other: start
 * launches a MIDlet and captures it and its Display, setUp and signIn carry it through password
 * setup and login, and press, fill, dismiss and open act on whatever screen is current. Screens
 * change on emulator threads, so most checks after an action go through next or await, which poll
 * via waitFor. The pm and display fields are replaced on each start, so the helpers act on the
 * newest instance.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

import utils.Constants;

/**
 * Drives the MIDlet in MicroEmulator as a user would, and reads what the screen shows.
 */
public class PasswordManagerTest {
	/**
	 * Polling limit in milliseconds for waitFor: 10000 ms gives each expected screen up to ten
	 * seconds.
	 */
	private static final long BOUND = 10000;
	private PasswordManager pm;
	private Display display;

	/**
	 * Deletes the .microemulator folder under the user's home before each test, so nothing an
	 * earlier test wrote there carries over into a file-store run.
	 */
	@Before
	public void clearFileStore() {
		delete(new File(System.getProperty("user.home"), ".microemulator"));
	}

	/**
	 * Presses exit only while pm is still the running MIDlet; after exitEndsTheMidlet the current
	 * MIDlet is the launcher, and pressing exit again would act on an instance that has already
	 * ended.
	 */
	@After
	public void exit() {
		if (MIDletBridge.getCurrentMIDlet() == pm) {
			pm.commandAction(pm.exitBtn, display.getCurrent());
		}
	}

	@Test
	public void firstStartAsksToSetPassword() throws Exception {
		start(false);
		Form form = await(Form.class, "Setting Password");
		RecordStore store = RecordStore.openRecordStore(Constants.RecordStoreName, false);
		// A store opened without create must already exist, and the test expects it to hold three
		// records before any password is set.
		assertEquals(3, store.getNumRecords());
		store.closeRecordStore();
		press(pm.setPwdBtn);
		Alert alert = await(Alert.class, "Please enter a Password");
		dismiss(alert);
		await(Form.class, "Setting Password");
		fill("secret");
		press(pm.setPwdBtn);
		assertTrue(text(next(form)).contains("Enter Password"));
	}

	@Test
	public void laterStartAsksForPasswordAndKeepsTrialCount() {
		// Uses the file store here, because restart must find the same password and trial count
		// again.
		setUp(true);
		signIn("secret", "Now left 2 times.");
		restart();
		signIn("secret", "Now left 1 times.");
	}

	@Test
	public void signInAllowsThreeFreeTrials() {
		setUp(true);
		// A wrong password only raises an alert and does not use up a trial, so the first real
		// sign-in still reports 2 left.
		rejectPassword("wrong");
		List list = signIn("secret", "Before signing up, you can use 3 times for free. Now left 2 times.");
		assertEquals(Arrays.asList("About", "Add", "Exit", "Register", "Setting"), labels(list));
		// The remaining trials count down on restarts: 2 on the first sign-in, then 1 and 0 in
		// this loop, and the fourth start is refused.
		for (int left = 1; left >= 0; left--) {
			restart();
			signIn("secret", "Now left " + left + " times.");
		}
		restart();
		fill("secret");
		press(pm.loginBtn);
		Alert alert = await(Alert.class, "The free trial has exceeded.\n");
		dismiss(alert);
		await(Form.class, "Enter Password");
	}

	@Test
	public void registerRejectsWrongServiceCode() {
		setUp(true);
		// Register is pressed from the sign-in form, before any login. A rejected code does not
		// use up a trial, so the next sign-in still reports 2 left.
		press(pm.regBtn);
		rejectCode();
		restart();
		signIn("secret", "Now left 2 times.");
		press(pm.regBtn);
		rejectCode();
		restart();
		signIn("secret", "Now left 1 times.");
	}

	private void rejectCode() {
		Form form = await(Form.class, "Service Code: ");
		assertEquals("Password Manager -> Register", form.getTitle());
		fill("1234567890");
		press(pm.okBtn);
		Alert alert = await(Alert.class, "Service Code does not match! \n");
		dismiss(alert);
		// Dismissing the alert returns to the same register form object, not to a new one.
		assertTrue(next(alert) == form);
	}

	@Test
	public void addRejectsEmptyAndRepeatedTitles() {
		List list = signedIn();
		press(pm.addBtn);
		Form form = (Form) next(list);
		press(pm.saveBtn);
		assertEquals("Title is empty\nPlease enter a title.", text(next(form)));
		await(Form.class, "Title: ");
		fill("Mail");
		press(pm.saveBtn);
		list = (List) next(form);
		assertEquals("Password Manager\nMail", text(list));
		press(pm.addBtn);
		form = (Form) next(list);
		// Only the first two fields are filled, so the form shows the typed title and login name
		// with the remaining fields left empty.
		fill("Mail", "me");
		press(pm.saveBtn);
		assertEquals("Title Repeat\nTitle already exists.", text(next(form)));
		// After the repeated-title alert, the same form comes back with the typed values still in
		// it.
		assertTrue(await(Form.class, "Title: ") == form);
		assertEquals("Password Manager\nTitle: Mail\nLogin Name: me\nPassword: \nURL: \nNote: ", text(form));
		fill("Bank");
		press(pm.saveBtn);
		assertEquals("Password Manager\nMail\nBank", text(next(form)));
	}

	@Test
	public void viewShowsEntryAsTyped() {
		List list = add(signedIn(), "Mail", "me", "pw", "mail.example", "work");
		Form view = open(list, 0);
		assertEquals("Password Manager\nTitle: Mail\nLogin Name: me\nPassword: pw\nURL: mail.example\nNote: work", text(view));
		press(pm.backBtn);
		assertEquals("Password Manager\nMail", text(next(view)));
	}

	@Test
	public void editUpdatesEntryAndChecksTitle() {
		List list = add(add(signedIn(), "Mail", "me", "pw", "mail.example", "work"), "Bank", "b", "bp", "", "");
		Form view = open(list, 0);
		press(pm.editBtn);
		Form form = (Form) next(view);
		assertEquals("Password Manager\nTitle: Mail\nLogin Name: me\nPassword: pw\nURL: mail.example\nNote: work", text(form));
		// Fill sets fields from the first one onward, so the URL and Note fields keep mail.example
		// and work, as the later view confirms.
		fill("Post", "me", "new");
		press(pm.updateBtn);
		list = (List) next(form);
		assertEquals("Password Manager\nPost\nBank", text(list));
		view = open(list, 0);
		assertEquals("Password Manager\nTitle: Post\nLogin Name: me\nPassword: new\nURL: mail.example\nNote: work", text(view));
		press(pm.editBtn);
		form = (Form) next(view);
		fill("");
		press(pm.updateBtn);
		assertEquals("Title is empty\nPlease enter a title.", text(next(form)));
		await(Form.class, "Title: ");
		fill("Bank");
		press(pm.updateBtn);
		assertEquals("Title Repeat\nTitle already exists.", text(next(form)));
		await(Form.class, "Title: ");
		// Setting the entry's own title again is accepted, so the repeated-title check skips the
		// entry being edited.
		fill("Post");
		press(pm.updateBtn);
		assertEquals("Password Manager\nPost\nBank", text(next(form)));
	}

	@Test
	public void deleteKeepsOtherEntries() {
		List list = signedIn();
		list = add(list, "A", "a", "1", "", "");
		list = add(list, "B", "b", "2", "", "");
		list = add(list, "C", "c", "3", "", "");
		Form view = open(list, 0);
		press(pm.deleteBtn);
		list = (List) next(view);
		// Deleting the first entry leaves the others in their order, and the assertions below show
		// that the index of each remaining entry still opens its own data.
		assertEquals("Password Manager\nB\nC", text(list));
		view = open(list, 0);
		assertEquals("Password Manager\nTitle: B\nLogin Name: b\nPassword: 2\nURL: \nNote: ", text(view));
		press(pm.backBtn);
		list = (List) next(view);
		assertEquals("Password Manager\nTitle: C\nLogin Name: c\nPassword: 3\nURL: \nNote: ", text(open(list, 1)));
	}

	@Test
	public void settingChangesLoginPassword() {
		setUp(true);
		signIn("secret", "Now left 2 times.");
		press(pm.settingBtn);
		await(Form.class, "Old Password:");
		fill("wrong", "next");
		press(pm.changePwdBtn);
		dismiss(await(Alert.class, "Old Password not match"));
		await(Form.class, "Old Password:");
		fill("secret", "");
		press(pm.changePwdBtn);
		dismiss(await(Alert.class, "Please enter new Password"));
		await(Form.class, "Old Password:");
		fill("secret", "next");
		press(pm.changePwdBtn);
		dismiss(await(Alert.class, "Password changed successfully"));
		await(List.class, "Password Manager");
		restart();
		// Restart reuses the file store, so the old password is now refused and the trial count
		// goes on from 2 down to 1.
		rejectPassword("secret");
		signIn("next", "Now left 1 times.");
	}

	@Test
	public void aboutShowsVersionAndAuthor() {
		List list = signedIn();
		press(pm.aboutBtn);
		Form about = (Form) next(list);
		assertEquals("About Password Manager\nVersion: 1.0\n\nAuthor: Jordan\n\n"
				+ "Email: author@passkeeper.example\n\nSite: www.passkeeper.example\n", text(about));
		press(pm.backBtn);
		assertTrue(next(about) instanceof List);
	}

	@Test
	public void exitEndsTheMidlet() {
		signedIn();
		press(pm.exitBtn);
		waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	/** Starts the MIDlet as MicroEmulator does: on a file store that outlives it, or a fresh one in memory. */
	private void start(boolean keepStore) {
		Headless.main(new String[] { "--rms", keepStore ? "file" : "memory", "--appclassloader", "system",
				"main.PasswordManager" });
		// Keeps the old instance, so the wait below cannot succeed early while the exited MIDlet
		// is still reported as current after a restart.
		PasswordManager last = pm;
		waitFor("a new MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof PasswordManager
				&& MIDletBridge.getCurrentMIDlet() != last);
		pm = (PasswordManager) MIDletBridge.getCurrentMIDlet();
		display = pm.getDisplay();
	}

	/** Starts on a new store, sets the login password "secret" and waits for the sign-in screen. */
	private void setUp(boolean keepStore) {
		start(keepStore);
		await(Form.class, "Setting Password");
		fill("secret");
		press(pm.setPwdBtn);
		await(Form.class, "Enter Password");
	}

	/** Exits, starts again on the same store, and waits for the sign-in screen. */
	private void restart() {
		press(pm.exitBtn);
		start(true);
		await(Form.class, "Enter Password");
	}

	private void rejectPassword(String password) {
		fill(password);
		press(pm.loginBtn);
		dismiss(await(Alert.class, "Password not match"));
		await(Form.class, "Enter Password");
	}

	private List signedIn() {
		// Uses the in-memory store, so tests built on this helper cannot restart and keep their
		// data.
		setUp(false);
		return signIn("secret", "Now left 2 times.");
	}

	private List signIn(String password, String trial) {
		fill(password);
		press(pm.loginBtn);
		Alert alert = await(Alert.class, trial);
		assertEquals("Free Trial", alert.getTitle());
		dismiss(alert);
		return (List) next(alert);
	}

	private List add(List list, String... values) {
		press(pm.addBtn);
		Form form = (Form) next(list);
		fill(values);
		press(pm.saveBtn);
		List shown = (List) next(form);
		// A saved entry is expected to appear at the end of the list, under its title.
		assertEquals(values[0], shown.getString(shown.size() - 1));
		return shown;
	}

	private Form open(List list, int index) {
		// Selects the row and then sends List.SELECT_COMMAND, as the device does for a select on
		// an implicit list.
		list.setSelectedIndex(index, true);
		press(List.SELECT_COMMAND);
		return (Form) next(list);
	}

	/**
	 * Assumes the current screen is a Form whose first items are text fields. Values go to them in
	 * order, and any fields past the given values keep their contents.
	 */
	private void fill(String... values) {
		Form form = (Form) display.getCurrent();
		for (int i = 0; i < values.length; i++) {
			((TextField) form.get(i)).setString(values[i]);
		}
	}

	private void press(Command command) {
		// Calls the MIDlet's listener directly with whatever screen is current, and does not check
		// that the screen actually offers the command.
		pm.commandAction(command, display.getCurrent());
	}

	/** Presses the alert's own dismiss command. */
	private void dismiss(Alert alert) {
		try {
			// getCommandListener is reached by reflection and made accessible. Any reflection
			// failure becomes an AssertionError, so the test fails without declaring checked
			// exceptions.
			Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
			listener.setAccessible(true);
			((CommandListener) listener.invoke(alert)).commandAction(Alert.DISMISS_COMMAND, alert);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The first screen shown after the given one. */
	private Displayable next(Displayable from) {
		// The from argument must be the screen shown before the action; if the action leaves that
		// screen in place, this fails once BOUND runs out.
		waitFor("a screen after " + text(from), () -> display.getCurrent() != from);
		return display.getCurrent();
	}

	/** Waits for a screen of the type whose text holds the fragment. */
	private <T extends Displayable> T await(Class<T> type, String fragment) {
		waitFor(type.getSimpleName() + " with \"" + fragment + "\"",
				() -> type.isInstance(display.getCurrent()) && text(display.getCurrent()).contains(fragment));
		return type.cast(display.getCurrent());
	}

	/** Screen changes run on the emulator's threads: polls, with a generous bound. */
	private void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + BOUND;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// display is still null while the first start waits, and the failure message then
				// reports "nothing".
				fail("expected " + what + ", saw " + text(display == null ? null : display.getCurrent()));
			}
			// Busy-waits with only a yield between checks, so the condition is tested again as
			// soon as the emulator threads have run.
			Thread.yield();
		}
	}

	/** Title, then each line the user reads: an alert's text, a form's items, a list's entries. */
	private static String text(Displayable d) {
		if (d == null) {
			return "nothing";
		}
		// String.valueOf turns a missing title into "null" and does not throw.
		StringBuilder text = new StringBuilder(String.valueOf(d.getTitle()));
		if (d instanceof Alert) {
			text.append('\n').append(((Alert) d).getString());
		} else if (d instanceof List) {
			for (int i = 0; i < ((List) d).size(); i++) {
				text.append('\n').append(((List) d).getString(i));
			}
		} else if (d instanceof Form) {
			for (int i = 0; i < ((Form) d).size(); i++) {
				// Form items are read as either string items or text fields, and an item without a
				// label adds only its text.
				Item item = ((Form) d).get(i);
				text.append('\n').append(item.getLabel() == null ? "" : item.getLabel()).append(
						item instanceof StringItem ? ((StringItem) item).getText() : ((TextField) item).getString());
			}
		}
		return text.toString();
	}

	@SuppressWarnings("unchecked")
	private static java.util.List<String> labels(Displayable d) {
		java.util.List<String> labels = new ArrayList<String>();
		try {
			// getCommands is reached by reflection and made accessible. Sorting the labels makes
			// the comparison independent of the order in which the commands were added.
			Method commands = Displayable.class.getDeclaredMethod("getCommands");
			commands.setAccessible(true);
			for (Object command : (Vector<Object>) commands.invoke(d)) {
				labels.add(((Command) command).getLabel());
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Collections.sort(labels);
		return labels;
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		// listFiles returns null for a plain file or a missing path, so the loop is skipped there.
		// Children are deleted first, because File.delete does not remove a directory that still
		// has contents.
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
