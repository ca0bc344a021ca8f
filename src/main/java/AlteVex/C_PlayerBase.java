/*
 * Adds to C_Object what every ship shares: a 16-frame explosion animation from one static sheet,
 * and sound volume and pan taken from the distance to one static listener object. GetCommonInfo
 * copies position, motion, heading, vertical gravity and the collision flag from a network record.
 * InitExplosionImage must be called before DrawExplosion, and SetListner before any
 * CalcSoundVolPan that uses the stored listener.
 */
package AlteVex;

import BellaDex.C_Sound;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

//#################################################################################################
public abstract class C_PlayerBase extends C_Object
{
	public static final double		HEARING_RANGE			= 2200.0;
	public static final double		PANNING_RANGE			= 500.0;

	public static final int			EXPLOSIONSIZE			= 56;
	private static Image			s_oExplosionImg;
	/**
	 * 16 frames of 56 px, 8 to a row in 2 rows, built by InitExplosionImage.
	 */
	private static Rectangle[]		s_astExplosionRects		= new Rectangle[16];
	/**
	 * Animation position as a fraction; UpdateExplosion advances it and DrawExplosion truncates it
	 * to a frame index.
	 */
	private double					m_dFrameNr				= 0;

	protected C_Sound				m_oSound				= C_Sound.GetSoundObject();
	protected double				m_dVol					= 50.0;
	protected double				m_dPan					= 0.0;

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public static void InitExplosionImage(Image i_oExplosionImg)
	{
		s_oExplosionImg = i_oExplosionImg;
		for (int j = 0; j < 2; j++)
			for (int i = 0; i < 8; i++)
				s_astExplosionRects[(j * 8) + i] = new Rectangle(i * EXPLOSIONSIZE, j * EXPLOSIONSIZE, EXPLOSIONSIZE, EXPLOSIONSIZE);
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public C_PlayerBase()
	{
		m_dFrameNr = 0.0;
		m_dVol = 50;
		m_dPan = 0;
	}

	//-----------------------------------------------------------------------------------------------
	protected static C_Object s_oListner = null;

	public static void SetListner( C_Object i_oListner )
	{
		s_oListner = i_oListner;
	}
	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public boolean UpdateExplosion(double i_dTime)
	{
		// A zero time restarts the animation. Otherwise it advances 18 frames per second (0.018
		// per ms) and reports done once it passes frame 15, about 834 ms after the restart.
		if (i_dTime == 0) m_dFrameNr = 0;
		m_dFrameNr += (i_dTime * 0.018);
		boolean bReady = m_dFrameNr > 15.0;
		return bReady;
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public void DrawExplosion(int i_iX, int i_iY)
	{
		// Frame 16 and beyond lie past the sheet, so nothing is drawn.
		if (m_dFrameNr < 16)
		{
			Rectangle stRect = s_astExplosionRects[(int)m_dFrameNr];
			Point stSize = GetSize();
			// ODraw subtracts this offset, so the 56 px explosion is centred on the object: a 48
			// px ship gives 24 - 28 = -4, which shifts the explosion 4 px left and up.
			i_iX -= (stSize.x / 2) - 28;
			i_iY -= (stSize.y / 2) - 28;
			ODraw(s_oExplosionImg, stRect, i_iX, i_iY);
		}
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public void CalcSoundVolPan(C_Object i_oListner)
	{
		Point stCenter = i_oListner.GetCenterPos();
		Point stOwnCenter = GetCenterPos();
		double dDistX = stOwnCenter.x - stCenter.x;
		double dDistY = stOwnCenter.y - stCenter.y;
		double dDist = Math.sqrt((dDistX * dDistX) + (dDistY * dDistY));

		// Volume falls linearly from 100 to 0 at 2200 px, e.g. 1100 px gives 50. Pan is the
		// horizontal offset divided by 500, e.g. 250 px to the right gives 0.5.
		m_dVol = 100.0 - (dDist / 22.0);

		if (m_dVol < 0) m_dVol = 0;
		m_dPan = dDistX / PANNING_RANGE;
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	void GetCommonInfo(S_NetMsg1 i_stMsg1)
	{
		// Gravity X is not copied, and m_iRealDir follows the new direction only at the next
		// OUpdate.
		m_dAcceleration = i_stMsg1.fAcceleration;
		m_dDirection	= i_stMsg1.fDirection;
		m_dPosX			= i_stMsg1.fPosX;
		m_dPosY			= i_stMsg1.fPosY;
		m_dVelX			= i_stMsg1.fVelX;
		m_dVelY			= i_stMsg1.fVelY;
		m_dGravityY		= i_stMsg1.fGravityY;
		m_bCanCollide	= i_stMsg1.bCanCollide;
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
}
//#################################################################################################
