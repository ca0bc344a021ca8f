// Stand-in for the game's replay server, which is not here: an HTTP server on 127.0.0.1 that
// answers a GET such as /replay?file=mission.rep&A=123 with the Base64 text of that file from
// its folder of recorded games, and 404 for a file that the folder does not hold.
// Usage: java -cp target/test-classes stubs.C_ReplayServer <port> <folder of replays>
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

public class C_ReplayServer
{
	public static HttpServer Start(int i_iPort, File i_oFolder) throws IOException
	{
		HttpServer oServer = HttpServer.create(new InetSocketAddress("127.0.0.1", i_iPort), 0);
		oServer.createContext("/", oExchange ->
		{
			String szQuery = oExchange.getRequestURI().getQuery();
			String szFile = (szQuery == null) ? "" : szQuery.replaceAll("(^|.*&)file=([^&]*).*", "$2");
			byte[] abBody = null;
			if (Arrays.asList(i_oFolder.list()).contains(szFile))
				abBody = Base64.getEncoder().encode(Files.readAllBytes(new File(i_oFolder, szFile).toPath()));
			oExchange.sendResponseHeaders(abBody == null ? 404 : 200, abBody == null ? -1 : abBody.length);
			try (OutputStream oOut = oExchange.getResponseBody())
			{
				if (abBody != null)
					oOut.write(abBody);
			}
		});
		oServer.start();
		return oServer;
	}

	public static void main(String[] i_aszArgs) throws IOException
	{
		Start(Integer.parseInt(i_aszArgs[0]), new File(i_aszArgs[1]));
		System.out.println("Replay server stand-in on 127.0.0.1:" + i_aszArgs[0] + ", serving " + i_aszArgs[1]);
	}
}
