import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts CalcMini once per test JVM in MicroEmulator's headless host, as the phone does, and
 * works it on the host's event thread, where the screens paint and take their keys.
 */
final class Phone {
	private static DisplayAccess display;

	static synchronized void start () throws InterruptedException {
		if (display != null)
			return;
		System.setProperty ("java.awt.headless", "true");
		Headless.main (new String[] {"--resizableDevice", "240", "320",
				"--rms", "memory", "--appclassloader", "system", "CalcMini"});
		// startApp runs on the host's thread.
		for (int waited = 0; CalcMini.display == null || CalcMini.calculatorScreen == null
				|| CalcMini.display.getCurrent () != CalcMini.calculatorScreen; waited += 20) {
			assertTrue ("CalcMini did not show its calculator screen", waited < 10000);
			Thread.sleep (20);
		}
		display = MIDletBridge.getMIDletAccess (CalcMini.instance).getDisplayAccess ();
	}

	/** Runs the action on the host's event thread and waits for it, rethrowing what it threw. */
	static void run (final Runnable action) throws InterruptedException {
		final Throwable[] thrown = new Throwable[1];
		final CountDownLatch done = new CountDownLatch (1);
		CalcMini.display.callSerially (() -> {
			try {
				action.run ();
			} catch (Throwable err) {
				thrown[0] = err;
			}
			done.countDown ();
		});
		assertTrue ("the host's event thread did not run the action", done.await (5, TimeUnit.SECONDS));
		if (thrown[0] instanceof Error)
			throw (Error) thrown[0];
		if (thrown[0] != null)
			throw new AssertionError (thrown[0]);
	}

	/** Presses and releases each key on the current screen, as the host delivers them. */
	static void press (int... keys) throws InterruptedException {
		for (final int key : keys) {
			run (() -> display.keyPressed (key));
			run (() -> display.keyReleased (key));
		}
		// The host paints what the keys changed before it runs this.
		run (() -> {});
	}

	static void hold (final int key) throws InterruptedException {
		run (() -> display.keyPressed (key));
		run (() -> display.keyRepeated (key));
		run (() -> display.keyReleased (key));
		run (() -> {});
	}

	/** Types the text with the keys that insert its characters. */
	static void type (String text) throws InterruptedException {
		for (int i = 0; i < text.length (); i++)
			press (keyFor (text.charAt (i)));
	}

	private static int keyFor (char c) {
		switch (c) {
			case '(': return '*';
			case ')': return '#';
			case '+': return -1;
			case '-': return -2;
			case '/': return -3;
			case '*': return -4;
			case '.': return -5;
			default: return c;
		}
	}

	/** Chooses "Очистить" in the menu, so a fresh calculator screen is current. */
	static CalculatorScreen clear () throws Exception {
		start ();
		if (CalcMini.display.getCurrent () != CalcMini.calculatorScreen)
			press (-6);
		if (!(Boolean) field (CalcMini.calculatorScreen, "inMenu"))
			press (-6);
		// Left in the menu selects the first row.
		press (-3, -5);
		return CalcMini.calculatorScreen;
	}

	static Object field (Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass ().getDeclaredField (name);
		field.setAccessible (true);
		return field.get (owner);
	}
}
