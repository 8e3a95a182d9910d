import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CalcCanvas extends Canvas {
	private Image backgroundImage;
	private Font font;
	protected String title;
	
	private ResourceTextLoader menu;
	private WrappedTextView engine;
	
	protected final void evaluate (String src) {
		try {
			menu.loadResource (src);
			engine.text = menu.content;
		}
		catch (Exception err) {
			engine.text = "";
		}
		// The loader is dropped after one use, so a later call fails inside the try and leaves the
		// text empty.
		menu = null;
	}
	
	protected final void paint(Graphics g) {
		g.drawImage (backgroundImage, 0, 0, 0);
		g.setColor (0xffffff);
		g.drawString (title, 120, 4, Graphics.TOP | Graphics.HCENTER);
		g.drawString ("Назад", 15, 296, 0);
		// Set after the title and label are drawn, so only the scrolled text uses the small
		// monospace font.
		g.setFont (font);
		engine.paintText (g);
	}
	
	protected final void keyPressed (int key) {
		switch (key) {
			case KEY_NUM2:
				engine.scrollUpLine ();
				break;
			case KEY_NUM4:
				engine.pageUp ();
				break;
			case KEY_NUM6:
				engine.pageDown ();
				break;
			case KEY_NUM8:
				engine.scrollDownLine ();
				break;
			// Negative key codes get the same actions as 2, 8, 4 and 6.
			case -1:
				engine.scrollUpLine ();
				break;
			case -2:
				engine.scrollDownLine ();
				break;
			case -3:
				engine.pageUp ();
				break;
			case -4:
				engine.pageDown ();
				break;
			case -6: // back to the menu
				CalcMini.menuScreen.pressedKey = 0;
				CalcMini.display.setCurrent (CalcMini.menuScreen);
				break; 
		}
		repaint ();
	}
	
	protected final void keyRepeated (int key) {
		// Holding the back key does not keep switching to the menu.
		if (key != -6)
			keyPressed (key);
	}
	
	protected CalcCanvas() {
	    setFullScreenMode (true);
	    try {
	    	backgroundImage = Image.createImage ("/res/img/okno.png");
	    } catch (IOException err) {}
	    title = "";
		menu = new ResourceTextLoader ();
		engine = new WrappedTextView ();
		font = Font.getFont (Font.FACE_MONOSPACE, Font.STYLE_PLAIN, 8);
		engine.leftMargin = 5;
		engine.topY = 40;
		engine.rightBound = 236;
		engine.bottomBound = 290;
		engine.scrollbarTop = 37;
		engine.scrollbarBottom = 282;
	}
	
}
