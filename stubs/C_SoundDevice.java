// Stand-in for the sound device, which this machine does not have: a mixer, registered through
// META-INF/services, that hands out source lines for any format. A line takes what is written to
// it at once; when the system property sound.stub.file names a file the bytes are appended there,
// otherwise they are dropped. Only the calls that BellaDex.C_Sound and AudioSystem.getLine make are
// answered; any other call gets false, zero or null.
package stubs;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class C_SoundDevice extends MixerProvider
{
	private static final Mixer.Info s_oInfo = new Mixer.Info("Sound device stand-in", "stubs", "Drops or saves sound", "1") {};

	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] { s_oInfo };
	}

	public Mixer getMixer(Mixer.Info i_oInfo)
	{
		if (i_oInfo != s_oInfo)
			throw new IllegalArgumentException("Unknown mixer " + i_oInfo);
		return (Mixer)Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class<?>[] { Mixer.class }, (oProxy, oMethod, aoArgs) ->
		{
			switch (oMethod.getName())
			{
				case "getMixerInfo":	return s_oInfo;
				case "isLineSupported":	return ((Line.Info)aoArgs[0]).getLineClass() == SourceDataLine.class;
				case "getMaxLines":		return AudioSystem.NOT_SPECIFIED;
				case "getLine":			return NewLine();
				default:				return Answer(oProxy, oMethod.getName(), oMethod.getReturnType(), aoArgs);
			}
		});
	}

	private static SourceDataLine NewLine()
	{
		int[] aiBufferSize = { 0 };
		boolean[] abActive = { false };
		return (SourceDataLine)Proxy.newProxyInstance(SourceDataLine.class.getClassLoader(), new Class<?>[] { SourceDataLine.class }, (oProxy, oMethod, aoArgs) ->
		{
			switch (oMethod.getName())
			{
				case "open":
					aiBufferSize[0] = (aoArgs != null && aoArgs.length == 2) ? (Integer)aoArgs[1] : 65536;
					return null;
				case "start":			abActive[0] = true;		return null;
				case "stop":
				case "close":			abActive[0] = false;	return null;
				case "isActive":		return abActive[0];
				case "available":
				case "getBufferSize":	return aiBufferSize[0];
				case "write":
					String szFile = System.getProperty("sound.stub.file", "");
					if (szFile.length() > 0)
					{
						try (FileOutputStream oOut = new FileOutputStream(szFile, true))
						{
							oOut.write((byte[])aoArgs[0], (Integer)aoArgs[1], (Integer)aoArgs[2]);
						}
					}
					return aoArgs[2];
				default:				return Answer(oProxy, oMethod.getName(), oMethod.getReturnType(), aoArgs);
			}
		});
	}

	private static Object Answer(Object i_oProxy, String i_szName, Class<?> i_oType, Object[] i_aoArgs)
	{
		if (i_szName.equals("equals"))		return i_oProxy == i_aoArgs[0];
		if (i_szName.equals("hashCode"))	return System.identityHashCode(i_oProxy);
		if (i_szName.equals("toString"))	return "Sound device stand-in";
		if (i_oType == boolean.class)		return false;
		if (i_oType == int.class)			return 0;
		if (i_oType == long.class)			return 0L;
		if (i_oType == float.class)			return 0f;
		return null;
	}
}
