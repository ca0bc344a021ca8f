/*
 * Holds the shared state of a moving sprite. It keeps a float position, a velocity and a heading.
 * OUpdate turns the heading into thrust, adds gravity and linear drag, and advances the position
 * over a frame time given in milliseconds. ODraw clips an image or a sub-rectangle against the
 * screen area and paints it through the shared static Graphics, so both m_stScreenArea and
 * s_oGraph must be set before drawing. The size, centre and distance helpers read the image
 * sub-rectangle that subclasses choose, and the collision checks pass truncated positions and
 * those sub-rectangles on to C_Collision.
 */
package AlteVex;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

//##############################################################################################
public class C_Object
{
	public static final int		COMPUTER_ENEMY_BASEID	= 8;
	public static final int		DOOR_BASEID				= 112;

	/**
	 * Position of the top-left corner of the image in map pixels; GetCenterPos adds half the image
	 * size to it.
	 */
	public double				m_dPosX;
	public double				m_dPosY;

	protected double			m_dVelX;
	protected double			m_dVelY;
	protected double			m_dAcceleration;
	/**
	 * Heading in degrees; OUpdate only uses it in whole steps of m_iDirStep.
	 */
	protected double			m_dDirection;
	protected double			m_dResistanceX, m_dResistanceY;	// Use resistance in percent, i.e., 0.85 <=> 85%
	protected double			m_dGravityX, m_dGravityY;

	/**
	 * m_iDirStep is the heading step in degrees, 10 by default, which gives 36 headings;
	 * m_iRealDir is the step index that OUpdate derives, e.g. 275 degrees gives 27.
	 */
	protected int				m_iDirStep, m_iRealDir;

	protected static int		s_iIDCounter	= 0;
	/**
	 * Set to -1 by the constructor; subclasses assign the real owner.
	 */
	public int					m_iOwnerID;

	protected Image				m_oImage		= null;
	protected Rectangle			m_stImageRect	= null;
	protected boolean			m_bCanCollide	= true;
	/**
	 * Screen rectangle that ODraw clips against and offsets into; it is null until a subclass sets
	 * it, and ODraw reads its fields.
	 */
	protected Rectangle			m_stScreenArea;

	/**
	 * One Graphics shared by every object; ODraw paints through it.
	 */
	public static Graphics		s_oGraph;

	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	public static double PointDistance(int i_iX1, int i_iY1, int i_iX2, int i_iY2)
	{
		// Straight-line distance between two integer points, e.g. (0,0) to (3,4) gives 5.0.
		int iDistX = i_iX1 - i_iX2;
		int iDistY = i_iY1 - i_iY2;
		return Math.sqrt((iDistX * iDistX) + (iDistY * iDistY));
	}

	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	public C_Object()
	{
		m_iDirStep = 10;
		m_stScreenArea = null;
		m_iOwnerID = -1;
		m_dAcceleration = 0.0;
		m_dDirection = 0.0;
		m_dResistanceX = m_dResistanceY = 0.0;
		m_dGravityX = m_dGravityY = 0.0;
	}

	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	void OUpdate(double i_dTime)
	{
		// Frame time arrives in milliseconds and is turned into seconds, so every rate here is per
		// second.
		double dTime = i_dTime * 0.001;
		// Truncating to a step index snaps the thrust to the sprite heading, e.g. 275 degrees
		// gives index 27 and thrust at 270 degrees.
		m_iRealDir = (int)(m_dDirection / m_iDirStep);
		
		double ax = Math.cos(m_iRealDir * ((Math.PI / 180.0) * m_iDirStep)) * m_dAcceleration;
		double ay = Math.sin(m_iRealDir * ((Math.PI / 180.0) * m_iDirStep)) * m_dAcceleration;

		ax += m_dGravityX;
		ay += m_dGravityY;

		// Drag is linear in velocity: each axis loses its velocity times its resistance factor as
		// acceleration.
		ax -= m_dVelX * m_dResistanceX;
		ay -= m_dVelY * m_dResistanceY;

		// Position uses the old velocity plus half the acceleration term, so it must change before
		// velocity does; swapping the order would add this frame's acceleration a second time.
		// Example: velocity 0, gravity 70, no drag, 100 ms: y moves 0.35 px and velocity becomes
		// 7.
		m_dPosX += m_dVelX * dTime + (0.5 * ax * dTime * dTime);
		m_dPosY += m_dVelY * dTime + (0.5 * ay * dTime * dTime);

		m_dVelX += ax * dTime;
		m_dVelY += ay * dTime;
	}

	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	void ODraw(Image i_oImg, Rectangle i_stRect, int i_iX, int i_iY)
	{
		if (i_oImg == null) return;
		boolean bDraw = true;

		// i_iX and i_iY are the map scroll offset, so iPosX and iPosY are relative to the top-left
		// of the screen area.
		int iPosX = (int)m_dPosX - i_iX;
		int iPosY = (int)m_dPosY - i_iY;

		// The source rectangle is copied so that the clipping below never changes the caller's
		// rectangle; with none given, the whole image is used.
		Rectangle stRect;
		if (i_stRect != null)
			stRect = new Rectangle(i_stRect);
		else
			stRect = new Rectangle(0, 0, i_oImg.getWidth(null), i_oImg.getHeight(null));
		// The full sizes are kept before clipping because the right and bottom tests below compare
		// the unclipped extent.
		int iWidth = stRect.width;
		int iHeight = stRect.height;
		
		// Left edge: skip the hidden columns in the source, e.g. iPosX -10 on a 48 px frame draws
		// source columns 10 to 47 at x 0. Right edge: trim the overhang, e.g. x 780 with width 48
		// on an 800 px area keeps 20 columns.
		if (iPosX < 0)
		{
			stRect.x -= iPosX;
			stRect.width += iPosX;
			iPosX = 0;
		}
		else if ((iPosX + iWidth) > m_stScreenArea.width)
			stRect.width -= (iPosX + iWidth) - m_stScreenArea.width; 
		
		// A width of zero or less means the image lies wholly off to one side, so the vertical
		// pass is skipped.
		if (stRect.width <= 0)
			bDraw = false;
		else
		{
			if (iPosY < 0)
			{
				stRect.y -= iPosY;
				stRect.height += iPosY;
				iPosY = 0;
			}
			else if ((iPosY + iHeight) > m_stScreenArea.height)
				stRect.height -= (iPosY + iHeight) - m_stScreenArea.height;

			if (stRect.height <= 0) bDraw = false;
		}

		if (bDraw)
		{
			int iScreenX = iPosX + m_stScreenArea.x;		// To get position on screen instead of within applet
			int iScreenY = iPosY + m_stScreenArea.y;
			// Destination and source rectangles have the same size, so drawImage copies the pixels
			// without scaling.
			s_oGraph.drawImage(i_oImg, iScreenX, iScreenY, iScreenX + stRect.width, iScreenY + stRect.height,
					stRect.x, stRect.y, stRect.x + stRect.width, stRect.y + stRect.height, null);
		}
	}

	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	public Point GetSize()
	{
		int w,h;

		// The sub-rectangle, a sprite-sheet frame, takes precedence over the whole image; with
		// neither, the size is 0 by 0.
		if (m_stImageRect != null)
		{
			w = m_stImageRect.width;
			h = m_stImageRect.height;
		}
		else if (m_oImage != null)
		{
			w = m_oImage.getWidth(null);
			h = m_oImage.getHeight(null);
		}
		else h = w = 0;
		return new Point(w,h);
	}

	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	public Point GetCenterPos()
	{
		Point p = GetSize();
		// The centre is truncated to int, e.g. x 10.7 with width 48 gives 34.
		p.x = (int)(m_dPosX + (p.x * 0.5));
		p.y = (int)(m_dPosY + (p.y * 0.5));
		return p;
	}

	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	public double GetDistanceTo(C_Object i_oObj)
	{
		// Distance between integer centres, so sub-pixel offsets are lost.
		Point	p1		= GetCenterPos();
		Point	p2		= i_oObj.GetCenterPos();
		double	dDistX	= p1.x - p2.x;
		double	dDistY	= p1.y - p2.y;
		double	dDist	= Math.sqrt((dDistX * dDistX) + (dDistY * dDistY));
		return dDist;
	}

	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	boolean OCheckCollision(Image i_oOtherImg, int i_iOtherX, int i_iOtherY, Rectangle i_stOtherRect)
	{
		// Returns false without testing when this object cannot collide or has no image; positions
		// are truncated to whole pixels.
		if (m_bCanCollide && m_oImage != null)
			return C_Collision.CompareBuffered(m_oImage, (int)m_dPosX, (int)m_dPosY, i_oOtherImg, i_iOtherX, i_iOtherY,
					m_stImageRect, i_stOtherRect);
		return false;
	}

	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	boolean OCheckCollision(C_Object i_oObject)
	{
		// Both objects must allow collision and have an image; each one passes its current frame
		// rectangle.
		if (m_bCanCollide && (m_oImage != null) && (i_oObject.m_bCanCollide) && (i_oObject.m_oImage != null))
			return C_Collision.CompareBuffered(m_oImage, (int)m_dPosX, (int)m_dPosY, i_oObject.m_oImage,
					(int)i_oObject.m_dPosX, (int)i_oObject.m_dPosY, m_stImageRect, i_oObject.m_stImageRect);
		return false;
	}

	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
}
//##############################################################################################
// end class
//##############################################################################################
