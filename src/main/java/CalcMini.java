/*
 * Keeps static references to the midlet, its Display and the calculator screen so other classes
 * can switch screens; each startApp builds a new calculator screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

 public class CalcMini extends MIDlet {
	static CalcMini instance;
	static Display display;
	static CalculatorScreen calculatorScreen;
	public void startApp () {
		calculatorScreen = new CalculatorScreen ();
		display.setCurrent (calculatorScreen);
	}
	public void pauseApp () {}
	public void destroyApp (boolean unconditional) {
		instance = null;
		System.gc();
		notifyDestroyed ();
	}
	public CalcMini () {
		display = Display.getDisplay (this);
		instance = this;
	}
}
