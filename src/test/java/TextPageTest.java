/*
 * Opens the help page from the calculator's menu and checks its text, its scrolling by number
 * keys, and the -6 key that returns to the menu. openHelp clears, opens the menu at its first row,
 * moves down one row with -2 and selects with -5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextPageTest {
	private static CalcCanvas openHelp () throws Exception {
		Phone.clear ();
		Phone.press (-6, -2, -5);
		return (CalcCanvas) CalcMini.display.getCurrent ();
	}

	@Test
	public void helpRowShowsTheHelpText () throws Exception {
		final CalcCanvas page = openHelp ();
		String text = ((WrappedTextView) Phone.field (page, "view")).text;
		// Reads the help resource's raw bytes and decodes them as windows-1251, so the view's text
		// must match the loader's mapping.
		byte[] file = Files.readAllBytes (Paths.get (getClass ().getResource ("/res/Help.cm").toURI ()));
		assertEquals (new String (file, "windows-1251"), text);
		assertTrue (text.contains ("Очистить"));
		final Graphics graphics = Image.createImage (240, 320).getGraphics ();
		Phone.run (() -> page.paint (graphics));
	}

	@Test
	public void keysScrollTheHelpPageAndBackReturnsToTheMenu () throws Exception {
		CalcCanvas page = openHelp ();
		WrappedTextView view = (WrappedTextView) Phone.field (page, "view");
		Phone.press ('8');
		// The scroll offset is a character index: '8' moves it just past the first newline, one
		// line down.
		assertEquals (view.text.indexOf ('\n') + 1, Phone.field (view, "scrollOffset"));
		Phone.press ('2');
		assertEquals (0, Phone.field (view, "scrollOffset"));
		int pageEnd = (Integer) Phone.field (view, "pageEnd");
		// '6' jumps a whole page, to the offset where the painted page ended.
		Phone.press ('6');
		assertEquals (pageEnd, Phone.field (view, "scrollOffset"));
		Phone.press ('4');
		assertEquals (0, Phone.field (view, "scrollOffset"));

		Phone.press (-6);
		assertSame (CalcMini.calculatorScreen, CalcMini.display.getCurrent ());
		assertTrue ((Boolean) Phone.field (CalcMini.calculatorScreen, "inMenu"));
	}
}
