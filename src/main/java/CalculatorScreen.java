/*
 * Draws a calculator on a full-screen canvas and turns key presses into edits of an expression
 * string, menu navigation, and evaluation of that expression. keyPressed changes the shared state
 * (expression, cursor, cursorOffset, menu flags, label positions, pressedKey) and ends with
 * repaint. paint reads that state to draw the skin, a highlight for the held key, the visible
 * slice of the expression, the result line and the caret. paint also writes back inputLength,
 * windowStart and a clamped cursor, which the next key handler reads, so edits assume a paint has
 * happened since the previous key. keyRepeated and keyReleased handle held keys, remove highlights
 * and run the long press of the star key that toggles edit mode.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CalculatorScreen extends Canvas{

	/**
	 * Highlight code: 0 means none. keyPressed sets 1 to 9, keyReleased resets it to 0, and paint
	 * draws one image per code.
	 */
	protected int pressedKey;
	/**
	 * cursor is the index just past the last visible character of expression, and windowStart is
	 * the index of the first visible one. cursorOffset counts how many characters the caret sits
	 * left of cursor, so the caret's index in expression is cursor - cursorOffset.
	 */
	private int inputLength, windowStart, cursor, loopIndex, 
	leftLabelY, rightLabelY, selectionY, cursorOffset, caretX, resultVisibleLength;
	private int[] backgroundPixels;
	private Image skinImage, menuImage, selectImage, leftArrowImage, rightArrowImage,
	upArrowImage, downArrowImage, pressLeftImage, pressRightImage, centerImage, leftKeyImage, 
	rightKeyImage;
	private Font inputFont, selectedFont, menuFont, equalsFont;
	private String expression, resultText;
	private ExpressionParser parser;
	private CalcCanvas textPage;

	/**
	 * inMenu switches the keys from editing to menu navigation. editMode makes the left and right
	 * keys move the caret instead of typing operators. starPressed allows one edit-mode toggle per
	 * hold of the star key. errorShown makes paint replace the result with the error text in red.
	 */
	private boolean inMenu, starPressed, editMode, errorShown;
	
	protected final void paint(Graphics gr){
		
		// The skin goes first so the highlight images and all text land on top of it.
		gr.drawImage(skinImage, 0, 0, 0);
		
		if (pressedKey == 1){
			gr.drawImage(upArrowImage, 92, 114, 0);
		} else if (pressedKey == 2){
			gr.drawImage(downArrowImage, 92, 194, 0);
		} else if (pressedKey == 3){
			gr.drawImage(leftArrowImage, 53, 154, 0);
		} else if (pressedKey == 4){
			gr.drawImage(rightArrowImage, 131, 154, 0);
		} else if (pressedKey == 5){
			gr.drawImage(centerImage, 100, 162, 0);
		} else if (pressedKey == 6){
			gr.drawImage(pressLeftImage, 0, 292, 0);
		} else if (pressedKey == 7){
			gr.drawImage(pressRightImage, 135, 292, 0);
		} else if (pressedKey == 8){
			gr.drawImage(leftKeyImage, 8, 210, 0);
		} else if (pressedKey == 9){
			gr.drawImage(rightKeyImage, 185, 210, 0);
		}
		
		gr.setColor(255, 255, 255);
		gr.setFont(menuFont);
		
		if (!inMenu){
			gr.drawString("Меню", 15, leftLabelY, 0);
			gr.setFont(equalsFont);
			gr.drawString("=", 184, rightLabelY, 0);
		} else if (inMenu){
			// Both drawRGB calls use the same pixel array to lay a translucent overlay: 240 by 177
			// over the top, then a 30 by 114 strip at x 210 below it. The second call reads the
			// array as rows 30 pixels wide.
			gr.drawRGB(backgroundPixels, 0, 240, 0, 0, 240, 177, true);
			gr.drawRGB(backgroundPixels, 0, 30, 210, 177, 30, 114, true);
			gr.drawString("Назад", 15, leftLabelY, 0);
			gr.drawString("Выбор", 163, rightLabelY, 0);
			
			gr.drawImage(menuImage, 0, 177, 0);
			gr.drawImage(selectImage, 0, selectionY, 0);
			
			// The row whose number equals (selectionY - 181)/27 + 1 is drawn bold. For example,
			// selectionY 235 gives 54/27 + 1 = 3, the third entry. menuFont is restored after
			// every row, so only one row is bold.
			for (loopIndex = 1; loopIndex <= 4; loopIndex++){
				if (loopIndex == (selectionY - 181)/27 + 1){
					gr.setFont(selectedFont);
				}
				if (loopIndex == 1){
					gr.drawString("Очистить", 5, 185, 0);
				} else if (loopIndex == 2){
					gr.drawString("Помощь", 5, 212, 0);
				} else if (loopIndex == 3){
					gr.drawString("О программе", 5, 239, 0);
				} else if (loopIndex == 4){
					gr.drawString("Выход", 5, 266, 0);
				}
				gr.setFont(menuFont);
			}
		}
		
		//drawing the input field
		gr.setFont(inputFont);
		gr.setColor(0, 0, 0);
		// inputLength is refreshed only here. The key handlers read it as the length at the last
		// paint.
		inputLength = expression.length();
		if (cursor > inputLength){
			cursor = inputLength;
		}
		
		// windowStart becomes the smallest index whose substring up to cursor still fits in 210
		// px. If each character were 6 px wide and cursor were 50, it would end at 15, showing 35
		// characters.
		windowStart = 0;
		for (loopIndex = cursor - 1; loopIndex >= 0; loopIndex--){
			if (inputFont.stringWidth(expression.substring(loopIndex, cursor)) <= 210){
				windowStart = loopIndex;
			} else {
				break;
			}
		}
		
		// Clamping keeps the caret inside the visible slice after windowStart has moved right.
		if (cursorOffset > cursor - windowStart){
			cursorOffset = cursor - windowStart;
		}
		
		// The caret's x is the left margin of 15 plus the width of the visible text before the
		// caret.
		caretX = 15 + inputFont.stringWidth(expression.substring(windowStart, cursor - cursorOffset));
		gr.drawString(expression.substring(windowStart, cursor), 
				15, 15, 0);
		
		// The error text is written into resultText itself, so it stays until the next evaluation
		// sets resultText again.
		if (errorShown){
			gr.setColor(255, 0, 0);
			resultText = "Ошибка";
		}
		
		// The number of result characters that fit in 210 px. If 31 fit, the first
		// prefix that is too wide has length 32, and 31 is kept.
		resultVisibleLength = resultText.length();
		
		if (inputFont.stringWidth(resultText) > 210){
			for (loopIndex = 0; loopIndex <= resultText.length(); loopIndex++){
				if (inputFont.stringWidth(resultText.substring(0, loopIndex)) > 210){
					resultVisibleLength = loopIndex - 1;
					break;
				}
			}
		}
		
		gr.drawString(resultText.substring(0, resultVisibleLength),
				15, 50, 0);

		gr.setColor(0, 0, 0);
		// The caret line is drawn only in edit mode. Outside edit mode, typing always appends at
		// the end.
		if (editMode) gr.drawLine(caretX, 15, caretX, 30);
	}
	
	//inserting a character or sequence of characters into the input field
	//taking the caret position into account
private static void insertText(CalculatorScreen screen, String txt){
		
		// Typing does nothing while the menu is open. Outside edit mode the text is appended,
		// cursor grows by one (every caller passes one character), and the caret offset returns to
		// 0.
		if (!screen.inMenu){
		
			if (!screen.editMode){
		
				screen.expression = screen.expression.concat(txt);
				screen.cursor++;
				screen.cursorOffset = 0;
			
			} else if ((screen.editMode & (screen.cursorOffset < screen.cursor - screen.windowStart)) | 
					(screen.cursorOffset == screen.cursor - screen.windowStart & screen.windowStart == 0)){
				
				// In edit mode the text is inserted at index cursor - cursorOffset, the caret
				// position.
				screen.expression = screen.expression.substring(0, screen.cursor - screen.cursorOffset).concat(txt)
						.concat(screen.expression.substring(screen.cursor - screen.cursorOffset));
				
				//shifting the screen window or the caret as characters are added
				if (((screen.windowStart == 0) & (screen.cursorOffset == 0)) | (screen.windowStart > 0)){
					
					// When the window is scrolled, or the caret sits at the end of a window
					// starting at 0, advancing cursor keeps the caret just after the new
					// character.
					screen.cursor++;
				
				} else if (((screen.windowStart == 0) & (screen.cursorOffset > 0))){
					
					// With the window at 0 and the caret inside it, the caret must still move one
					// place right. If the longer prefix fits, cursor grows. Otherwise, if the
					// current prefix fits, cursorOffset drops by one. Otherwise cursor drops by
					// one and cursorOffset by two. For cursor 10 and cursorOffset 3 the caret was
					// at 7, and the last branch gives 9 - 1 = 8.
					if (screen.inputFont.stringWidth(screen.expression.substring(0, screen.cursor + 1)) <= 210){
						
						screen.cursor++;
					
					} else if (screen.inputFont.stringWidth(screen.expression.substring(0, screen.cursor)) <= 210){
						
						screen.cursorOffset--;
					
					} else if (screen.inputFont.stringWidth(screen.expression.substring(0, screen.cursor)) > 210){
						
						screen.cursor--;
						screen.cursorOffset-=2;
					
					}
				}
			}
		}
	}
	
	protected final void keyPressed(int key){
		
		switch (key){
		case -8:
			
			//deleting the character before the caret
			if (!inMenu & inputLength > 0){
				// Outside edit mode the last character is cut, using the length from the last
				// paint.
				if (!editMode){
					expression = expression.substring(0, inputLength - 1);
					cursor--;
				} else if (editMode & cursorOffset < cursor - windowStart){
					expression = expression.substring(0, cursor - cursorOffset - 1)
							.concat(expression.substring(cursor - cursorOffset));
					
					// Each branch moves the caret index, cursor - cursorOffset, one place left
					// onto the deleted position. For example, with cursor 10 and cursorOffset 3,
					// cursor + 1 with cursorOffset + 2 gives 11 - 5 = 6.
					if ((windowStart > 0) | (windowStart == 0 & cursor == inputLength)){
						
						cursor--;
					
					} else if (windowStart == 0 & cursor < inputLength){
						
						// The text is one shorter now, so cursor may already be at its end.
						if (cursor < expression.length() && inputFont.stringWidth(expression.substring(0, cursor + 1)) <= 210){
							
							cursor++;
							cursorOffset += 2;
						
						} else if (inputFont.stringWidth(expression.substring(0, cursor)) <= 210){
							
							cursorOffset++;
						
						} else if (inputFont.stringWidth(expression.substring(0, cursor)) > 210){
							
							cursor--;
						
						}
					}
				}
			}
			break;
			
		// The bracket keys set a highlight only outside the menu. insertText itself ignores typing
		// while the menu is open.
		case KEY_POUND:
			
			if (!inMenu) pressedKey = 9;
			insertText(this, ")");
			break;
			
		case KEY_STAR:
			
			if (!inMenu) pressedKey = 8;
			insertText(this, "(");
			break;
			
		case KEY_NUM0:
			
			insertText(this, "0");
			break;
			
		case KEY_NUM1:
			
			insertText(this, "1");
			break;
			
		case KEY_NUM2:
			
			insertText(this, "2");
			break;
			
		case KEY_NUM3:
			
			insertText(this, "3");
			break;
			
		case KEY_NUM4:
			
			insertText(this, "4");
			break;
			
		case KEY_NUM5:
			
			insertText(this, "5");
			break;
			
		case KEY_NUM6:
			
			insertText(this, "6");
			break;
			
		case KEY_NUM7:
			
			insertText(this, "7");
			break;
			
		case KEY_NUM8:
			
			insertText(this, "8");
			break;
			
		case KEY_NUM9:
			
			insertText(this, "9");
			break;
			
		// Outside the menu this key types '+'. In the menu it moves the selection one 27 px row
		// up, wrapping from the first row at 181 to the last at 262. The next case does the same
		// downward with '-'.
		case -1:
			
			if (!inMenu) pressedKey = 1;
			insertText(this, "+");
			if (inMenu){
				selectionY -= 27;
				if (selectionY < 181){
					selectionY = 262;
				}
			}
			break;
			
		case -2:
			
			if (!inMenu) pressedKey = 2;
			insertText(this, "-");
			if (inMenu){
				selectionY += 27;
				if (selectionY > 262){
					selectionY = 181;
				}
			}
			break;
			
		case -3:
			
			// Normally this key types '/'. In edit mode it moves the caret left. Once the caret is
			// at the window's left edge with text hidden to the left, lowering cursor lets the
			// next paint recompute windowStart further left. In the menu it jumps to the first
			// row.
			if ((!inMenu) & (!editMode)){
				pressedKey = 3;
				insertText(this, "/");
			} else if (!inMenu & editMode){
				if (cursorOffset < cursor - windowStart){
					cursorOffset++;
				} else if (cursorOffset == cursor - windowStart & windowStart > 0){
					cursor--;
				}
			} else if (inMenu){
				selectionY = 181;
			}
			break;
			
		case -4:
			
			// This mirrors the left key: it types '*' normally and moves the caret right in edit
			// mode. At the window's right edge, cursor grows while text remains past it. In the
			// menu it jumps to the last row.
			if ((!inMenu) & (!editMode)){
				pressedKey = 4;
				insertText(this, "*");
			} else if ((!inMenu) & editMode){
				if (cursorOffset > 0){
					cursorOffset--;
				} else if (cursorOffset == 0 & cursor < inputLength){
					cursor++;
				}
			} else if (inMenu){
				selectionY = 262;
			}
			break;
			
		case -5:
			
			// Outside the menu this key types '.'. In the menu it acts on the selected row. 181
			// installs a fresh CalculatorScreen whose constructor starts with an empty expression.
			// 208 and 235 open text pages loaded from resources. 262 calls destroyApp(true).
			if (!inMenu){
				pressedKey = 5;
				insertText(this, ".");
			} else if (inMenu){
				if (selectionY == 181){
					CalcMini.calculatorScreen = new CalculatorScreen();
					CalcMini.display.setCurrent(CalcMini.calculatorScreen);
				} else if (selectionY == 208){
					textPage = new CalcCanvas();
					textPage.loadText("/res/Help.cm");
					textPage.title = "Помощь";
					CalcMini.display.setCurrent(textPage);
				} else if (selectionY == 235){
					textPage = new CalcCanvas();
					textPage.loadText("/res/About.cm");
					textPage.title = "О программе";
					CalcMini.display.setCurrent(textPage);
				} else if (selectionY == 262){
					CalcMini.instance.destroyApp(true);
				}
			}
			break;
			
		case -7:
			
			if (!inMenu){
			
			pressedKey = 7;
			
			// The right label drops 2 px while the key is held, and keyReleased moves it back.
			if (rightLabelY == 294){
				rightLabelY = 296;
			}
			
			// Each pass below puts the previous pass's output into a new parser. The outcome
			// reaches the screen only through resultText.
			resultText = expression;
			parser = new ExpressionParser();
			parser.expression = resultText;
			parser.validate();
			if (parser.valid){
				
			//one evaluation pass per opening bracket, plus one
			caretX = 1;
			
			// caretX and resultVisibleLength serve as scratch values here, and the next paint
			// recomputes both. For "(1+(2))*3", caretX ends at 3 and the loop below runs 4 times.
			for (loopIndex = 0; loopIndex < resultText.length(); loopIndex++){
				if (resultText.charAt(loopIndex) == '('){
					caretX++;
				}
			}
			
			for (loopIndex = 0; loopIndex <= caretX; loopIndex++){
				
				errorShown = false;
				parser = new ExpressionParser();
				parser.expression = resultText;
				
				//division by zero is detected by looking for "/0.0"
				//followed by the end of the text or an operator
				resultVisibleLength = resultText.indexOf("/0.0");
				// Only the first "/0.0" is checked. It counts as division by zero only if it ends
				// the text or is followed by an operator or bracket. "5/0.0" gives index 1 = 5 -
				// 4, an error, while "5/0.05" does not. An error stops the passes before compute
				// runs.
				if (resultVisibleLength >= 0){
					if (resultVisibleLength == resultText.length() - 4){
						errorShown = true;
					} else if (resultText.charAt(resultVisibleLength + 4) == '+'
						| resultText.charAt(resultVisibleLength + 4) == '-'
						| resultText.charAt(resultVisibleLength + 4) == '*'
						| resultText.charAt(resultVisibleLength + 4) == '/'
						| resultText.charAt(resultVisibleLength + 4) == '('
						| resultText.charAt(resultVisibleLength + 4) == ')'){
						errorShown = true;
					}
				}
				if (errorShown) break;
					
				parser.compute();
				
				resultText = parser.output;
			}
			// A leading '+' in the parser output is dropped before display.
			if (resultText.charAt(0) == '+'){
				resultText = resultText.substring(1);
			}
		
			} else if (!parser.valid){
				errorShown = true;
			}
			
			} else if (inMenu){
				// In the menu the right key does what the centre key does.
				keyPressed(-5);
			}
			
			break;
		case -6:
			
			// The left label drops 2 px until release, the selection returns to the first row, and
			// the menu toggles. rightLabelY is set for the state being entered: 296 when opening
			// the menu, 294 when closing it.
			if (leftLabelY == 296){
				leftLabelY = 298;
			}
			
			selectionY = 181;
			if (!inMenu){
				rightLabelY = 296;
			} else {
				rightLabelY = 294;
			}
			pressedKey = 6;
			inMenu = !inMenu;
			
			break;
		}
		
		this.repaint();
	}
	
	/**
	 * Repeats act as fresh presses except for -5, -6, -7 and the two bracket keys, which act only
	 * on a real press.
	 */
	public final void keyRepeated(int key){
		if ((key != -6) & (key != -7) & (key != -5) & 
				(key != Canvas.KEY_POUND) & (key != Canvas.KEY_STAR))
			keyPressed(key);
		
		// Holding star toggles edit mode once, because starPressed stays false until star is
		// released. Each keyPressed(-8) call runs while edit mode is on, so it deletes the
		// character before the caret: the '(' typed by the initial press.
		if (key == Canvas.KEY_STAR & !inMenu & starPressed){
			if (editMode){
				keyPressed(-8);
			}
			
			editMode = !editMode;
			
			if (editMode){
				keyPressed(-8);
				
			} else if (!editMode){
				// Leaving edit mode puts cursor at the end known from the last paint, so typing
				// appends again.
				cursor = inputLength;
				repaint();
			}
			
			starPressed = false;
		}
	}
	
	protected final void keyReleased(int key){
		// Only the keys that set a highlight clear it on release. Digit keys never set one.
		if (key == -1 | key == -2 | key == -3 | 
			key == -4 | key == -5 | key == -6 |
			key == -7 | key == KEY_STAR | key == KEY_POUND) {pressedKey = 0;}
		if (key == -6){
			leftLabelY = 296;
		}
		if (key == -7){
			if (!inMenu){ 
				rightLabelY = 294;
			} else {
				rightLabelY = 296;
			}
		}
		
		// Releasing star re-arms the long-press toggle.
		if (key == KEY_STAR) starPressed = true;
		
		repaint();
	}
	
	/**
	 * starPressed starts true, so the first held star can toggle edit mode. selectionY stays 0
	 * until the left key sets it to 181. An IOException stops image loading at the failing file
	 * and is ignored.
	 */
	protected CalculatorScreen(){
	
		this.setFullScreenMode(true);
		leftLabelY = 296; rightLabelY = 294;
		cursor = 0; expression = ""; resultText = "";
		inMenu = false; errorShown = false;
		starPressed = true;
		
		try {
			skinImage = Image.createImage("/res/img/skin.png");
			menuImage = Image.createImage("/res/img/menu.png");
			selectImage = Image.createImage("/res/img/select.png");
			leftArrowImage = Image.createImage("/res/img/left.png");
			rightArrowImage = Image.createImage("/res/img/right.png");
			upArrowImage = Image.createImage("/res/img/up.png");
			downArrowImage = Image.createImage("/res/img/down.png");
			pressLeftImage = Image.createImage("/res/img/pressleft.png");
			pressRightImage = Image.createImage("/res/img/pressright.png");
			centerImage = Image.createImage("/res/img/center.png");
			leftKeyImage = Image.createImage("/res/img/left1.png");
			rightKeyImage = Image.createImage("/res/img/right1.png");
		} catch (IOException exc){	
		}
		
		inputFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		selectedFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		menuFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		equalsFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
	
		// The overlay is black with alpha 0x7F out of 0xFF, sized for the larger of the two
		// drawRGB regions.
		backgroundPixels = new int[240*177];
		
		for (loopIndex = 0; loopIndex < backgroundPixels.length; loopIndex++){
			//an A8R8G8B8 value. the first eight bits
			//set the color's transparency, the rest set its RGB value.
			backgroundPixels[loopIndex] = 0x7F000000;
		}
		
	}
	
}
