/*
 * Draws a landing strip that is m_iZoneSize 32-pixel tiles wide, with an optional house, an
 * animated antenna, stacked cargo and an extra-life icon. It refuels a ship that sits in the zone
 * with the right heading. PopCargo and PushCargo replace the cargo array with a resized copy.
 * After the first change, the zone no longer shares the array passed to the constructor.
 */
package AlteVex;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public class C_LandingZone extends C_Object
{
	private static Image s_oLandingZoneImg;
	private static final Rectangle s_oLandingRect = new Rectangle(0,44,96,4);
	private static final Rectangle s_oHouseRect = new Rectangle(70,23,24,21);
	private static final Rectangle[] s_oAntennaRects = {new Rectangle(0,15,4,29),new Rectangle(4,15,4,29),new Rectangle(8,15,4,29),new Rectangle(12,15,4,29),new Rectangle(16,15,4,29)};
	private static final Rectangle[] s_oCargoRects = {new Rectangle(54,38,14,6),new Rectangle(54,32,14,6),new Rectangle(54,26,14,6),new Rectangle(54,20,14,6)};
	private static final Rectangle s_oExtraLifeRect = new Rectangle(20,25,14,19);
	private C_TileMap m_oMap;
	private boolean m_bShowAntenna;
	private boolean m_bShowHouse;
	private double m_dAntennaFrame;
	private int[] m_aiCargo;
	private boolean m_bExtraLife;
	private int m_iZoneSize;

	public static void InitImage(Image i_oLandingZoneImg)
	{
		s_oLandingZoneImg = i_oLandingZoneImg;
	}
	
	// point on the ship that has to be inside the zone to refuel
	private static final Point LAND_BPOS = new Point(10,42);

	public C_LandingZone(C_TileMap i_oMap, int i_iZoneID, int i_iX, int i_iY, int i_iZoneSize, boolean i_bShowAntenna, boolean i_bShowHouse, int[] i_aiCargo, boolean i_bExtraLife)
	{
		m_dPosX = i_iX;
		m_dPosY = i_iY;
		m_dAcceleration = 0.0;
		m_dVelY = 0.0;
		m_dVelX = 0.0;
		m_dDirection = 270.0;
		m_iZoneSize = i_iZoneSize;

		m_iOwnerID = i_iZoneID;
		m_oMap = i_oMap;
		m_stScreenArea = m_oMap.GetScreenRect();
		m_oImage = s_oLandingZoneImg;
		m_stImageRect = s_oLandingRect;
		m_bShowAntenna = i_bShowAntenna;
		m_bShowHouse = i_bShowHouse;
		m_aiCargo = i_aiCargo;
		m_dAntennaFrame = 0.0;
		m_bExtraLife = i_bExtraLife;
	}

	public void Update(double i_dTime)
	{
		// There are five frames at 0.0044 per time unit, so one cycle takes about 1136 units.
		m_dAntennaFrame += i_dTime * 0.0044;
		if(m_dAntennaFrame >= s_oAntennaRects.length)
			m_dAntennaFrame = 0.0;
	}

	public void UpdateFuel(C_Player i_oPlayer, double i_dTime)
	{
		if(!m_bShowHouse)
			return;
		// The box is the zone's width and 24 high from its top, and only zones with a house
		// refuel.
		Rectangle stRect = new Rectangle((int)m_dPosX,(int)m_dPosY,32*m_iZoneSize,s_oLandingRect.height+20);
		double x = i_oPlayer.m_dPosX+LAND_BPOS.x, y = i_oPlayer.m_dPosY+LAND_BPOS.y;
		boolean bPointInRect = x >= stRect.x && x <= stRect.x+stRect.width && y >= stRect.y && y <= stRect.y+stRect.height;
		if(i_oPlayer.m_iRealDir == 27 && bPointInRect)
			i_oPlayer.AddFuel(i_dTime * 0.01 * 1.0);
	}

	public void Draw()
	{
		Point p = m_oMap.GetPos();
		Rectangle stRect;
		stRect = new Rectangle(m_stImageRect);
		// The 96-wide strip is split into left end, middle and right end. Each middle tile lowers
		// the offset given to ODraw by 32, so size 3 draws one middle tile and places the right
		// end at -64. iAdjustX is 0 at size 3 and shifts the house and cargo by 32 for each
		// further tile.
		stRect.width = 32;
		ODraw(m_oImage,stRect,p.x,p.y);
		stRect.x += 32;
		for(int i = 0;i < m_iZoneSize - 2;i++)
		{
			ODraw(m_oImage,stRect,p.x-32-i*32,p.y);
		}
		stRect.x += 32;
		ODraw(m_oImage,stRect,p.x-(m_iZoneSize-1)*32,p.y);
		int iAdjustX = -(m_iZoneSize-3)*32;
		if(m_bShowHouse)
			ODraw(m_oImage,s_oHouseRect,p.x-70+iAdjustX,p.y+21);
		if(m_bShowAntenna)
			ODraw(m_oImage,s_oAntennaRects[(int)m_dAntennaFrame],p.x,p.y+29);
		if(m_aiCargo != null)
		{
			int iSize = m_aiCargo.length;
			int iBaseX = m_bShowHouse ? -50+iAdjustX : -78+iAdjustX;
			for(int i = 0;i < iSize;i++)
			{
				// Weights 1 to 5 map to image 3, 6 to 10 to image 2 and 11 to 15 to image 1, and
				// 16 and up clamp to 0. Items stack three to a column, each column 14 pixels wide.
				int iCargoType = 3-(m_aiCargo[i]-1)/5;
				if(iCargoType < 0)
					iCargoType = 0;
				ODraw(m_oImage,s_oCargoRects[iCargoType],p.x+iBaseX+(i/3)*14,p.y+6+(i%3)*6);
			}
		}
		if(m_bExtraLife)
		{
			int iBaseX = m_bShowAntenna ? -8 : -4;
			ODraw(m_oImage,s_oExtraLifeRect,p.x+iBaseX,p.y+s_oExtraLifeRect.height);
		}
	}

	void TakeExtraLife()
	{
		m_bExtraLife = false;
	}

	int PopCargo()
	{
		// Returns -1 when empty; unlike Draw and GetTotalCargo, it needs m_aiCargo to be non-null.
		int iCargo = -1;
		int iPos = m_aiCargo.length-1;
		if(iPos >= 0)
		{
			iCargo = m_aiCargo[iPos];
			int[] aiNewCargo = new int[iPos];
			for(int i = 0;i < iPos;i++)
				aiNewCargo[i] = m_aiCargo[i];
			m_aiCargo = aiNewCargo;
			return iCargo;
		}
		else
			return iCargo;
	}

	void PushCargo(int i_iWeight)
	{
		// Appends at the end, so the next PopCargo returns this weight.
		int iPos = m_aiCargo.length;
		int[] aiNewCargo = new int[iPos+1];
		for(int i = 0;i < iPos;i++)
			aiNewCargo[i] = m_aiCargo[i];
		aiNewCargo[iPos] = i_iWeight;
		m_aiCargo = aiNewCargo;
	}

	public int GetTotalCargo()
	{
		int iCargo = 0;
		if(m_aiCargo != null)
		{
			int iSize = m_aiCargo.length;
			for(int i = 0;i < iSize;i++)
				iCargo += m_aiCargo[i];
			return iCargo;
		}
		else
			return iCargo;
	}
}
