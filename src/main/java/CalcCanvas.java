/*
 * Shows scrollable wrapped text over a background image, with a title and a back label drawn on
 * top. The constructor sets full-screen mode and the text box bounds on the view. loadText fills
 * the view once from a resource. Key presses scroll the view or return to the calculator screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CalcCanvas extends Canvas {
	private Image backgroundImage;
	private Font font;
	protected String title;
	
	private ResourceTextLoader loader;
	private WrappedTextView view;
	
	/**
	 * Any exception while loading leaves the view empty; the loader is then dropped, so it serves
	 * only one load.
	 */
	protected final void loadText (String src) {
		try {
			loader.loadResource (src);
			view.text = loader.content;
		}
		catch (Exception err) {
			view.text = "";
		}
		loader = null;
	}
	
	protected final void paint(Graphics g) {
		g.drawImage (backgroundImage, 0, 0, 0);
		g.setColor (0xffffff);
		g.drawString (title, 120, 4, Graphics.TOP | Graphics.HCENTER);
		g.drawString ("Назад", 15, 296, 0);
		g.setFont (font);
		view.paintText (g);
	}
	
	/**
	 * Keys 2, 4, 6 and 8 and codes -1 to -4 scroll by line or page. Code -6 clears the
	 * calculator's pressedKey before showing it. Every key repaints.
	 */
	protected final void keyPressed (int key) {
		switch (key) {
			case KEY_NUM2:
				view.scrollUpLine ();
				break;
			case KEY_NUM4:
				view.pageUp ();
				break;
			case KEY_NUM6:
				view.pageDown ();
				break;
			case KEY_NUM8:
				view.scrollDownLine ();
				break;
			case -1:
				view.scrollUpLine ();
				break;
			case -2:
				view.scrollDownLine ();
				break;
			case -3:
				view.pageUp ();
				break;
			case -4:
				view.pageDown ();
				break;
			case -6: // back to the menu
				CalcMini.calculatorScreen.pressedKey = 0;
				CalcMini.display.setCurrent (CalcMini.calculatorScreen);
				break; 
		}
		repaint ();
	}
	
	protected final void keyRepeated (int key) {
		// Key -6 is skipped so that holding it does not switch screens again and again.
		if (key != -6)
			keyPressed (key);
	}
	
	protected CalcCanvas() {
	    setFullScreenMode (true);
	    try {
	    	backgroundImage = Image.createImage ("/res/img/okno.png");
	    } catch (IOException err) {}
	    title = "";
		loader = new ResourceTextLoader ();
		view = new WrappedTextView ();
		font = Font.getFont (Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		view.leftMargin = 5;
		view.topY = 40;
		view.rightBound = 236;
		view.bottomBound = 290;
		view.scrollbarTop = 37;
		view.scrollbarBottom = 282;
	}
	
}
