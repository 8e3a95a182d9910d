/*
 * Drives the calculator screen with Phone's key presses and reads its private fields by
 * reflection, to check evaluation, error text, deletion and caret editing in edit mode. Each case
 * starts from Phone.clear, which chooses the menu's clear row so that a fresh screen with an empty
 * expression is current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class CalculatorScreenTest {
	/** Types the input, presses "=" and gives the result text shown. */
	private static Object resultOf (String input) throws Exception {
		CalculatorScreen screen = Phone.clear ();
		Phone.type (input);
		// Checking the expression first shows that Phone.type's key mapping produced the intended
		// characters, so a wrong result points at evaluation rather than input.
		assertEquals (input, Phone.field (screen, "expression"));
		Phone.press (-7);
		return Phone.field (screen, "resultText");
	}

	@Test
	public void equalsShowsTheResultOfTheTypedExpression () throws Exception {
		assertEquals ("24.0", resultOf ("12+3*4"));
		assertEquals ("10.5", resultOf ("(1+2)*3.5"));
		assertEquals ("9.0", resultOf ("(2-5)*(1-4)"));
		assertEquals ("-4.0", resultOf ("2*(-(1-4)-5)"));
		// The result prints as "0.0", not "-0.0".
		assertEquals ("0.0", resultOf ("-0-0"));
		// 1/2048 is a power of two and exact in a double, so the sum comes back to exactly 1.0.
		assertEquals ("1.0", resultOf ("1/2048+1-1/2048"));
	}

	@Test
	public void invalidInputAndZeroDivisorShowAnError () throws Exception {
		assertEquals ("Ошибка", resultOf ("1+"));
		assertEquals ("Ошибка", resultOf ("1/(2-2)"));
		// The brackets are equal in number but closed before they are opened.
		assertEquals ("Ошибка", resultOf ("1)+(2"));
		assertEquals ("Ошибка", resultOf (""));
	}

	@Test
	public void clearKeyDeletesTheLastCharacter () throws Exception {
		CalculatorScreen screen = Phone.clear ();
		Phone.type ("12");
		Phone.press (-8);
		assertEquals ("1", Phone.field (screen, "expression"));
	}

	@Test
	public void editModeInsertsAndDeletesBeforeTheCaret () throws Exception {
		// The second input is wider than the 210 px input field.
		for (String input : new String[] {"12", "1234567890123456789012345678901234567890"}) {
			CalculatorScreen screen = Phone.clear ();
			Phone.type (input);
			Phone.hold ('*');
			assertTrue (input, (Boolean) Phone.field (screen, "editMode"));
			assertEquals (input, Phone.field (screen, "expression"));
			// In edit mode -3 moves the caret one place left from the end, so '7' goes in before
			// the last character, turning "12" into "172"; -8 then removes that '7'.
			Phone.press (-3, '7');
			int last = input.length () - 1;
			assertEquals (input.substring (0, last) + "7" + input.substring (last), Phone.field (screen, "expression"));
			Phone.press (-8);
			assertEquals (input, Phone.field (screen, "expression"));
			Phone.hold ('*');
			assertFalse (input, (Boolean) Phone.field (screen, "editMode"));
			assertEquals (input, Phone.field (screen, "expression"));
		}

		// A text one character too wide for the field: with the window at its start, the caret on
		// the second character deletes the first.
		CalculatorScreen screen = Phone.clear ();
		// The screen's own font is used so that the measured width matches what the field
		// measures.
		Font font = (Font) Phone.field (screen, "inputFont");
		String input = "2";
		while (font.stringWidth (input) <= 210)
			input += "1";
		Phone.type (input);
		Phone.hold ('*');
		for (int i = 0; i < input.length (); i++)
			Phone.press (-3);
		Phone.press (-4, -8);
		assertEquals (input.substring (1), Phone.field (screen, "expression"));
	}
}
