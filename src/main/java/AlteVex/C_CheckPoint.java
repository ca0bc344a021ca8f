package AlteVex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;

/**
 * A checkpoint is two images; the player passes it by coming within CP_RANGE of the segment
 * between them.
 */
public class C_CheckPoint extends C_Object
{
	private static final int CP_RANGE = 11;
	
	private int m_iPosX1;				// Position of first checkpoint
	private int m_iPosY1;
	private int m_iPosX2;				// Position of 2nd checkpoint
	private int m_iPosY2;
	private int m_iCPNum;				// Checkpoint Number id
	private String m_szString;			// String drawn on checkpoint	 
	private C_TileMap m_oMap;			// Pointer to the parent tilemap
	private boolean m_bBlinkState;		// Boolean that enables/disables blinking
	private double m_dBlinkTimer;		// Blink timer that sets how much to flash the checkpoint string
	private int m_iTextWidth;			// Size of the string thats being rendered

	private static Font s_oFont;		// Generic font for the Checkpoint string
	public static Image s_oCpImg;

	public C_CheckPoint(C_TileMap i_oMap, Point i_stP1, Point i_stP2, int i_iCPNum)
	{
		m_iPosX1	= i_stP1.x;
		m_iPosY1	= i_stP1.y;
		m_iPosX2	= i_stP2.x;
		m_iPosY2	= i_stP2.y;
		m_iCPNum	= i_iCPNum;
		m_szString	= String.valueOf(m_iCPNum);
		m_oMap		= i_oMap;
		m_stScreenArea = m_oMap.GetScreenRect();
		m_dBlinkTimer = 0;
		m_bBlinkState = false;
		m_oImage	= s_oCpImg;
		m_stImageRect = null;
		if(s_oFont == null)
			s_oFont = new Font("Arial", Font.BOLD, 14);

		// Roughly 9 pixels per digit; three or more digits still get 18.
		m_iTextWidth = ((m_szString.length() == 1) ? 9 : 18);
	}

	public void SetBlinkState(boolean i_bBlinkState)
	{
		// Restart the blink cycle only when switching on, so repeated calls while blinking don't
		// reset it.
		if(i_bBlinkState && !m_bBlinkState)
			m_dBlinkTimer = 0;
		
		m_bBlinkState = i_bBlinkState;
	}
	
	public void Update(double i_dTime)
	{
		m_dBlinkTimer += i_dTime;
	}

	public boolean PlayerAtCP(C_Object i_oPlayer)
	{
		Point stCenter;
		Point stSize;
		Point l0 = new Point(); // Line p0
		Point l1 = new Point(); // Line p1
		double dDist;

		stCenter = i_oPlayer.GetCenterPos();
		stSize	= GetSize();
		// Segment ends are the stored positions plus half of GetSize(); e.g. 100 plus half of 32
		// gives 116.
		l0.x=m_iPosX1  + (stSize.x/2);	l0.y=m_iPosY1  + (stSize.y/2);
		l1.x=m_iPosX2  + (stSize.x/2);	l1.y=m_iPosY2  + (stSize.y/2);

		dDist = C_Vector2DFunc.DistPtToLineSeg(stCenter, l0, l1);
		if(dDist < CP_RANGE)
		{
			// Reaching the checkpoint stops its blinking.
			SetBlinkState(false);
			return true;
		}

		return false;
	}

	public void Draw()
	{
		Point stPos;
		int iOffsetX = 0, iOffsetY = 0;
		boolean bDrawText = true;

		// While blinking, the label shows for the first 400 of every 650 timer units and hides for
		// the other 250.
		stPos = m_oMap.GetPos();

		// If the flashing state for this checkpoint string is on make sure to leave it visible half of the time
		if(m_bBlinkState && ((int)m_dBlinkTimer % 650) >= 400)
			bDrawText = false;

		// If the checkpoint string is to be drawn then calculate the X&Y offsets needed to get it in the center of the checkpoint object
		if(bDrawText)
		{
			s_oGraph.setFont(s_oFont);
			s_oGraph.setColor(Color.WHITE);
			// Text lands at the checkpoint position minus the map position, plus 10 minus half the
			// text width: +6 for one digit, +1 for two.
			iOffsetX = (stPos.x-10) + (m_iTextWidth/2);
			iOffsetY = (stPos.y-13);
		}

		// One position field serves both images, so set it before each ODraw; it is left at the
		// second point.
		m_dPosX = m_iPosX1;
		m_dPosY  = m_iPosY1;
		ODraw(m_oImage,null,stPos.x,stPos.y);

		if(bDrawText)
			s_oGraph.drawString(m_szString, m_iPosX1-iOffsetX,m_iPosY1-iOffsetY);

		m_dPosX = m_iPosX2;
		m_dPosY  = m_iPosY2;
		ODraw(m_oImage,null,stPos.x,stPos.y);

		if(bDrawText)
			s_oGraph.drawString(m_szString, m_iPosX2-iOffsetX,m_iPosY2-iOffsetY);
	}
}
