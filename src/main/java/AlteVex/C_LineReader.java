package AlteVex;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class C_LineReader
{
	private FilterInputStream stream;

	public C_LineReader(InputStream oIS)
	{
		stream = new DataInputStream(oIS);
	}

	/**
	 * Each byte becomes one char. A line ends at LF, CR, CRLF or end of input. More than 200 bytes
	 * split the line across calls; a terminator right after 200 bytes still ends that line.
	 */
	public String readLine() throws IOException
	{
		char[] buffer = new char[200];
		int offset = 0;
		boolean bEOF = false;
		try
		{
			loop:
			while(true)
			{
				int thisByte = stream.read();
				switch(thisByte)
				{
					case -1:
						bEOF = true;
						//no break
					case  10:
						break loop; // terminates loop
					case  13:
						int nextByte = stream.read();
						if(nextByte != 10 && nextByte != -1)
						{
							// A lone CR is followed by a byte of the next line; it is pushed back,
							// and the stream is wrapped only once.
							if(!(stream instanceof PushbackInputStream))
								stream = new PushbackInputStream(stream);
							((PushbackInputStream) stream).unread((byte) nextByte);
						}
						break loop;
					default:
						if(offset == buffer.length)
						{
							// The 201st byte starts the next call's line.
							if(!(stream instanceof PushbackInputStream))
								stream = new PushbackInputStream(stream);
							((PushbackInputStream) stream).unread(thisByte);
							break loop;
						}
						buffer[offset++] = (char) thisByte;
						break; 
				}
			}
		}
		catch(EOFException e)
		{
			bEOF = true;
		}
		// Null only when end of input comes before any byte; a last line with no terminator is
		// still returned.
		if(bEOF && offset == 0)
		{
			return null;
		}
		else
		{
			return String.copyValueOf(buffer, 0, offset);
		}
	}
}
