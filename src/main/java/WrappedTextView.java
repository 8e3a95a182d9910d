/*
 * Draws word-wrapped text between leftMargin and rightBound, from topY down to bottomBound,
 * starting at character scrollOffset. When not all of the text fits, it also draws a proportional
 * scrollbar. paintText records pageEnd, the first character not shown, and keeps the Graphics
 * whose font the scroll methods measure with. So text and the bounds must be set, and paintText
 * must have run, before any scroll or page method. Those methods change only scrollOffset, and the
 * change appears at the next paintText.
 */
import javax.microedition.lcdui.Graphics;

public final class WrappedTextView{
	
	private int textLength, lineStart, scanIndex, wordIndex, drawY, pageEnd, thumbTop, thumbBottom;
	protected int leftMargin, topY, rightBound, bottomBound, scrollbarTop, scrollbarBottom;
	protected String text;
	private String currentLine = "";
	private Graphics graphics;
	private int scrollOffset = 0;
	
	protected final void paintText(Graphics device){
		
		graphics = device;
		textLength = text.length();
		lineStart = scrollOffset;
		drawY = topY;

		for (scanIndex = scrollOffset; scanIndex < textLength; scanIndex++){
			// A line is drawn only if it fits fully above bottomBound.
			if (drawY > bottomBound - device.getFont().getHeight()){
					break;
			}
			
			// A '\n' ends a line, and a '\r' just before it is left out of the drawn text.
			if (text.charAt(scanIndex) == '\n'){
				if (scanIndex > lineStart && text.charAt(scanIndex - 1) == '\r'){
					currentLine = text.substring(lineStart, scanIndex - 1);
				} else {
					currentLine = text.substring(lineStart, scanIndex);
				}
				device.drawString(currentLine, leftMargin, drawY, 0);
				
				drawY += device.getFont().getHeight();
				lineStart = scanIndex + 1;
				
			} else {
				currentLine = text.substring(lineStart, scanIndex);
				// Once the pending line is wider than the space, it is cut at its last space and
				// scanning resumes after that space. With no space, the last character, which made
				// it overflow, starts the next line.
				if (device.getFont().stringWidth(currentLine) > rightBound - leftMargin){
					
					//splitting the text into lines at spaces
					for (wordIndex = currentLine.length() - 1; wordIndex >= 0; wordIndex--){
						if (currentLine.charAt(wordIndex) == ' '){
							currentLine = currentLine.substring(0, wordIndex);
							lineStart += wordIndex + 1;
							scanIndex = lineStart;
							break;
						}else if (wordIndex == 0){
							currentLine = currentLine.substring(0, currentLine.length() - 1);
							lineStart = scanIndex - 1;
							scanIndex--;
						}
					}
					
					device.drawString(currentLine, leftMargin, drawY, 0);
					drawY += device.getFont().getHeight();
				}
			}
			
		}
		// pageEnd records the first character not shown; all the text if it ends in '\n' and fits.
		pageEnd = lineStart;
		
		// The last line has no '\n', so it is drawn here. currentLine stops one short of the final
		// scan index, which is why the final character is appended.
		if ((drawY <= bottomBound - device.getFont().getHeight()) & 
				(textLength > 0 && text.charAt(textLength - 1) != '\n')){
			device.drawString(currentLine.concat(text.substring(textLength - 1)), leftMargin, drawY, 0);
			pageEnd = textLength;
		}
		
		// For example, 1000 characters, a 100 px bar, scrollOffset 200 and pageEnd 350 give a
		// thumb from 20 to 35 px. A zero-height thumb is widened to 1 px.
		if (pageEnd - scrollOffset < textLength){
			thumbTop = scrollOffset * (scrollbarBottom - scrollbarTop)/textLength;
			thumbBottom = pageEnd * (scrollbarBottom - scrollbarTop)/textLength;
			if (thumbBottom == thumbTop){
				thumbBottom += 1;
			}
			device.fillRect(rightBound + 1, scrollbarTop + thumbTop, 2, thumbBottom - thumbTop);
		}
	}
	
	protected final void scrollUpLine(){
		if (scrollOffset > 0){
			
			// drawY holds the old offset here. The backward search starts two characters back so
			// that a '\n' just before the old offset is skipped and the previous paragraph's start
			// is found. The forward pass then rewraps that paragraph and keeps the last wrap point
			// before the old offset.
			drawY = scrollOffset;
			scrollOffset = 0;
			for (scanIndex = drawY - 2; scanIndex >= 0; scanIndex--){
				if (text.charAt(scanIndex) == '\n'){
					scrollOffset = scanIndex + 1;
					break;
				}
			}
			
			for (scanIndex = scrollOffset; scanIndex < drawY - 1; scanIndex++){
				if (graphics.getFont().stringWidth(text.substring(
						scrollOffset, scanIndex)) > rightBound - leftMargin){
					if (text.substring(scrollOffset, scanIndex - 1).lastIndexOf(' ') >= 0){
						scrollOffset += text.substring(scrollOffset, scanIndex - 1).lastIndexOf(' ') + 1;
					} else {
						scrollOffset = scanIndex - 1;
					}
				}
			}
		}
	}
	
	protected final void scrollDownLine(){
		// Moves scrollOffset to the start of the next line: past the next '\n', or to the wrap
		// point paintText would use. Nothing changes once the page already reaches the end.
		if (pageEnd < textLength){
			for (scanIndex = scrollOffset; scanIndex < textLength; scanIndex++){
				if (text.charAt(scanIndex) == '\n'){
					scrollOffset = scanIndex + 1;
					break;
				} else if (graphics.getFont().stringWidth(text.substring(
						scrollOffset, scanIndex)) > rightBound - leftMargin){
					if (text.substring(scrollOffset, scanIndex - 1).lastIndexOf(' ') >= 0){
						scrollOffset += text.substring(scrollOffset, scanIndex - 1).lastIndexOf(' ') + 1;
					} else {
						scrollOffset = scanIndex - 1;
					}
					break;
					
				}
			}
		}
	}
	
	protected final void pageUp(){
		// Calls scrollUpLine once per line that fits, stopping early at the top. For example, 200
		// px with a 20 px font gives 10 lines.
		for (wordIndex = 0; wordIndex < (bottomBound - topY)/
				graphics.getFont().getHeight(); wordIndex++){
			if (scrollOffset > 0){
				scrollUpLine();
			} else {
				break;
			}
		}
	}
	
	protected final void pageDown(){
		// The first hidden character becomes the new top, so no line is shown twice.
		if (pageEnd < textLength){
			scrollOffset = pageEnd;
		}
	}
	
	

	protected WrappedTextView(){
		
	}
	
}
