/*
 * Animates and draws a sliding door made of two halves that close toward the middle between two
 * fixed bases, plus its buttons, and tests objects against those pieces. Update reads this door's
 * replay actions to pick opening or closing and moves m_dOpenPos within 0..m_stInfo.iSize. Draw
 * and CheckCollission both derive each half's length from m_dOpenPos. Both temporarily move
 * m_dPosX/m_dPosY to each piece before calling the inherited ODraw or OCheckCollision, then
 * restore them. Vertical and horizontal doors share the logic with x and y swapped.
 */
package AlteVex;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public class C_Door extends C_Object
{
	/**
	 * Each layout has two base pieces and door pieces of cap, segment and cap that are 6, 24 and 6
	 * pixels long; the button rects are the off and on images.
	 */
	static private final Rectangle[] s_stVBaseRect = {new Rectangle(0,0,52,36),new Rectangle(0,36,52,36)};
	static private final Rectangle[] s_stVDoorRect = {new Rectangle(23,0,6,6),new Rectangle(23,6,6,24),new Rectangle(23,30,6,6)};
	static private final Rectangle[] s_stHBaseRect = {new Rectangle(52,20,36,52),new Rectangle(88,20,36,52)};
	static private final Rectangle[] s_stHDoorRect = {new Rectangle(52,43,6,6),new Rectangle(58,43,24,6),new Rectangle(82,43,6,6)};
	static private final Rectangle[] s_stButtonRect = {new Rectangle(52,0,23,19),new Rectangle(75,0,23,19)};

	protected C_TileMap m_oMap;
	protected C_Replay m_oReplay;
	boolean m_bIsOpening;
	/**
	 * Opened distance, clamped to 0..m_stInfo.iSize; what remains is split into two equal halves.
	 */
	double m_dOpenPos;
	/**
	 * Reset on each KEYCHANGE; grows only while the door rests fully open or fully closed.
	 */
	double m_dStateTime;
	S_DoorInfo m_stInfo;

	private static Image s_oDoorImg;
	public static void InitImages(Image i_oDoorImg)
	{
		s_oDoorImg = i_oDoorImg;
	}

	public C_Door(C_TileMap i_oMap, C_Replay i_oReplay, int i_iX, int i_iY, S_DoorInfo i_stDoorInfo, int i_iID)
	{
		m_iOwnerID = i_iID;
		m_oMap = i_oMap;
		m_oReplay = i_oReplay;
		m_stScreenArea = m_oMap.GetScreenRect();
		m_dPosX = i_iX;
		m_dPosY = i_iY;
		m_dAcceleration = 0.0;
		m_dVelY = 0.0;
		m_dVelX = 0.0;
		m_stInfo = i_stDoorInfo;
		// 270 selects the s_stV* layout in Draw and CheckCollission, so a horizontal door takes 0
		// and the s_stH* layout.
		m_dDirection = (m_stInfo.bHorizontal) ? 0.0 : 270.0;

		m_oImage = s_oDoorImg;
		m_stImageRect = null;

		m_bIsOpening = false;
		m_dOpenPos = 0.0;
		m_dStateTime = 0.0;
	}

	public void Update(double i_dTime)
	{
		S_ReplayAction stAction;
		// Drains every queued action for this id before moving. Only messages with KEYCHANGE set
		// change state, so the last of them wins.
		while((stAction = m_oReplay.Get(m_iOwnerID,1)) != null)
		{
			if((stAction.stMsg1.iMsg & S_NetMsg1.N_MSG1_KEYCHANGE) != 0)
			{
				m_dStateTime = 0.0;
				m_bIsOpening = stAction.stMsg1.iReason_Hits_Door != 0;
			}
		}
		// move door pieces
		if(m_bIsOpening)
		{
			// Speed is scaled by 0.001, so iOpeningSpeed 100 and i_dTime 16 move the door 1.6 per
			// call.
			m_dOpenPos += i_dTime * (m_stInfo.iOpeningSpeed * 0.001);
			if(m_dOpenPos >= m_stInfo.iSize)
			{
				m_dOpenPos = m_stInfo.iSize;
				m_dStateTime += i_dTime;
			}
		}
		else
		{
			m_dOpenPos -= i_dTime * (m_stInfo.iClosingSpeed * 0.001);
			if(m_dOpenPos <= 0.0)
			{
				m_dOpenPos = 0.0;
				m_dStateTime += i_dTime;
			}
		}
	}

	public void Draw()
	{
		Point p = m_oMap.GetPos();
		double xx = m_dPosX, yy = m_dPosY;
		if(m_dDirection == 270.0)
		{
			ODraw(m_oImage,s_stVBaseRect[0],p.x,p.y);
			m_dPosX = xx;
			m_dPosY = yy + m_stInfo.iSize + 36.0;
			ODraw(m_oImage,s_stVBaseRect[1],p.x,p.y);
			Rectangle stRect = new Rectangle(s_stVDoorRect[1]);
			// Each half is filled with 24-pixel segments from -6, trimming the last one. With
			// iSize 100 and closed, the half is 50: segments start at -6, 18 and 42, the last
			// trimmed to 2, and the loop leaves iPos at 44. The bottom half is mirrored from the
			// lower base.
			int iPos, iSize = (m_stInfo.iSize - (int)m_dOpenPos)/2;
			for(iPos = -6;iPos < iSize - 6;iPos += stRect.height)
			{
				if(iPos + 24 >= iSize - 6)
					stRect.height = iSize - 6 - iPos;
				m_dPosX = xx + 23.0;
				m_dPosY = yy + 36.0 + iPos;
				ODraw(m_oImage,stRect,p.x,p.y);
				m_dPosX = xx + 23.0;
				m_dPosY = yy + m_stInfo.iSize + 36.0 - iPos - stRect.height;
				ODraw(m_oImage,stRect,p.x,p.y);
			}
			// The end caps go at the tips left by the loop, here 36+44 so that the cap ends at
			// 36+50. Fully open, the half is 0, no segments are drawn and the caps sit inside the
			// bases.
			m_dPosX = xx + 23.0;
			m_dPosY = yy + 36.0 + iPos;
			ODraw(m_oImage,s_stVDoorRect[2],p.x,p.y);
			m_dPosX = xx + 23.0;
			m_dPosY = yy + m_stInfo.iSize + 36.0 - iPos - 6.0;
			ODraw(m_oImage,s_stVDoorRect[0],p.x,p.y);
		}
		else
		{
			ODraw(m_oImage,s_stHBaseRect[0],p.x,p.y);
			m_dPosX = xx + m_stInfo.iSize + 36.0;
			m_dPosY = yy;
			ODraw(m_oImage,s_stHBaseRect[1],p.x,p.y);
			Rectangle stRect = new Rectangle(s_stHDoorRect[1]);
			int iPos, iSize = (m_stInfo.iSize - (int)m_dOpenPos)/2;
			for(iPos = -6;iPos < iSize - 6;iPos += stRect.width)
			{
				if(iPos + 24 >= iSize - 6)
					stRect.width = iSize - 6 - iPos;
				m_dPosX = xx + 36.0 + iPos;
				m_dPosY = yy + 23.0;
				ODraw(m_oImage,stRect,p.x,p.y);
				m_dPosX = xx + m_stInfo.iSize + 36.0 - iPos - stRect.width;
				m_dPosY = yy + 23.0;
				ODraw(m_oImage,stRect,p.x,p.y);
			}
			m_dPosX = xx + 36.0 + iPos;
			m_dPosY = yy + 23.0;
			ODraw(m_oImage,s_stHDoorRect[2],p.x,p.y);
			m_dPosX = xx + m_stInfo.iSize + 36.0 - iPos - 6.0;
			m_dPosY = yy + 23.0;
			ODraw(m_oImage,s_stHDoorRect[0],p.x,p.y);
		}
		// Buttons use absolute positions and show the on image while opening.
		for(int i = 0;i < m_stInfo.iNumButtons;i++)
		{
			m_dPosX = m_stInfo.astButtonPos[i].x;
			m_dPosY = m_stInfo.astButtonPos[i].y;
			ODraw(m_oImage,s_stButtonRect[m_bIsOpening?1:0],p.x,p.y);
		}
		// Restored because the loops above overwrite the position used by ODraw.
		m_dPosX = xx;
		m_dPosY = yy;
	}

	boolean CheckCollission(C_Object i_oObject)
	{
		// The screen rect is refreshed before the inherited collision test.
		m_stScreenArea = m_oMap.GetScreenRect();
		boolean bResult = true;
		boolean bAssignResult = true;
		double xx = m_dPosX, yy = m_dPosY;
		collideTest:
		{
			if(m_dDirection == 270.0)
			{
				m_stImageRect = s_stVBaseRect[0];
				if(OCheckCollision(i_oObject))
					break collideTest;
				m_dPosX = xx;
				m_dPosY = yy + m_stInfo.iSize + 36.0;
				m_stImageRect = s_stVBaseRect[1];
				if(OCheckCollision(i_oObject))
					break collideTest;
				// The halves are tested as 6-wide rects of their current length, starting at each
				// base's edge, without the caps.
				int iSize = (m_stInfo.iSize - (int)m_dOpenPos)/2;
				Rectangle stRect = new Rectangle(0,0,6,iSize);
				m_dPosX = xx + 23.0;
				m_dPosY = yy + 36.0;
				if(C_Collision.CompareBuffered(null,(int)m_dPosX,(int)m_dPosY,i_oObject.m_oImage,(int)i_oObject.m_dPosX,(int)i_oObject.m_dPosY,stRect,i_oObject.m_stImageRect))
					break collideTest;
				m_dPosX = xx + 23.0;
				m_dPosY = yy + m_stInfo.iSize + 36.0 - iSize;
				if(C_Collision.CompareBuffered(null,(int)m_dPosX,(int)m_dPosY,i_oObject.m_oImage,(int)i_oObject.m_dPosX,(int)i_oObject.m_dPosY,stRect,i_oObject.m_stImageRect))
					break collideTest;
			}
			else
			{
				m_stImageRect = s_stHBaseRect[0];
				if(OCheckCollision(i_oObject))
					break collideTest;
				m_dPosX = xx + m_stInfo.iSize + 36.0;
				m_dPosY = yy;
				m_stImageRect = s_stHBaseRect[1];
				if(OCheckCollision(i_oObject))
					break collideTest;
				int iSize = (m_stInfo.iSize - (int)m_dOpenPos)/2;
				Rectangle stRect = new Rectangle(0,0,iSize,6);
				m_dPosX = xx + 36.0;
				m_dPosY = yy + 23.0;
				if(C_Collision.CompareBuffered(null,(int)m_dPosX,(int)m_dPosY,i_oObject.m_oImage,(int)i_oObject.m_dPosX,(int)i_oObject.m_dPosY,stRect,i_oObject.m_stImageRect))
					break collideTest;
				m_dPosX = xx + m_stInfo.iSize + 36.0 - iSize;
				m_dPosY = yy + 23.0;
				if(C_Collision.CompareBuffered(null,(int)m_dPosX,(int)m_dPosY,i_oObject.m_oImage,(int)i_oObject.m_dPosX,(int)i_oObject.m_dPosY,stRect,i_oObject.m_stImageRect))
					break collideTest;
			}
			// Every button is tested with the off image, whatever the door's state.
			m_stImageRect = s_stButtonRect[0];
			for(int i = 0;i < m_stInfo.iNumButtons;i++)
			{
				m_dPosX = m_stInfo.astButtonPos[i].x;
				m_dPosY = m_stInfo.astButtonPos[i].y;
				if(OCheckCollision(i_oObject))
				{
					bAssignResult = false;
					break;
				}
			}
			// Only reached when nothing was hit, so the result stays true on any hit and
			// m_stImageRect is left at the last rect tested.
			if(bAssignResult)
				bResult = false;
		}
		m_dPosX = xx;
		m_dPosY = yy;
		return bResult;
	}
}
