package DradeRen;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

/*
 * This class contains methods for loading resources.
 * 
 */
public class C_Loader
{
	/** The class loader itself. */
	private static ClassLoader s_oLoader = null;
	
	/**
	 * Initialization method. Call it at the begininng of your program with a reference to a Component object.
	 * @param i_oComponent A reference to a Component object.
	 */
	public static void Init(Component i_oComponent)
	{
		// Must run before any loading method. Until then s_oLoader is null, so every loader call
		// fails inside its try block and yields null.
		s_oLoader = i_oComponent.getClass().getClassLoader();
	}
	
	/**
	 * Use this method to load an image. If the image is not found it returns null and doesn't throw any exceptions.
	 * @param i_szFile The relative path to the image file. Use / as a separator.
	 * @return The loaded image or null if the file could not be found or is corrupt.
	 */
	public static Image LoadImage(String i_szFile)
	{
		InputStream pStream;
		BufferedImage oImg = null;

		try 
		{
			// Open the stream to the resource.
			pStream = s_oLoader.getResourceAsStream(i_szFile);
			if(pStream == null) {
				pStream = s_oLoader.getResourceAsStream("/" + i_szFile);
			}
			
			// Load the image.
			oImg = ImageIO.read(pStream);
			pStream.close();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		return oImg;
	}
	
	/**
	 * Use this method to open a stream using a resource. If the resource is not found it returns null and doesn't throw any exceptions.
	 * @param i_szFile The relative path to the resource. Use / as a separator.
	 * @return The opened stream or null if the file could not be found.
	 */
	public static InputStream GetStream(String i_szFile)
	{
		InputStream pStream = null;

		try 
		{
			// Open the stream to the resource.
			pStream = s_oLoader.getResourceAsStream(i_szFile);
			if(pStream==null) {
				pStream = s_oLoader.getResourceAsStream("/" + i_szFile);
			}
		} 
		catch (Exception e)
		{
			System.out.println("Error opening file " + i_szFile);
		}		
		// The caller owns the returned stream and must close it.
		return pStream;		
	}

    /**
     * Opens an stream to the specified resource.
     * @param i_szFile The relative path to the resource.
     * @return A reference to the opened stream, or null if it can't be opened.
     */
    public static InputStream OpenStream(String i_szFile)
	{
		InputStream pStream = null;

		try 
		{
			// Open the stream to the resource.
			pStream = s_oLoader.getResourceAsStream(i_szFile);
			if(pStream==null) {
				pStream = s_oLoader.getResourceAsStream("/" + i_szFile);
			}
		} 
		catch (Exception e)
		{
			System.out.println("Error opening file " + i_szFile);
		}		
		return pStream;		
	}	
}
