package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThrottledInputStream extends FilterInputStream
{

	public int bytesRead;
	/**
	 * Static, so throttling applies to every instance at once.
	 */
	public static boolean throttled=false;
	public static int throttleFactor=1;
	public ThrottledInputStream(InputStream inStream)
	{
		super(inStream);
		this.bytesRead=0;
	}

	public int read() throws IOException {
		int result=super.read();
		// End of stream (-1) is not counted.
		if(result!=-1) ++this.bytesRead;
		if(throttled==false) return result;
		// busy-wait after every 10240 bytes when throttling is on
		if((this.bytesRead % 10240)==0)
		{
			// Each pause spins 5,000,000 times throttleFactor empty iterations.
			for(int i=0;i<5000*throttleFactor;i++)
			{
				for(int k=0;k<1000;k++) {}
			}
			return result;
		}
		else return result;
	}

	public int read(byte[] byteBuffer) throws IOException {
		return read(byteBuffer, 0, byteBuffer.length);
	}

	/**
	 * Reads byte by byte through read() so every byte is counted and throttled; returns 0 for a
	 * length of 0, and -1 only if no byte was read.
	 */
	public int read(byte[] byteBuffer, int off, int len) throws IOException
	{
		int inChar;
		int inBytesRead = 0;
		if (len == 0) return 0;
		do
		{
			inChar = read();
			if (inChar == -1)
			{
				if (inBytesRead > 0)
				{
					return inBytesRead;
				}
				else
				{
					return -1;
				}
			}
			++inBytesRead;
			byteBuffer[off] = (byte)inChar;
			++off;
			--len;
		}
		while(len>0);

		return inBytesRead;
	}
	public int getBytesRead()
	{
		return this.bytesRead;
	}
}
