/*
 * Starts the MIDlet in the headless host, checks that the calculator screen is current, and paints
 * it on the host's event thread twice: before and after the -6 key opens the menu.
 */
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CalcMiniTest {
	@Test
	public void startsOnTheCalculatorScreenAndPaintsItWithAndWithoutTheMenu () throws Exception {
		Phone.start ();
		final CalculatorScreen screen = CalcMini.calculatorScreen;
		assertSame (screen, CalcMini.display.getCurrent ());
		final Graphics graphics = Image.createImage (240, 320).getGraphics ();
		Phone.run (() -> screen.paint (graphics));
		Phone.press (-6);
		Phone.run (() -> screen.paint (graphics));
	}
}
