/*
 * Tests the parser, the text loader and the wrapped view on their own, without the calculator
 * screen. The parser's expression field is set by hand before validate or compute is called. The
 * view's painting is compared pixel by pixel with plain drawString output, and Phone.start runs
 * before any Font or Image is used.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RulesTest {
	private static ExpressionParser parser (String expression) {
		ExpressionParser parser = new ExpressionParser ();
		parser.expression = expression;
		return parser;
	}

	@Test
	public void validateRejectsMalformedExpressions () {
		// Rejected here: a leading '+' or '.', a trailing operator or point, two points in one
		// number, unbalanced brackets, a number or group directly beside a group, and division by
		// a literal 0.
		String[] rejected = {"+1", ".5", "1-", "1.", "1+*2", "1.2.3", "(1+2", "1+2)", "(1)(2)",
				"1/0", "1/0+2", "2(3)", "(3)2"};
		for (String expression : rejected) {
			ExpressionParser parser = parser (expression);
			parser.validate ();
			assertFalse (expression, parser.valid);
		}
		// A leading minus is accepted, unlike a leading '+'.
		ExpressionParser parser = parser ("-1+(2*3)/0.5");
		parser.validate ();
		assertTrue (parser.valid);
	}

	@Test
	public void computeKeepsPrecedenceAndSignsAndReducesOneGroupAPass () {
		// Results print as doubles with ".0". An expression with brackets loses only its innermost
		// group on each compute call, so "2*(3+(4-1))" takes two passes to reach "2*6.0".
		String[][] cases = {{"5-3*2", "-1.0"}, {"-5+3", "-2.0"}, {"3-2-1", "0.0"},
				{"2*(3+(4-1))", "2*(3+3.0)"}, {"2*(3+3.0)", "2*6.0"}};
		// One parser serves the cases in turn, as its fields allow.
		ExpressionParser parser = new ExpressionParser ();
		for (String[] c : cases) {
			parser.expression = c[0];
			parser.compute ();
			assertEquals (c[0], c[1], parser.output);
		}
	}

	@Test
	public void loaderMapsWindows1251AndViewWrapsAtSpacesWithinItsBounds () throws Exception {
		ResourceTextLoader loader = new ResourceTextLoader ();
		loader.loadResource ("/bytes.cm");
		// The resource must hold bytes 1 to 255 in order, since byte b is checked at index b - 1;
		// for example byte 192 must load as char 1040, and byte 191 as char 191.
		for (int b = 1; b < 256; b++)
			assertEquals (b >= 192 ? b + 848 : b, loader.content.charAt (b - 1));

		Phone.start ();
		Font font = Font.getFont (Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		WrappedTextView view = new WrappedTextView ();
		view.text = "\naaaa bbbb cccc dddd efghijklmnop\n";
		view.leftMargin = 5;
		view.topY = 10;
		// "aaaa bbbb" fits, "aaaa bbbb c" does not.
		view.rightBound = 5 + font.stringWidth ("aaaa bbbb c") - 1;
		view.bottomBound = 300;
		Image wrapped = Image.createImage (240, 320);
		Graphics graphics = wrapped.getGraphics ();
		graphics.setFont (font);
		// The font is monospace, so "aaaa bbbb c" has eleven characters and at most ten fit on a
		// line; "efghijklmnop" therefore breaks after "efghijklmn".
		view.paintText (graphics);

		Image expected = Image.createImage (240, 320);
		graphics = expected.getGraphics ();
		graphics.setFont (font);
		// A word wider than the view breaks where it overflows, and a text that is all shown has
		// no scrollbar.
		String[] lines = {"aaaa bbbb", "cccc dddd", "efghijklmn", "op"};
		// The leading newline leaves the first row empty, so the drawn lines start one font height
		// below topY.
		for (int line = 0; line < lines.length; line++)
			graphics.drawString (lines[line], 5, 10 + (line + 1) * font.getHeight (), 0);
		assertArrayEquals (pixels (expected), pixels (wrapped));

		view.text = "";
		// Empty text only has to paint without throwing.
		view.paintText (graphics);
	}

	private static int[] pixels (Image image) {
		int[] pixels = new int[240 * 320];
		image.getRGB (pixels, 0, 240, 0, 0, 240, 320);
		return pixels;
	}
}
