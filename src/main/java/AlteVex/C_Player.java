/*
 * Models a player's ship that is driven by replay records. Each Update drains the queued actions
 * for this owner id and copies in movement, key, bullet, kill, score, landing and lap data. It
 * then steers, normalises the heading, burns fuel and integrates physics through OUpdate before it
 * chooses the sprite frame for the new heading. Lives, a short invincibility after respawn, a
 * landing state that switches gravity off, a three-slot cargo hold and a fuel tank are all kept
 * here. Draw paints the thrust flame and the ship from a 72-frame sheet, or the explosion while
 * the ship is dead, using the m_iRealDir that Update leaves behind.
 */
package AlteVex;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

//#################################################################################################
public class C_Player extends C_PlayerBase
{
	public static final double	DEFAULT_SHIPGRAVITYBASEX	= 0.0;
	public static final double	DEFAULT_SHIPGRAVITYBASEY	= 70.0;
	public static final double	DEFAULT_SHIPRESISTANCEX		= 0.68;
	public static final double	DEFAULT_SHIPRESISTANCEY		= 0.43;

	/**
	 * Adjustable copies of the defaults; they are read at construction, on respawn and in
	 * ResetGravity, so a change affects ships from then on.
	 */
	public static double		SHIPGRAVITYBASEX			= DEFAULT_SHIPGRAVITYBASEX;
	public static double		SHIPGRAVITYBASEY			= DEFAULT_SHIPGRAVITYBASEY;
	public static double		SHIPRESISTANCEX				= DEFAULT_SHIPRESISTANCEX;
	public static double		SHIPRESISTANCEY				= DEFAULT_SHIPRESISTANCEY;

	/**
	 * Turn rate in degrees per second.
	 */
	public static final int		SHIPSTEARSPEED				= 235;
	public static final int		SHIPTHRUST					= 270;
	/**
	 * Bullet muzzle speed per second, added to the ship's own velocity along the heading.
	 */
	public static final int		BULLETBASEVEL				= 220;
	/**
	 * Invincibility after respawn, in milliseconds.
	 */
	public static final int		BULLETFREETIME				= 3100;

	private C_TileMap			m_oMap;
	private C_BulletList		m_oBulletList;
	private C_Replay			m_oReplay;

	
	/**
	 * Edge length in pixels of each square frame in the ship sheet.
	 */
	private static final int	SHIPSIZE					= 48;

	private Image				m_oShipImg;
	/**
	 * 72 frames: indices 0 to 35 show the ship at each 10-degree heading, and 36 to 71 show the
	 * same headings with thrust.
	 */
	private Rectangle[]			m_astShipRects;

	private int					m_iStartPosX, m_iStartPosY;
	/**
	 * Last key flags from a key-change record; they persist until the next such record.
	 */
	private int					m_iKeyFlag;
	/**
	 * -1 means unlimited lives: Kill and AddLife leave it alone and the ship always respawns.
	 */
	private int					m_iNumLifes;
	private boolean				m_bAlive;
	private boolean				m_bFreeFromBullets;
	private double				m_dFreeFromBulletsTimer;
	private int					m_iEngineSoundCh;
	private boolean				m_bLanded;
	/**
	 * Milliseconds added on each Update and reset only by UnloadCargo, so IsLandedForTime measures
	 * the time since the last unload, not since landing.
	 */
	private double				m_dLandTime = 0.0;

	//***********************************************************************************************
	//***********************************************************************************************
	public static final int		MAXSPACEINHOLDWEIGHT	= 50;
	/**
	 * The hold takes at most 3 items whose weights add up to no more than MAXSPACEINHOLDWEIGHT.
	 */
	public static final int		MAXSPACEINHOLDUNITS		= 3;
	private int					m_iSpaceUsed = 0;
	private int					m_iNumUsed = 0;
	/**
	 * Used as a stack: LoadCargo pushes at m_iNumUsed and UnloadCargo pops the most recent item.
	 */
	private int[]				m_aiHold = new int[MAXSPACEINHOLDUNITS];
	public int					m_iScore = 0;

	public int					m_iCurCP;						// Current check point
	public int					m_iCurLap;						// Current lap
	public double				m_dBestLapTime;				// Best lap time;
	public String				m_szName;

	
	private double m_dMaxFuelInTank = 60.0;
	/**
	 * Fuel counts seconds of thrust: a full tank lasts 60 s of non-zero acceleration.
	 */
	private double m_dFuel = m_dMaxFuelInTank;
	
	public void AddFuel( double i_dFuel )
	{
		// Adds only while the tank is below capacity and clamps at the maximum, e.g. 55 plus 10
		// gives 60.
		if( m_dFuel < m_dMaxFuelInTank )
		{
			m_dFuel += i_dFuel;
			if( m_dFuel > m_dMaxFuelInTank )
				m_dFuel = m_dMaxFuelInTank;
		}
	}
	
	public double FuelPercentLeft()
	{
		// A fraction from 0 to 1, e.g. 30 of 60 gives 0.5, not a value from 0 to 100.
		return( m_dFuel / m_dMaxFuelInTank );
	}
	
	public void ConsumeFuel( double i_dTime )
	{
		if( m_oMap.MapType() != 3 )	// No fuel is consumed on map type 3
		{
			// Burns one unit per second of frame time while accelerating; the result is clamped at
			// 0.
			if( m_dAcceleration != 0 )
				m_dFuel -= i_dTime / 1000.0;
			if( m_dFuel < 0.0 )
				m_dFuel = 0.0;
		}
	}
	
	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public C_Player(int i_iId, String i_szName, Image i_oShipImg, C_Replay i_oReplay, C_TileMap i_oMap, C_BulletList i_oBulletList, int i_iStartX, int i_iStartY, int i_iNumLives)
	{
		m_iOwnerID = i_iId;
		m_oMap = i_oMap;
		m_oBulletList = i_oBulletList;
		m_oReplay = i_oReplay;
		m_iKeyFlag = 0;
		m_szName = i_szName;

		m_oShipImg = i_oShipImg;
		m_oImage = i_oShipImg;
		// Frames are laid out 9 to a sheet row, with the rows rotated by one, so headings 0 to 80
		// degrees come from sheet row 1 and 270 to 350 degrees from row 0. The thrust frames
		// repeat this pattern from row 4, e.g. index 36 uses row 5.
		m_astShipRects = new Rectangle[72];
		for (int j = 0; j < 4; j++)
			for (int i = 0; i < 9; i++)
				m_astShipRects[(j * 9) + i] = new Rectangle(i * SHIPSIZE, ((j+1) % 4) * SHIPSIZE, SHIPSIZE, SHIPSIZE);
		for (int j = 4; j < 8; j++)
			for (int i = 0; i < 9; i++)
				m_astShipRects[(j * 9) + i] = new Rectangle(i * SHIPSIZE, (4+(j+1) % 4) * SHIPSIZE, SHIPSIZE, SHIPSIZE);
		// ODraw clips against this screen rectangle, so it must be set before any Draw.
		m_stScreenArea = m_oMap.GetScreenRect();

		m_iNumLifes = i_iNumLives;
		m_iScore = 0;
		m_iStartPosX = i_iStartX;
		m_iStartPosY = i_iStartY;
		m_dPosX = m_iStartPosX;
		m_dPosY = m_iStartPosY;
		m_dAcceleration = 0.0;
		m_dVelX = 0.0;
		m_dVelY = 0.0;
		// At 270 degrees the thrust has negative Y, since sin 270 is -1, which works against the
		// positive-Y gravity.
		m_dDirection = 270;
		m_dGravityX = SHIPGRAVITYBASEX;
		m_dGravityY = SHIPGRAVITYBASEY;
		m_dResistanceX = SHIPRESISTANCEX;
		m_dResistanceY = SHIPRESISTANCEY;
		m_bAlive = true;
		m_bLanded = false;
		m_bFreeFromBullets = false;
		m_dFreeFromBulletsTimer = 0;
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public int Update(double i_dTime)
	{
		S_ReplayAction stAction;
		S_NetMsg1 stMsg1;
		C_Bullet oBullet;
		double dSTime = i_dTime / 1000.0;
		// Stays -1 unless a kill record reports a cause; see the kill cases below.
		int iRval = -1;

		m_dLandTime += i_dTime;

		//----------------------
		// Update "free from fire times"
		if (m_bFreeFromBullets)				// Respawned invincible
		{
			// The blinking invincibility ends once more than 3100 ms have accumulated.
			m_dFreeFromBulletsTimer += i_dTime;
			if (m_dFreeFromBulletsTimer > BULLETFREETIME)
				m_bFreeFromBullets = false;
		}

		//----------------------
		// Update sound vol and pan (from "C_PlayerBase")
		CalcSoundVolPan(s_oListner);

		//----------------------
		// Update dying ship
		if (!m_bAlive)
			if (UpdateExplosion(i_dTime))
			{
				// The explosion has finished; the ship respawns at the start point with a full
				// tank unless no lives are left, and -1 counts as unlimited.
				if (m_iNumLifes != 0)
				{
					m_bAlive = true;
					m_bFreeFromBullets = true;
					m_dFreeFromBulletsTimer = 0;
					m_dPosX = m_iStartPosX;
					m_dPosY = m_iStartPosY;
					m_dDirection = 270;
					m_dGravityX = SHIPGRAVITYBASEX;
					m_dGravityY = SHIPGRAVITYBASEY;
					m_dFuel = m_dMaxFuelInTank;
					m_bLanded = false;
				}
			}

		//----------------------
		// Check replay messages
		while (true)
		{
			// Drains every queued record for this owner until Get returns null; several records
			// can be applied in one frame, and a later kill cause overwrites iRval.
			stAction = m_oReplay.Get(m_iOwnerID, 1);
			if (stAction == null) break;
			stMsg1 = stAction.stMsg1;

			//----------------------
			// Update ship movement and sound
			if ((stMsg1.iMsg & S_NetMsg1.N_MSG1_MOVEMENT) != 0)
			{
				// The comparison must come before GetCommonInfo overwrites m_dAcceleration. If the
				// old value was positive, the engine loop is stopped; otherwise it is started,
				// e.g. going from 0 to 270 starts it.
				if (stMsg1.fAcceleration != m_dAcceleration)
				{
					if (m_dAcceleration > 0)
						m_oSound.StopSound(m_iEngineSoundCh);
					else
						m_iEngineSoundCh = m_oSound.PlaySound(2, m_dVol, m_dPan, true);
				}
				GetCommonInfo(stMsg1);
				// The hold weight comes from the record and replaces the local sum; m_iNumUsed is
				// not touched.
				m_iSpaceUsed = stMsg1.iCargoInHold;
			}

			//----------------------
			// Update ship direction
			if ((stMsg1.iMsg & S_NetMsg1.N_MSG1_KEYCHANGE) != 0)
			{
				m_iKeyFlag = stMsg1.iKeyFlag;
			}

			//----------------------
			// Create new bullet
			if ((stMsg1.iMsg & S_NetMsg1.N_MSG1_NEWBULLET) != 0)
			{
				// The bullet is built from this ship's current heading and velocity, then tagged
				// with the record's unique value before it joins the shared list.
				oBullet = CreateBullet();
				oBullet.SetUId(stMsg1.iBulletUniqeValBase);
				m_oBulletList.Add(oBullet);
				m_oSound.PlaySound(0, m_dVol, m_dPan, false);
			}

			//----------------------
			// Update ship life
			if ((stMsg1.iMsg & S_NetMsg1.N_MSG1_KILLED) != 0)
			{
				// Reason 1 kills without a cause. Reason 2, a bullet hit, also removes that bullet
				// and returns the low byte of its id, e.g. 0x0305 gives 5. Reason 3 returns the
				// cause plus 256, which keeps it apart from the 0 to 255 bullet range.
				switch (stMsg1.iReason_Hits_Door)
				{
				case 1:
					Kill();
					break;

				// Hit by bullet
				case 2:
					Kill();
					m_oBulletList.Remove(stMsg1.iCauseID);
					iRval = stMsg1.iCauseID & 0xff;
					break;

				case 3:
					iRval = stMsg1.iCauseID + 256;
					Kill();
					break;

				default:
					break;
				}
			}

			//----------------------
			// Update score
			if ((stMsg1.iMsg & S_NetMsg1.N_MSG1_SCORE) != 0)
			{
				m_iScore = stMsg1.iScore;
			}

			//----------------------
			// Update if is landed
			if ((stMsg1.iMsg & S_NetMsg1.N_MSG1_LANDED) != 0)
				LandOnZone();

			//----------------------
			// Update track data
			if ((stMsg1.iMsg & S_NetMsg1.N_MSG1_LAPINFO) != 0)
			{
				m_iCurLap = stMsg1.iLap;
				m_iCurCP = stMsg1.iCP;
				m_dBestLapTime = stMsg1.fBestLapTime;
			}
		}

		//----------------------
		// Remove motion if dead
		if (!m_bAlive)
		{
			// A dead ship stays put even if a movement record carried velocity.
			m_dVelX = 0;
			m_dVelY = 0;
		}

		//----------------------
		// If player accelerates we cannot be landed
		if ((m_dAcceleration != 0) && (m_bLanded))
		{
			m_bLanded = false;
			ResetGravity();
		}

		//----------------------
		// Update direction
		if ((m_iKeyFlag & S_NetMsg1.GF_KEY_DOWN) != 0)		// Straighten out
		{
			// Down turns the heading back to 270 at 78 degrees per second along the shorter side.
			// Below 90 or above 270 it decreases, passing through 0 when needed; otherwise it
			// increases. When a step crosses 270 the sign test flips and the heading snaps to 270,
			// e.g. 268 plus 7.8 gives 275.8, which becomes 270.
			if (m_dDirection != 270)
			{
				int iSign = 1;
				int iSignAfter = 1;
				if ((m_dDirection < 90) || (m_dDirection > 270))
					iSign = -1;
				m_dDirection += iSign * (78.0 * dSTime);
				if ((m_dDirection < 90) || (m_dDirection > 270))
					iSignAfter = -1;
				if (iSign != iSignAfter)
					m_dDirection = 270;
			}
		}
		else							// Key steer
		{
			// RIGHT turns clockwise on screen, LEFT counter-clockwise, both at 235 degrees per
			// second; pressing both cancels out.
			m_dDirection += (m_iKeyFlag & S_NetMsg1.GF_KEY_RIGHT) != 0 ? SHIPSTEARSPEED * dSTime : 0;
			m_dDirection -= (m_iKeyFlag & S_NetMsg1.GF_KEY_LEFT) != 0 ? SHIPSTEARSPEED * dSTime : 0;
		}

		// Folds the heading back by whole turns: -10 gives a count of -1 and becomes 350, and 725
		// gives 2 and becomes 5.
		int iNumCounts = 0;
		if (m_dDirection < 0)
			iNumCounts = ((int)(m_dDirection / 360)) - 1;
		else
			iNumCounts = ((int)(m_dDirection / 360));
		m_dDirection -= iNumCounts * 360;

		//----------------------
		// Consume fuel and update physical
		ConsumeFuel( i_dTime );
		//----------------------
		OUpdate(i_dTime);

		//----------------------
		// Update engine sound if running
		if (m_dAcceleration != 0)
			m_oSound.ChangeVolAndPan(m_iEngineSoundCh, m_dVol, m_dPan);

		//----------------------
		// We set this now since we don't know what "m_iRealDir" will be before the end of this func
		m_stImageRect = m_astShipRects[m_iRealDir];

		return iRval;
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public void Kill()
	{
		// The guard means repeated kill records cost only one life and reset the explosion only
		// once.
		if (!m_bAlive) return;
		m_bAlive = false;
		m_bCanCollide = false;
		// A zero time restarts the explosion at frame 0.
		UpdateExplosion(0);

		// Kill movement
		m_dGravityX = 0;
		m_dGravityY = 0;

		// -1 means unlimited lives and is never decremented.
		if (m_iNumLifes != -1) 
			m_iNumLifes--;
		// Zeros the velocity and the thrust; it stops the engine loop first, because Stop uses the
		// old acceleration to tell whether the loop is playing.
		Stop();
		m_oSound.PlaySound(1, m_dVol, m_dPan, false);
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public void SoundOn(boolean i_bSound)
	{
		// The engine loop exists only while the ship accelerates, so only then is it stopped or
		// restarted.
		if (!i_bSound)
		{
			if (m_dAcceleration != 0)
				m_oSound.StopSound(m_iEngineSoundCh);
		}
		else	// enable sound
		{
			if (m_dAcceleration != 0)
				m_iEngineSoundCh = m_oSound.PlaySound(2, m_dVol, m_dPan, true);
		}
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	private void Stop()
	{
		m_dVelX = 0;
		m_dVelY = 0;
		if (m_dAcceleration != 0)
			m_oSound.StopSound(m_iEngineSoundCh);
		m_dAcceleration = 0.0;
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public void LandOnZone()
	{
		// Stop gravity generation
		m_bLanded = true;
		// With no gravity the landed ship holds still until thrust makes Update call ResetGravity.
		m_dGravityX = 0.0;
		m_dGravityY = 0.0;
		m_oSound.PlaySound(3, m_dVol, m_dPan, false);
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public void Draw()
	{
		// Map scroll position, passed as the offset that ODraw subtracts.
		Point p = m_oMap.GetPos();
		int iMapX = p.x;
		int iMapY = p.y;

		if (m_bAlive)
		{
			// The thrust frame, at index plus 36, is drawn first, under the ship frame.
			if (m_dAcceleration > 0)
				ODraw(m_oShipImg, m_astShipRects[m_iRealDir + 36], iMapX, iMapY);

			// While invincible the ship blinks: it is shown while the timer modulo 300 is below
			// 200, so 200 ms visible and 100 ms hidden.
			if (!m_bFreeFromBullets || (m_bFreeFromBullets && ((int)m_dFreeFromBulletsTimer % 300) < 200))
				ODraw(m_oShipImg, m_astShipRects[m_iRealDir], iMapX, iMapY);
		}
		else
			DrawExplosion(iMapX, iMapY);
	}

	//-----------------------------------------------------------------------------------------------
	// Creates a bullet in this players direction, adds the players velocity to it
	//-----------------------------------------------------------------------------------------------
	private C_Bullet CreateBullet()
	{
		// Uses the snapped heading, as the sprite does, not the raw direction.
		double dAngle = m_iRealDir * (m_iDirStep * (Math.PI / 180.0));
		double dSin = Math.sin(dAngle);
		double dCos = Math.cos(dAngle);
		// The bullet spawns 22 px from the ship centre along the heading. For example, index 27
		// (270 degrees) gives cos 0 and sin -1, so the bullet starts 22 px above the centre with a
		// Y velocity of the ship's minus 220.
		double dPosX = m_dPosX + (SHIPSIZE * 0.5) + (dCos * 22);
		double dPosY = m_dPosY + (SHIPSIZE * 0.5) + (dSin * 22);

		double dVelX = m_dVelX + (dCos * BULLETBASEVEL);
		double dVelY = m_dVelY + (dSin * BULLETBASEVEL);

		double dDirection = m_iRealDir * m_iDirStep;

		return new C_Bullet(m_oMap, dPosX, dPosY, dVelX, dVelY, dDirection, m_iOwnerID);
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public boolean HoldEmpty()
	{
		if (m_iNumUsed == 0) return true;
		return false;
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public int CargoWeightInHold()
	{
		return m_iSpaceUsed;
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public int CargoNumInHold()
	{
		return m_iNumUsed;
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public boolean IsLanded()
	{
		return m_bLanded;
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public boolean IsLandedForTime( double i_dTime )
	{
		// True only when the ship is landed and more than i_dTime ms have passed since the last
		// unload or since construction.
		if( m_bLanded && (m_dLandTime > i_dTime) )
			return true;
		return false;
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public boolean IsAlive()
	{
		return m_bAlive;
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public boolean LoadCargo(int iCargo)
	{
		boolean bCargoLoaded = false;

		// Both the item count and the total weight must fit, e.g. after 20 and 20, a 15 is refused
		// because 55 exceeds 50.
		if ((m_iNumUsed < MAXSPACEINHOLDUNITS) && ((m_iSpaceUsed + iCargo) <= MAXSPACEINHOLDWEIGHT))
		{
			m_aiHold[m_iNumUsed++] = iCargo;
			m_iSpaceUsed += iCargo;
			bCargoLoaded = true;
			m_oSound.PlaySound(8, m_dVol, m_dPan, false);
		}
		return bCargoLoaded;
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public void UnloadCargo()
	{
		if (m_iNumUsed > 0)
		{
			m_iNumUsed--;
			// Pops the newest item: its weight leaves the hold and goes to the score, and the land
			// timer restarts.
			m_iSpaceUsed -= m_aiHold[m_iNumUsed];
			m_iScore += m_aiHold[m_iNumUsed];
			m_oSound.PlaySound(9, m_dVol, m_dPan, false);
			m_dLandTime = 0.0;
		}
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	private void ResetGravity()
	{
		m_dGravityX = SHIPGRAVITYBASEX;
		// Each unit of cargo weight adds 2 to the downward gravity, e.g. 30 gives 70 + 60 = 130.
		m_dGravityY = SHIPGRAVITYBASEY + (m_iSpaceUsed * 2);
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public boolean FreeFromBullets()
	{
		return m_bFreeFromBullets;
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public int GetNumLives()
	{
		return m_iNumLifes;
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public void AddLife()
	{
		// Unlimited lives, stored as -1, stay unlimited.
		if (m_iNumLifes != -1)
		{
			m_iNumLifes++;
		}
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
}
//#################################################################################################
// end class
//#################################################################################################
