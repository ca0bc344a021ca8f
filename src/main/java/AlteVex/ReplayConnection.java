package AlteVex;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import net.iharder.Base64;

public class ReplayConnection
{
	/**
	 * Download a replay from a given URL and load it into memory.
	 * @param i_szURL The URL to the replay.
	 * @return A replay object.
	 */
	public C_Replay getReplay(String i_szURL)
	{
		URL urlReplay = null;
		InputStream inputstream = null;
		try
		{
			// The appended timestamp makes every request URL distinct. i_szURL must already carry
			// a query string for the & to join onto it.
			urlReplay = new URL(i_szURL + "&A=" + System.nanoTime());
			inputstream = urlReplay.openStream();
			byte[] data_base64 = new byte[524288];
			int iPos = 0;
			int iCount;
			do
			{
				// A full buffer doubles, so a replay of any size is read whole.
				if(iPos == data_base64.length)
					data_base64 = Arrays.copyOf(data_base64, iPos * 2);
				iCount = inputstream.read(data_base64, iPos, data_base64.length - iPos);
				iPos += iCount;
			} while(iCount > 0);
			inputstream.close();
			// trim strips the zero bytes left in the unused tail of the buffer before decoding.
			byte[] data_bin = Base64.decode(new String(data_base64).trim());
			C_Replay clReplay = new C_Replay();
			clReplay.LoadFromMem(data_bin);
			return clReplay;
		}
		catch (Exception e)
		{
			try
			{
				if(inputstream!=null)
					inputstream.close();
			} catch(Exception ee){}
			System.out.println(e.getMessage());
			return null;
		}
	}
}
