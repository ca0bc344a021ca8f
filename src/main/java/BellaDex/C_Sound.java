package BellaDex;

import DradeRen.C_Loader;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 *  This class provides means for playing sound samples in your applet.
 */
public class C_Sound
{
	/** Maximum number of loaded and buffered samples. */
	private static final int MAXLOADEDSOUNDS = 32;
	/** Maximum number of sound samples playing simultaneously. */
	private static final int MAXCHANNELS = 8;

	/** Flag for initialization success. */
	private boolean m_bInited = false;
	
	// The audio format of the loaded files. Used for buffering the streams.
	private AudioFormat m_oFormat;

	// Indicates whether sound output is active.
	private boolean m_bMute = false;
	
	// The main buffer which stores samples allocated in Java ways. 
	private byte[][] m_oSampleDataList = new byte[MAXLOADEDSOUNDS][];
	
	// Array of handles of Java sound channels. A channel is a sound mixer already instanceated.
	private SourceDataLine[] m_oChannels = new SourceDataLine[MAXCHANNELS];
	
	// These variables indicate which loaded sample is playing on a specific channel. If the 
	// ChPlaying is -1, the place is free for playing another sample.
	private int[]     m_aiChPlaying  = new int[MAXCHANNELS];
	/**
	 * Byte offset into the playing sample of the next byte to write.
	 */
	private int[]     m_aiChPos      = new int[MAXCHANNELS];
	private boolean[] m_abChLoop     = new boolean[MAXCHANNELS];
	// Indicates how many channels were successfully allocated.
	private int m_iNumChannels = 0;
	
	// Reference to the singleton.
	private static C_Sound s_oSound = null;
	
	/**
	 * The destructor. Stops playing sounds and closes any running mixers.
	 */
	protected void finalize() throws Throwable
	{
		super.finalize();	
		if(!m_bInited)
			return;
		
		for (int i=0; i<m_iNumChannels; ++i)
		{
			m_oChannels[i].stop();
			m_oChannels[i].close();
		}
	}

	/* 
	 * Return a reference to the only C_Sound object.
	 * @return A reference to the only C_Sound object.
	 */
	public static C_Sound GetSoundObject()
	{
		if(s_oSound==null)
			s_oSound = new C_Sound();
		return s_oSound;
	}
	
	/**
	 * Destroys the singleton. Call it to avoid memory leaks if you want to destroy 
	 * your applet at runtime.
	 */
	public static void DestroySoundObject()
	{
		// The open channels are stopped and closed here, not left to the finalizer.
		if(s_oSound != null && s_oSound.m_bInited)
			for (int i=0; i<s_oSound.m_iNumChannels; ++i)
			{
				s_oSound.m_oChannels[i].stop();
				s_oSound.m_oChannels[i].close();
			}
		s_oSound = null;
	}
	
	/**
	 * Initializes the sound system.
	 */
	public void Init()
	{
		// Set the internal format.
		m_oFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100.0f, 16, 2, 4, 44100.0f, false);
		// The format is 44.1 kHz, 16-bit signed, stereo and little-endian, which makes 4 bytes per
		// frame. Update sizes its writes from this frame rate.
		m_dFramesPerSec = m_oFormat.getFrameRate();
		// Prepare to create the sound mixers.
		DataLine.Info oInfo = new DataLine.Info(SourceDataLine.class, m_oFormat);		
		// Try to allocate the channels.
		try
		{
			m_iNumChannels = 0;
			for(int i=0; i<MAXCHANNELS; ++i)
			{
				m_aiChPlaying[i] = -1;
				m_oChannels[i] = (SourceDataLine)AudioSystem.getLine(oInfo);
				// The 200000-byte buffer holds 50000 frames, about 1.13 seconds at this format.
				m_oChannels[i].open(m_oFormat, 200000);					
				m_oChannels[i].start();
				++m_iNumChannels;
			}
		} 
		catch (LineUnavailableException e) 
		{
			System.out.println(e.getMessage());
			// A partial allocation still counts as initialized and plays on the channels that
			// opened. With none open, the object stays uninitialized and the other methods return
			// early.
			if(m_iNumChannels==0)
				return;
		}
		m_bInited = true;
	}
	
	/**
	 * Use this method to load a sound file into a buffer.
	 * @param i_szFile A path to the file containing a WAV stream. Use / as a separator.
	 * @param i_iIndex Maximum is defined by MAXLOADEDSOUNDS. You use this index later to refer to this buffer.
	 * @return false if file can't be opened, or is a format not supported.
	 */
	public boolean LoadSound(String i_szFile, int i_iIndex)
	{
		if(i_iIndex>=MAXLOADEDSOUNDS || !m_bInited)
			return false;
		
		boolean bResult = true;
		InputStream pStream = C_Loader.GetStream(i_szFile);
		try 
		{
			// AudioSystem.getAudioInputStream needs mark/reset to probe the file type, and the
			// buffered wrapper provides it.
			InputStream bufferedIn = new BufferedInputStream(pStream);
			AudioInputStream oStreamInput = AudioSystem.getAudioInputStream(bufferedIn);
			m_oSampleDataList[i_iIndex] = ReadWAVConverted(oStreamInput, m_oFormat);
			oStreamInput.close();
			bResult = (m_oSampleDataList[i_iIndex] != null);
		}
		catch (Exception e)
		{
			bResult = false;
			System.out.println(e.getMessage());
		}
		return bResult;
	}

	/**
	 * Turns sound output on or off.
	 * @param i_bMute True to turn off sound output, false to turn it back on.
	 */
	public void SoundOff(boolean i_bMute)
	{
		m_bMute = i_bMute;
	}
	
	/**
	 * Use this method to play a sound at his maximum volume and in the center of the speakers.
	 * @param i_iIndex The index of the buffered sound which you want to play.
	 * @return The channel number if a free spot was availabe for playing the sound on it, or -1 if no spot was available.
	 */
	public int PlaySound(int i_iIndex)
	{
		return PlaySound(i_iIndex, 100.0, 0.0, false);
	}
	
	/**
	 * Use this method to play a buffered sound file.
	 * @param i_iIndex The number of the buffered sound which you want to play.
	 * @param i_dPercentVol Desired volume expressed in percents (100 means maximum volume).
	 * @param i_dPan Desired panning. 0 means centered panning, -1 means to the left speaker, 1 means to the right speaker.
	 * @param i_bLoop true if the sample must be played in an infinite loop. false if the sample must be played only once.
	 * @return The index of the channel on which the sample is playing, or -1 if no spot was available for playing.
	 */
	public int PlaySound(int i_iIndex, double i_dPercentVol, double i_dPan, boolean i_bLoop)
	{
		// While muted, no sound starts and -1 is returned.
		if(m_oSampleDataList[i_iIndex] == null || !m_bInited || m_bMute)
			return -1;
		
		for (int i=0; i<m_iNumChannels; ++i)
		{			
			// A channel is reused only when it is free and fully drained, so audio still queued
			// from an earlier sound is never cut off or mixed in.
			if(m_aiChPlaying[i] == -1 && m_oChannels[i].available() == m_oChannels[i].getBufferSize())
			{
				SetVolAndPan(m_oChannels[i], i_dPercentVol, i_dPan);													
				m_aiChPlaying[i] = i_iIndex;
				m_abChLoop[i] = i_bLoop;
				m_aiChPos[i] = 0;
				return i;
			}				
		}		
		return -1;
	}	
	
	/**
	 * Use this method to immediately stop playing a sample.
	 * @param i_iChannel The channel's index on which you are playing your sample on.
	 */
	public void StopSound(int i_iChannel)
	{
		if(i_iChannel == -1 || !m_bInited)
			return;
		
		m_aiChPlaying[i_iChannel] = -1;
		// Flushing discards data already queued in the line, so the sound stops at once instead of
		// draining.
		m_oChannels[i_iChannel].flush();		
	}
	
	/**
	 * Use this method to change a sample's volume and panning after it is started.
	 * @param i_iChannel The channel's index on which you are playing your sample.
	 * @param i_dPercentVol Desired volume expressed in percents (100 means maximum volume).
	 * @param i_dPan Desired panning. 0 means centered panning, -1 means to the left speaker, 1 means to the right speaker.
	 */
	public void ChangeVolAndPan(int i_iChannel, double i_dPercentVol, double i_dPan)
	{
		if(i_iChannel == -1 || !m_bInited)
			return;
		
		SetVolAndPan(m_oChannels[i_iChannel], i_dPercentVol, i_dPan);													
	}
		
	/**
	 * Update method responsible of feeding music to the streams. Must be called once per frame.
	 * @param dTime The time elapsed since the last call of this method in milliseconds.
	 */
	public void Update(double dTime)
	{
		if(!m_bInited || m_bMute)
			return;
		
		int iBytesToRender;
		int iBytesToEOF;
		boolean bEOF;
		int iFrameSize = m_oFormat.getFrameSize();
		int iPos;
		int iNumBytes;
		int i;

		for (i=0; i<m_iNumChannels; ++i)
		{			
			int iIndex = m_aiChPlaying[i];
			
			// Flush a free channel that still reports itself active with an empty buffer.
			if(m_oChannels[i].isActive() && m_oChannels[i].available() == m_oChannels[i].getBufferSize() && iIndex == -1)
			{
				m_oChannels[i].flush();
			}
			
			if(iIndex == -1)
				continue;

			iPos  = m_aiChPos[i];
			double dChTime = dTime;
			
			// If the channel is playing and went to zero (this also happens at start)
			// we add a small offset (150 ms) at the beginning, for this channel only
			if( iPos == 0)
			{					
				dChTime += 150.0;
			}
									
			// Depending on how much time has passed, calculate how much data to render. (10 % extra)
        	iBytesToRender = (int)((dChTime * 1.1 * m_dFramesPerSec * 0.001))*iFrameSize;
		
			// Limit the render count to the free space in the channel's buffer
			iBytesToRender = Math.min(m_oChannels[i].available() , iBytesToRender);
			// The cap at available() keeps write from blocking, since SourceDataLine.write waits
			// until every byte fits.
			iNumBytes = iBytesToRender;
			iBytesToEOF = m_oSampleDataList[iIndex].length - iPos;			
			bEOF = false;

			// At the end of the sample only the tail is written, and iBytesToRender keeps the
			// shortfall for a loop wrap. Example: 3104 to render with 1000 left writes 1000 and
			// keeps 2104.
			if (iBytesToEOF <= iBytesToRender)
			{	
				bEOF = true;
				iNumBytes = iBytesToEOF; // Only data until EOF.
				iBytesToRender -= iBytesToEOF; // Subtract what was played to get what was missed.				
			}

			if (iNumBytes>0)
			{				
				m_oChannels[i].write(m_oSampleDataList[iIndex], iPos, iNumBytes); 
				m_aiChPos[i] += iNumBytes;				
			}
				
			// The end is reached.			
			if (bEOF)
			{
				if(m_abChLoop[i])
				{
					// The shortfall is filled from the sample start, so a looping sound continues
					// without a gap; a sample shorter than the shortfall is written once, whole.
					iBytesToRender = Math.min(iBytesToRender, m_oSampleDataList[iIndex].length);
					m_oChannels[i].write(m_oSampleDataList[iIndex], 0, iBytesToRender); 
					// Continue from where the data written after looping ended.
					m_aiChPos[i] = iBytesToRender;
				}
				else
				{
					// Bytes already written still play out, and the channel becomes reusable once
					// its buffer drains.
					m_aiChPlaying[i] = -1;
				}
			}
		}
	}

	/**
	 * Use this method to set volume and panning of a streaming channel.
	 * @param i_oChannel The stream which you want to set volume or panning of.
	 * @param i_dPercentVol Desired volume expressed in percents (100 means maximum volume).
	 * @param i_dPan Desired panning. 0 means centered panning, -1 means to the left speaker, 1 means to the right speaker.
	 */
	private void SetVolAndPan(SourceDataLine i_oChannel, double i_dPercentVol, double i_dPan)
	{				
		// Set player's volume.
		if(i_oChannel.isControlSupported(FloatControl.Type.MASTER_GAIN))
		{
			try
			{
				// Get the gain control.
				FloatControl oCtrlGain = (FloatControl)i_oChannel.getControl(FloatControl.Type.MASTER_GAIN);
				// Convert the volume parameter (0-100) to float format (0-1)
				double value = i_dPercentVol / 100.0;
				// Convert the linear volume to decibels.
		        float dB = (float)(Math.log(value==0.0?0.0001:value)/Math.log(10.0)*20.0);
		        // Assign volume value (in db).
				oCtrlGain.setValue(dB);
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
			}
		}
		// Set player's panning.
		if(i_oChannel.isControlSupported(FloatControl.Type.PAN))
		{
			// Pan must lie within the control's range, normally -1..1. setValue throws for
			// anything outside it, leaving the pan unchanged.
			try
			{
				// Get the pan control.
				FloatControl oCtrlPan = (FloatControl)i_oChannel.getControl(FloatControl.Type.PAN);
				// Assign the panning.
				oCtrlPan.setValue((float)i_dPan);
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
			}
		}
	}
	
	/**
	 * Loads and converts to "native" audio format a WAV sample object.
	 * @param i_oInput The stream which you want to load from.
	 * @param i_stAfOut The output audio format. It must be PCM. See Java Sound for more details.
	 * @return An array with the converted sound samples.
	 */
	private byte[] ReadWAVConverted(AudioInputStream i_oInput, AudioFormat i_stAfOut)
	{
		// Get the input stream information.
		AudioFormat stAfIn = i_oInput.getFormat();
		// Get the audio length.
		int iNumFramesIn = (int)i_oInput.getFrameLength();
		// Get the frame size.
		int iFrameSizeIn = stAfIn.getFrameSize();
		// Get the number of channels in the input stream.
		int iNumChIn = stAfIn.getChannels();		
		// Get the input sample size in bytes.
		int iNumBytesPerSampleIn = stAfIn.getSampleSizeInBits()/8;
		// Get the number of channels in the output stream.
		int iNumChOut = i_stAfOut.getChannels();
		// Get the output sample size in bytes.
		int iNumBytesPerSampleOut = i_stAfOut.getSampleSizeInBits()/8;
		
		// Allocate the input buffer.
		int iLengthIn = iNumFramesIn*iFrameSizeIn;
		// The buffer is sized from the stream's declared frame length, so the whole sample is held
		// in memory at once.
		byte[] aInput = new byte[iLengthIn];
		
		int iNumRead, iOffset = 0;
		try
		{
			// Fill the input buffer with the stream data.
			do 
			{
				// read may return fewer bytes than asked, so reading continues until it returns 0
				// or -1, which includes the zero-length read once the buffer is full. A read error
				// keeps whatever was already read.
				iNumRead = i_oInput.read(aInput, iOffset, iLengthIn - iOffset);
	            if(iNumRead > 0) 
	            {
	            	iOffset += iNumRead;
	            } 	            
			} while(iNumRead > 0);
		} 
		catch (Exception e) 
		{
			System.out.println(e.getMessage());
		}
		
		// If the format matches, return the filled buffer.
		if (i_stAfOut.matches(stAfIn))
		{	
			return aInput;
		}
		
		// Check if the source stream sample size is 16 bits.
		if(stAfIn.getSampleSizeInBits()==16 && i_stAfOut.getSampleSizeInBits()==16)
		{
			// Check if endianness match.
			if(stAfIn.isBigEndian()!=i_stAfOut.isBigEndian())
			{
				// Byte order is never swapped, so mismatched endianness cannot be converted and
				// loading fails.
				return null;
			}
			
			// Calculate the sample rate ratio.
			double dSampleStep = stAfIn.getFrameRate() / i_stAfOut.getFrameRate();
			
			// Allocate the output buffer.
			// Whole frames only, as a line takes no part of a frame.
			int iLengthOut = (int)(iNumFramesIn / dSampleStep) * i_stAfOut.getFrameSize();
			// Example: 22050 Hz mono input with 22050 frames gives a step of 0.5 and 22050*4/0.5 =
			// 176400 output bytes, with each input frame used twice.
			byte[] aOutput = new byte[iLengthOut];
			
			// Local variables to store the offset between input and output.
			double dInputFrame = 0;
			// The nearest lower input frame is used, with no interpolation. iCh % iNumChIn repeats
			// a mono input's only channel into both output channels.
			int    iCh         = 0;
			int    iHiLo       = 0;
			
			// Loop calculating the output values.
			for (int i=0; i<iLengthOut; ++i)
			{
				// Calculate the datum's offset inside the frame.
				int iSrcFrameOffset = (iCh % iNumChIn) * iNumBytesPerSampleIn +
									   iHiLo % iNumBytesPerSampleIn;
				// Calculate the datum's offset inside the stream.
				int iSrcPos = ((int)dInputFrame) * iFrameSizeIn + iSrcFrameOffset;
				// Assign the output byte.
				aOutput[i] = aInput[iSrcPos];
	
                // Increase the iHiLo counter to move to the next byte.
	            ++iHiLo;
	            // Check if already wrote all the bytes in this sample.                
				if(iHiLo == iNumBytesPerSampleOut)                
				{                	
					// Set the high/low counter to the left most byte.
					iHiLo = 0;  
					// Advance the channel.
					++iCh;
					// If the channel is the rightmost one, go to the next input frame.
					if(iCh == iNumChOut) 
					{
						iCh = 0;
						// The rate ratio is added once per output frame, and its integer part
						// picks the source frame.
						dInputFrame += dSampleStep;
					}
				}		
			}
			return aOutput;
		}
		// Only 16-bit to 16-bit input is converted; any other sample size returns null.
		return null;	
	}		
	
	/** The output's frame rate. */
	private double m_dFramesPerSec;
}
