package AlteVex;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;
import java.util.ArrayList;

/**
 * Pixel collision checks; a pixel is solid when its RGB bits are non-zero, so alpha is ignored and
 * pure black counts as empty.
 */
public class C_Collision
{
	/**
	 * Sampling steps shared by all checks and by BufferImage; steps above 1 skip pixels. Masks
	 * only hold sampled cells, so set the steps before buffering, not after.
	 */
	public static int s_iDetectPixelStepX = 1;
	public static int s_iDetectPixelStepY = 1;
	
	/**
	 * The grabbed area must fit 64x64, since both buffers store rows 64 ints apart and are shared
	 * by every call.
	 */
	public static final int PIXELCOMPAREMAXWIDTH = 64;
	public static final int PIXELCOMPAREMAXHEIGHT = 64;
	public static int[] s_Img1 = new int[PIXELCOMPAREMAXWIDTH*PIXELCOMPAREMAXHEIGHT];
	public static int[] s_Img2 = new int[PIXELCOMPAREMAXWIDTH*PIXELCOMPAREMAXHEIGHT];
	
	private static ArrayList<C_MaskAssociation> s_oMaskList = null;
	
	/* This method performs a collision check between two images (if any one is null then its rect
	 * is treated as fully solid).
	 */
	public static boolean Compare(Image i_Img1, int i_iX1, int i_iY1, Image i_Img2, int i_iX2, int i_iY2, Rectangle i_stRect1, Rectangle i_stRect2)
	{
		int bufpos;
		int RGB1, RGB2;
		Rectangle r1 = new Rectangle();
		Rectangle r2 = new Rectangle();
		Rectangle stR1, stR2;
		Rectangle rtmp;
		int iIncY;
		int iW, iH;
		PixelGrabber pg;

		// Ensure the input parameters are always correct
		if( (i_Img1 == null) && (i_stRect1 == null) )
		{
			return false;
		}

		// Ensure the input parameters are always correct
		if( (i_Img2 == null) && (i_stRect2 == null) )
		{
			return false;
		}

		// Get image dimensions
		r1.x		= i_iX1;
		r1.y		= i_iY1;
		if(i_stRect1 == null)
		{
			r1.width	= i_Img1.getWidth(null);
			r1.height	= i_Img1.getHeight(null);
		}
		else
		{
			r1.width	= i_stRect1.width;
			r1.height	= i_stRect1.height;
		}
		
		r2.x		= i_iX2;
		r2.y		= i_iY2;
		if(i_stRect2 == null)
		{
			r2.width	= i_Img2.getWidth(null);
			r2.height	= i_Img2.getHeight(null);
		}
		else
		{
			r2.width	= i_stRect2.width;
			r2.height	= i_stRect2.height;
		}

		// Overlap in world coordinates; each side's size is its source rect if given, else the
		// whole image.
		rtmp = r1.intersection(r2);
		if( (rtmp.width <= 0) || (rtmp.height <= 0) )
		{
			return false;
		}
		
		// If here then there was an intersection, so buffer in the intersected area
		if( (i_Img1 == null) && (i_Img2 == null) )
		{
			// Both sides are solid rects, so any overlap is a hit.
			return true;
		}

		stR1 = new Rectangle(rtmp);
		stR2 = new Rectangle(rtmp);
		// Map the overlap into each image's own pixels, then shift by the source rect origin. E.g.
		// overlap at x 110, image at 100, rect x 32 gives pixel column 42.
		stR1.x -= i_iX1;
		stR1.y -= i_iY1;
		stR2.x -= i_iX2;
		stR2.y -= i_iY2;

		if(i_stRect1 != null)
		{
			stR1.x += i_stRect1.x;
			stR1.y += i_stRect1.y;
		}
		
		if(i_stRect2 != null)
		{
			stR2.x += i_stRect2.x;
			stR2.y += i_stRect2.y;
		}
		
		// Buffer in the intersected area of each image
		try
		{
			if(i_Img1 != null)
			{
				// Scan size 64 places grabbed row r at index r*64, whatever the overlap width.
				pg = new PixelGrabber(i_Img1, stR1.x, stR1.y, stR1.width, stR1.height, s_Img1, 0, PIXELCOMPAREMAXWIDTH);
				pg.grabPixels();
			}
			if(i_Img2 != null)
			{
				pg = new PixelGrabber(i_Img2, stR2.x, stR2.y, stR2.width, stR2.height, s_Img2, 0, PIXELCOMPAREMAXWIDTH);
				pg.grabPixels();
			}
		}
		catch(InterruptedException e)
		{
			;
		}

		bufpos = 0;
		// Advances s_iDetectPixelStepY rows in the 64-wide buffer.
		iIncY = PIXELCOMPAREMAXWIDTH*s_iDetectPixelStepY;
		
		iW = stR1.width;
		iH = stR1.height;

		if( (i_Img1 != null) && (i_Img2 != null) )
		{
			for(int j = 0; j < iH; j += s_iDetectPixelStepY)
			{
				for(int i = 0; i < iW; i += s_iDetectPixelStepX)
				{
					RGB1 = s_Img1[bufpos+i]&0x00FFFFFF;
					RGB2 = s_Img2[bufpos+i]&0x00FFFFFF;
					// A hit needs a solid pixel in both images at the same spot.
					if ( (RGB1 != 0x0) && (RGB2 != 0x0) )
					{
						return true;
					}
				}
				bufpos += iIncY;
			}
		}
		else if(i_Img1 != null)
		{
			// Image 2 is a solid rect here, so any solid pixel of image 1 inside the overlap is a
			// hit.
			for(int j = 0; j < iH; j += s_iDetectPixelStepY)
			{
				for(int i = 0; i < iW; i += s_iDetectPixelStepX)
				{
					RGB1 = s_Img1[bufpos+i]&0x00FFFFFF;
					if (RGB1 != 0x0)
					{
						return true;
					}
				}	
				bufpos += iIncY;
			}
		}
		else	// i_Img2 != null
		{
			for(int j = 0; j < iH; j += s_iDetectPixelStepY)
			{
				for(int i = 0; i < iW; i += s_iDetectPixelStepX)
				{
					RGB2 = s_Img2[bufpos+i]&0x00FFFFFF;
					if (RGB2 != 0x0)
					{
						return true;
					}
				}
				bufpos += iIncY;
			}	
		}
		
		return false;
	}
	
	/* This method is intended to associate and store in memory an image with its mask, in order to make it faster to
	 * make collision checks using other indexed images.
	 */
	public static void BufferImage(Image i_oImage)
	{
		// The image must already be loaded; getWidth(null) returns -1 until it is.
		int imgWidth = i_oImage.getWidth(null);
		int imgHeight = i_oImage.getHeight(null);

		int [] tmpPixels = new int[imgHeight*imgWidth];
		boolean [][] abPixelMask = new boolean[imgHeight][imgWidth];

		try
		{
			PixelGrabber pg = new PixelGrabber(i_oImage, 0, 0, imgWidth, imgHeight, tmpPixels, 0, imgWidth);
			pg.grabPixels();
		}
		catch(InterruptedException e)
		{
			;
		}

		for(int j = 0; j < imgHeight; j += s_iDetectPixelStepY)
		{
			int iOffset = j*imgWidth;
			for(int i = 0; i < imgWidth; i += s_iDetectPixelStepX)
			{
				abPixelMask[j][i] = ( (tmpPixels[iOffset + i]&0x00FFFFFF) != 0);	// Non-black pixels count as solid
			}
		}

		C_MaskAssociation oItem = new C_MaskAssociation(i_oImage,abPixelMask);
		
		if(s_oMaskList == null)
			s_oMaskList = new ArrayList<C_MaskAssociation>();
		
		// Buffering the same image twice adds a second entry; lookups use the first, and each
		// UnbufferImage call drops one.
		s_oMaskList.add(oItem);
	}

	/* This method makes sure to dealocate memory used in maintaining buffered masks */
	public static void UnbufferImage(Image i_oImage)
	{
		if(s_oMaskList == null)
			return;

		int iSize = s_oMaskList.size();
		C_MaskAssociation oItem;

		for(int i = 0; i < iSize; i++)
		{
			oItem = s_oMaskList.get(i);
			// Matched by reference, not by image content.
			if(oItem.oImg == i_oImage)
			{
				s_oMaskList.remove(i);
				break;
			}
		}
	}
	
	public static boolean [][] GetMask(Image i_oImage)
	{
		if(s_oMaskList == null)
			return null;
			
		int iSize = s_oMaskList.size();
		C_MaskAssociation oItem;

		for(int i = 0; i < iSize; i++)
		{
			oItem = s_oMaskList.get(i);
			if(oItem.oImg == i_oImage)
			{
				return oItem.abImgMask;
			}
		}
		
		return null;
	}
	
	/* This method performs a collision check between two images (if any one is null then its rect
	 * is treated as fully solid).
	 * This method will use the buffered masks of the images instead of buffering them again for better performance.
	 * Use it only on images which masks were previously buffered with BufferImage()
	 */
	public static boolean CompareBuffered(Image i_Img1, int i_iX1, int i_iY1, Image i_Img2, int i_iX2, int i_iY2, Rectangle i_stRect1, Rectangle i_stRect2)
	{
		boolean [][] abPixelMask1 = null;
		boolean [][] abPixelMask2 = null;
		
		boolean bFound1 = false;
		boolean bFound2 = false;
		if(i_Img1 == null)
			bFound1 = true;
		if(i_Img2 == null)
			bFound2 = true;
							
		// s_oMaskList only exists after the first BufferImage call.
		int iSize = s_oMaskList.size();
		
		C_MaskAssociation oItem;
		
		for(int i = 0; i < iSize; i++)
		{
			oItem = s_oMaskList.get(i);
			if(!bFound1 && (oItem.oImg == i_Img1) )
			{
				abPixelMask1 = oItem.abImgMask;
				bFound1 = true;
			}
			
			if(!bFound2 && oItem.oImg == i_Img2)
			{
				abPixelMask2 = oItem.abImgMask;
				bFound2 = true;
			}
			
			if(bFound1 && bFound2)
			{
				break;
			}
		}
		
		// An image with no buffered mask yields no collision.
		if( (!bFound1) || (!bFound2) )
		{
			return false;
		}
		
		return Compare(abPixelMask1, i_iX1, i_iY1, abPixelMask2, i_iX2, i_iY2, i_stRect1, i_stRect2);
	}

	/* This method performs a collision check between two boolean image masks
	 * A null mask is treated as a fully solid area covering its supplied rect
	 */
	private static boolean Compare(boolean [][] i_Img1, int i_iX1, int i_iY1, boolean [][] i_Img2, int i_iX2, int i_iY2, Rectangle i_stRect1, Rectangle i_stRect2)
	{
		int iPosX1, iPosY1, iPosX2, iPosY2;
		boolean bVal1, bVal2;
		Rectangle r1 = new Rectangle();
		Rectangle r2 = new Rectangle();
		Rectangle stR1, stR2;
		Rectangle rtmp;
		int iW, iH;
		int img1Width = 0, img1Height = 0, img2Width = 0, img2Height = 0;

		// Ensure the input parameters are always correct
		if( (i_Img1 == null) && (i_stRect1 == null) )
		{
			return false;
		}

		// Ensure the input parameters are always correct
		if( (i_Img2 == null) && (i_stRect2 == null) )
		{
			return false;
		}

		if(i_Img1 != null)
		{
			// Width comes from row 0; BufferImage makes all rows equal length.
			img1Width = i_Img1[0].length;
			img1Height = i_Img1.length;
		}
		if(i_Img2 != null)
		{
			img2Width = i_Img2[0].length;
			img2Height = i_Img2.length;
		}
				
		// Get image dimensions
		r1.x		= i_iX1;
		r1.y		= i_iY1;
		if(i_stRect1 == null)
		{
			r1.width	= img1Width;
			r1.height	= img1Height;
		}
		else
		{
			r1.width	= i_stRect1.width;
			r1.height	= i_stRect1.height;
		}
		
		r2.x		= i_iX2;
		r2.y		= i_iY2;
		if(i_stRect2 == null)
		{
			r2.width	= img2Width;
			r2.height	= img2Height;
		}
		else
		{
			r2.width	= i_stRect2.width;
			r2.height	= i_stRect2.height;
		}

		rtmp = r1.intersection(r2);
		if( (rtmp.width <= 0) || (rtmp.height <= 0) )
		{
			return false;
		}
		
		// If here then there was an intersection so buffer in the intersected area
		if( (i_Img1 == null) && (i_Img2 == null) )
		{
			return true;
		}

		stR1 = new Rectangle(rtmp);
		stR2 = new Rectangle(rtmp);
		stR1.x -= i_iX1;
		stR1.y -= i_iY1;
		stR2.x -= i_iX2;
		stR2.y -= i_iY2;

		// Handle any supplied image rect area
		if(i_stRect1 != null)
		{
			stR1.x += i_stRect1.x;
			stR1.y += i_stRect1.y;
		}
		
		if(i_stRect2 != null)
		{
			stR2.x += i_stRect2.x;
			stR2.y += i_stRect2.y;
		}
		
		iPosX1 = stR1.x;
		iPosX2 = stR2.x;
		iPosY1 = stR1.y;
		iPosY2 = stR2.y;
		iW =stR1.width;
		iH =stR1.height;

		if( (i_Img1 != null) && (i_Img2 != null) )
		{
			for(int j = 0; j < iH; j += s_iDetectPixelStepY)
			{
				for(int i = 0; i < iW; i += s_iDetectPixelStepX)
				{
					// Need to test this for out of bounds though should be taken care of by the rect intersection
					bVal1 = i_Img1[iPosY1][iPosX1+i];
					bVal2 = i_Img2[iPosY2][iPosX2+i];
					if(bVal1 && bVal2)
						return true;
				}
				// Masks are indexed [row][column], so rows advance here and columns through i.
				iPosY1 += s_iDetectPixelStepY;
				iPosY2 += s_iDetectPixelStepY;
			}
		}
		else if(i_Img1 != null)
		{
			for(int j = 0; j < iH; j += s_iDetectPixelStepY)
			{
				for(int i = 0; i < iW; i += s_iDetectPixelStepX)
				{
					if(i_Img1[iPosY1][iPosX1+i])
						return true;
				}
				iPosY1 += s_iDetectPixelStepY;
			}
		}
		else	// i_Img2 != null
		{
			for(int j = 0; j < iH; j += s_iDetectPixelStepY)
			{
				for(int i = 0; i < iW; i += s_iDetectPixelStepX)
				{
					if(i_Img2[iPosY2][iPosX2+i])
						return true;
				}
				iPosY2 += s_iDetectPixelStepY;
			}
		}
		
		return false;
	}

}
