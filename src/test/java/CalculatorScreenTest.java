import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CalculatorScreenTest {
	private static CalculatorScreen typeAndEvaluate (String input) throws Exception {
		CalculatorScreen screen = Phone.clear ();
		Phone.type (input);
		assertEquals (input, Phone.field (screen, "expression"));
		Phone.press (-7);
		return screen;
	}

	@Test
	public void equalsShowsTheResultOfTheTypedExpression () throws Exception {
		assertEquals ("24.0", Phone.field (typeAndEvaluate ("12+3*4"), "resultText"));
		assertEquals ("10.5", Phone.field (typeAndEvaluate ("(1+2)*3.5"), "resultText"));
	}

	@Test
	public void invalidInputAndZeroDivisorShowAnError () throws Exception {
		assertEquals ("Ошибка", Phone.field (typeAndEvaluate ("1+"), "resultText"));
		assertEquals ("Ошибка", Phone.field (typeAndEvaluate ("1/(2-2)"), "resultText"));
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
			Phone.press (-3, '7');
			int last = input.length () - 1;
			assertEquals (input.substring (0, last) + "7" + input.substring (last), Phone.field (screen, "expression"));
			Phone.press (-8);
			assertEquals (input, Phone.field (screen, "expression"));
			Phone.hold ('*');
			assertFalse (input, (Boolean) Phone.field (screen, "editMode"));
			assertEquals (input, Phone.field (screen, "expression"));
		}
	}
}
