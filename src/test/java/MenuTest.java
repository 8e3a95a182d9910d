import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
	@Test
	public void menuOpensAtTheFirstRowWrapsClearsAndExits () throws Exception {
		Phone.start ();
		CalculatorScreen screen = CalcMini.calculatorScreen;
		Phone.type ("1");
		Phone.press (-6);
		assertTrue ((Boolean) Phone.field (screen, "inMenu"));
		assertEquals (181, Phone.field (screen, "selectionY"));
		Phone.press (-1);
		assertEquals (262, Phone.field (screen, "selectionY"));

		// Down from the last row wraps to "Очистить".
		Phone.press (-2, -5);
		assertNotSame (screen, CalcMini.calculatorScreen);
		assertSame (CalcMini.calculatorScreen, CalcMini.display.getCurrent ());
		assertEquals ("", Phone.field (CalcMini.calculatorScreen, "expression"));

		// Pressed straight on the event thread: the host runs nothing more once the MIDlet is gone.
		Phone.press (-6, -1);
		Phone.run (() -> CalcMini.calculatorScreen.keyPressed (-5));
		assertNull (CalcMini.instance);
	}
}
