/*
 * Reads a classpath resource into content one byte at a time, one char per byte. A read error ends
 * the loop and keeps what was read so far. The reader is closed in finally, and a close error is
 * ignored.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceTextLoader{

	protected String content = "";
	private int readByte;
	
	protected final void loadResource(String file){
	
		InputStream resourceStream = getClass().getResourceAsStream(file);
		DataInputStream textReader = new DataInputStream(resourceStream);
		readByte = 0;
		StringBuffer textBuffer = new StringBuffer();
		
		//the file is encoded with Windows-1251; bytes 192-255 are
		//mapped to the matching Cyrillic letters of Unicode.
		try {
			while ((readByte = textReader.read()) != -1){
				if (readByte >= 192 & readByte <= 255){
					// Adding 848 maps 192 to 1040 (U+0410) and 255 to 1103 (U+044F).
					readByte += 848;
				}
				textBuffer.append((char)readByte);
			}
		}catch (IOException exc){
		}finally {
			try {
				textReader.close();
			}catch (IOException closeExc){
			}
		}
		
		content = textBuffer.toString();
		
	}
	
	protected ResourceTextLoader(){
		
	}

}
