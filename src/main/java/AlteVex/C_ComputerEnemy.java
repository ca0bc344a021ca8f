/*
 * Computer-controlled enemy whose actions come entirely from replay messages. Each Update drains
 * this owner's queued messages, applying movement info, spawning bullets into the shared bullet
 * list and applying hit counts, then moves along the waypoints, picks the sprite rect and plays a
 * sound. Per-type behaviour comes from parallel static tables indexed by enemy type 0..7.
 * InitImages must run before any enemy is built, because the constructor copies the static image
 * reference. Draw shows the current sprite rect while alive and the explosion afterwards.
 */
package AlteVex;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public class C_ComputerEnemy extends C_PlayerBase
{
	/**
	 * Parallel per-type tables, eight entries each, indexed by m_iEnemyType with no bounds check,
	 * so a type outside 0..7 throws.
	 */
	final static private int	ENEMY_HITSTOKILL[]		= {4,5,-1,-1,8,4,4,6};	//-1 unlimited Hits
	final static private int	ENEMY_SCOREPOINTS[]		= {10,20,0,0,20,15,25,25};
	final static private int	ENEMY_NUMBULLETS[]		= {1,3,1,3,1,2,5,8};
	final static private int	ENEMY_BULLETSPEED[]		= {190,160,190,160,110,90,120,140};
	/**
	 * One row per type and one column per bullet index; each entry is a degree offset added to the
	 * enemy direction in CreateBullet. Only the first ENEMY_NUMBULLETS entries of a row are read,
	 * e.g. type 6 fires five bullets at -70, -35, 0, 35 and 70 degrees, and type 7 fires eight at
	 * 45 degree steps.
	 */
	final static private int	ENEMY_BULLETANGLE[][]	= {{0,0,0,0,0,0,0,0},	//Screenangle
														{-50,0,50,0,0,0,0,0},
														{0,0,0,0,0,0,0,0},
														{-50,0,50,0,0,0,0,0},
														{0,0,0,0,0,0,0,0},
														{0,0,0,0,0,0,0,0},
														{-70,-35,0,35,70,0,0,0},
														{-180,-135,-90,-45,0,45,90,135}};
	/**
	 * Only types 4 and 7 advance frames in Update; their 12 matches the twelve rects in
	 * ENEMY4_RECT and ENEMY7_RECT.
	 */
	final static private int	ENEMY_NUMFRAMES[]		= {1,1,1,1,12,1,1,12};

	//Graphic source rects
	final static private Rectangle ENEMY6_RECT[] =
		 {new Rectangle(0,14,14,14),new Rectangle(14,0,14,14),
		  new Rectangle(14,14,14,14),new Rectangle(0,0,14,14)};
	/**
	 * One rect and fire point per 90 degree direction, chosen in the constructor by iAngle/90, so
	 * 270 picks index 3.
	 */
	final static private Point	ENEMY6_FIREPOINT[]	= {new Point(13,6),new Point(6,13),new Point(0,6),new Point(6,0)};

	final static private Rectangle ENEMY4_RECT[] =
		{new Rectangle( 0,  0,64,32),new Rectangle(64,  0,64,32),
		 new Rectangle(128, 0,64,32),new Rectangle(192, 0,64,32),
		 new Rectangle( 0, 32,64,32),new Rectangle(64, 32,64,32),
		 new Rectangle(128,32,64,32),new Rectangle(192,32,64,32),
		 new Rectangle(0,  64,64,32),new Rectangle(64, 64,64,32),
		 new Rectangle(128,64,64,32),new Rectangle(192,64,64,32)};
	final static private Point	ENEMY4_FIREPOINT			= new Point(32,16);

	final static private Rectangle ENEMY7_RECT[] =
		{new Rectangle( 0,  0,64,64),new Rectangle(64,  0,64,64),
		 new Rectangle(128, 0,64,64),new Rectangle(192, 0,64,64),
		 new Rectangle( 0, 64,64,64),new Rectangle(64, 64,64,64),
		 new Rectangle(128,64,64,64),new Rectangle(192,64,64,64),
		 new Rectangle(0, 128,64,64),new Rectangle(64,128,64,64),
		 new Rectangle(128,128,64,64),new Rectangle(192,128,64,64)};
	final static private Point	ENEMY7_FIREPOINT			= new Point(32,32);

	/**
	 * For types 0, 1, 2, 3 and 5, Update treats rects as pairs per direction: index
	 * 2*(direction/90) is the idle frame and the next one the firing frame.
	 */
	final static private Rectangle ENEMY0_RECT[] =							//ENEMY0
		{new Rectangle(0,16,16,12),new Rectangle(24,16,16,12),
		 new Rectangle(12,0,12,16),new Rectangle(36,0,12,16),
		 new Rectangle(0,28,16,12),new Rectangle(24,28,16,12),
		 new Rectangle(0,0,12,16),new Rectangle(24,0,12,16)};
	final static private Point	ENEMY0_FIREPOINT[]	= {new Point(16,5),new Point(5,16),new Point(0,5),new Point(5,0)};

	final static private Rectangle ENEMY2_RECT[] =							//ENEMY2
		{new Rectangle(0,16,16,12),new Rectangle(24,16,16,12),
		 new Rectangle(12,0,12,16),new Rectangle(36,0,12,16),
		 new Rectangle(0,28,16,12),new Rectangle(24,28,16,12),
		 new Rectangle(0,0,12,16),new Rectangle(24,0,12,16)};
	final static private Point	ENEMY2_FIREPOINT[]	= {new Point(16,5),new Point(5,16),new Point(0,5),new Point(5,0)};

	final static private Rectangle ENEMY1_RECT[] =							//ENEMY1
		{new Rectangle(14,14,14,24),new Rectangle(42,14,14,24),
		 new Rectangle(0,38,24,14),new Rectangle(28,38,24,14),
		 new Rectangle(0,14,14,24),new Rectangle(28,14,14,24),
		 new Rectangle(0,0,24,14),new Rectangle(28,0,24,14)};
	final static private Point	ENEMY1_FIREPOINT[]	= {new Point(14,12),new Point(12,14),new Point(0,12),new Point(12,0)};

	final static private Rectangle ENEMY3_RECT[] =							//ENEMY3
		{new Rectangle(14,14,14,24),new Rectangle(42,14,14,24),
		 new Rectangle(0,38,24,14),new Rectangle(28,38,24,14),
		 new Rectangle(0,14,14,24),new Rectangle(28,14,14,24),
		 new Rectangle(0,0,24,14),new Rectangle(28,0,24,14)};
	final static private Point	ENEMY3_FIREPOINT[]	= {new Point(14,12),new Point(12,14),new Point(0,12),new Point(12,0)};

	final static private Rectangle ENEMY5_RECT[] =							//ENEMY5
		 {new Rectangle(0,26,13,22),new Rectangle(0,48,13,22),
		  new Rectangle(0,13,22,13),new Rectangle(22,13,22,13),
		  new Rectangle(13,26,13,22),new Rectangle(13,48,13,22),
		  new Rectangle(0,0,22,13),new Rectangle(22,0,22,13)};
	/**
	 * Two muzzle points per direction; Update uses index 2*(direction/90)+i for bullet i, so at
	 * direction 90 the two bullets leave from (4,13) and (18,13).
	 */
	final static private Point	ENEMY5_FIREPOINT[]	= {new Point(13,4),new Point(13,18),new Point(4,13),new Point(18,13),
	   												   new Point(0,4),new Point(0,18),new Point(4,0),new Point(18,0)};

	protected C_TileMap					m_oMap;
	protected C_Replay					m_oReplay;
	/**
	 * Receives every bullet this enemy fires and loses the bullet named as the cause of a hit.
	 */
	protected C_BulletList				m_oBulletList;

	protected int						m_iNumWayPoints;
	/**
	 * Starts at 1 because waypoint 0 is the spawn position.
	 */
	protected int						m_iCurWP;
	protected int						m_iSpeed;
	protected Point						m_astWayPointList[];
	protected double					m_dWayTime;
	protected double					m_dFrameNr;
	/**
	 * Counts down by i_dTime from 250 after a shot; while it stays positive the firing frame is
	 * drawn.
	 */
	protected double					m_dFireAnimTime			= 0.0;
	protected Rectangle					m_astAnimRects[];

	protected int						m_iEnemyType;						//Starting from 0
	/**
	 * Overwritten by each hit message; -1 means the enemy cannot be killed.
	 */
	protected int						m_iHitsLeft;
	protected int						m_iFireInterval;
	protected double					m_dFireTime;
	protected Point						m_stFirePoint;
	protected boolean					m_bAlive;
	/**
	 * Set once the explosion ends; from then on Update returns -2 at once.
	 */
	protected boolean					m_bFinnished;

	private static Image				s_oEnemy0Img;
	private static Image				s_oEnemy1Img;
	private static Image				s_oEnemy2Img;
	private static Image				s_oEnemy3Img;
	private static Image				s_oEnemy4Img;
	private static Image				s_oEnemy5Img;
	private static Image				s_oEnemy6Img;
	private static Image				s_oEnemy7Img;

	/**
	 * Needs at least one waypoint, since waypoint 0 is read as the start. The waypoint array is
	 * kept by reference, not copied, and iAngle/90 must land in 0..3 for the direction-indexed
	 * tables.
	 */
	public C_ComputerEnemy(C_TileMap i_oMap, C_Replay i_oReplay, C_BulletList i_oBulletList, S_EnemyInfo i_stEnemyInfo, int i_iID)
	{
		m_iOwnerID				= i_iID;
		m_oMap					= i_oMap;
		m_oReplay				= i_oReplay;
		m_oBulletList			= i_oBulletList;

		m_iEnemyType			= i_stEnemyInfo.iEnemyType;
		m_dDirection			= i_stEnemyInfo.iAngle;	//Enemy rotation
		m_iSpeed				= i_stEnemyInfo.iSpeed;

		m_iNumWayPoints			= i_stEnemyInfo.astWayPoints.length;
		m_astWayPointList		= i_stEnemyInfo.astWayPoints;

		m_dPosX					= m_astWayPointList[0].x;			//Start position
		m_dPosY					= m_astWayPointList[0].y;
		m_dAcceleration			= 0.0;
		m_dVelY					= 0.0;
		m_dVelX					= 0.0;
		m_iCurWP				= 1;
		m_dWayTime				= 0.0;
		m_dFrameNr				= 0.0;
		m_dFireAnimTime			= 0.0;

		// Screen area is taken once here and not refreshed by this class.
		m_stScreenArea			= m_oMap.GetScreenRect();

		m_bAlive				= true;
		m_bFinnished			= false;

		// Initial hit count; later hit messages replace it outright.
		m_iHitsLeft = ENEMY_HITSTOKILL[m_iEnemyType];

		switch(m_iEnemyType)
		{
		case 0:
			m_oImage				= s_oEnemy0Img;
			m_astAnimRects			= ENEMY0_RECT;
			m_stImageRect			= ENEMY0_RECT[i_stEnemyInfo.iAngle/90];
			m_stFirePoint			= ENEMY0_FIREPOINT[i_stEnemyInfo.iAngle/90];
		break;
		case 1:
			m_oImage				= s_oEnemy1Img;
			m_astAnimRects			= ENEMY1_RECT;
			m_stImageRect			= ENEMY1_RECT[i_stEnemyInfo.iAngle/90];
			m_stFirePoint			= ENEMY1_FIREPOINT[i_stEnemyInfo.iAngle/90];
		break;
		case 2:
			m_oImage				= s_oEnemy2Img;
			m_astAnimRects			= ENEMY2_RECT;
			m_stImageRect			= ENEMY2_RECT[i_stEnemyInfo.iAngle/90];
			m_stFirePoint			= ENEMY2_FIREPOINT[i_stEnemyInfo.iAngle/90];
		break;
		case 3:
			m_oImage				= s_oEnemy3Img;
			m_astAnimRects			= ENEMY3_RECT;
			m_stImageRect			= ENEMY3_RECT[i_stEnemyInfo.iAngle/90];
			m_stFirePoint			= ENEMY3_FIREPOINT[i_stEnemyInfo.iAngle/90];
		break;
		case 4:
			// Animated types ignore the angle: they start on frame 0 and fire from a single centre
			// point.
			m_oImage				= s_oEnemy4Img;	//Animated
			m_astAnimRects			= ENEMY4_RECT;
			m_stImageRect			= ENEMY4_RECT[0];
			m_stFirePoint			= ENEMY4_FIREPOINT;
		break;
		case 5:
			m_oImage				= s_oEnemy5Img;
			m_astAnimRects			= ENEMY5_RECT;
			m_stImageRect			= ENEMY5_RECT[i_stEnemyInfo.iAngle/90];
			m_stFirePoint			= ENEMY5_FIREPOINT[i_stEnemyInfo.iAngle/90];
		break;
		case 6:
			m_oImage				= s_oEnemy6Img;
			m_astAnimRects			= ENEMY6_RECT;
			m_stImageRect			= ENEMY6_RECT[i_stEnemyInfo.iAngle/90];
			m_stFirePoint			= ENEMY6_FIREPOINT[i_stEnemyInfo.iAngle/90];
		break;
		case 7:
			m_oImage				= s_oEnemy7Img;
			m_astAnimRects			= ENEMY7_RECT;
			m_stImageRect			= ENEMY7_RECT[0];
			m_stFirePoint			= ENEMY7_FIREPOINT;
		break;
		}

	}

	/**
	 * Must be called before any constructor, otherwise the enemies copy a null image.
	 */
	public static void InitImages(Image i_oEnemy0Img, Image i_oEnemy1Img, Image i_oEnemy2Img, Image i_oEnemy3Img,
								  Image i_oEnemy4Img, Image i_oEnemy5Img, Image i_oEnemy6Img, Image i_oEnemy7Img)
	{
		//Stores all images needed to create enemy objects
		s_oEnemy0Img = i_oEnemy0Img;
		s_oEnemy1Img = i_oEnemy1Img;
		s_oEnemy2Img = i_oEnemy2Img;
		s_oEnemy3Img = i_oEnemy3Img;
		s_oEnemy4Img = i_oEnemy4Img;
		s_oEnemy5Img = i_oEnemy5Img;
		s_oEnemy6Img = i_oEnemy6Img;
		s_oEnemy7Img = i_oEnemy7Img;
	}

	/**
	 * Returns -1 normally, -2 once the explosion has finished, or the low byte of the killer's
	 * cause ID on the call that kills, e.g. cause 0x1203 gives 3.
	 */
	public int Update(double i_dTime)
	{
		//Updates all enemy specific variables.
		int iResult			= -1;
		int iPlaySound		= -1;
		boolean bFireBullet = false;
		int i;

		// A dead enemy keeps exploding, and its queued messages are still drained until the
		// explosion finishes.
		if(!m_bAlive)
		{
			m_bFinnished = UpdateExplosion(i_dTime);
		}
		if(m_bFinnished)
			return(-2);

		S_ReplayAction stAction;
		// One message may carry several flags, and all queued messages are applied before moving.
		while((stAction = m_oReplay.Get(m_iOwnerID,1)) != null)	//Get enemy replay messages
		{
			S_NetMsg1 stMsg1 = stAction.stMsg1;

			// Flag bits: MOVEMENT is common info, NEWBULLET is fire and KILLED is hit. One message
			// may carry several.
			if((stMsg1.iMsg & S_NetMsg1.N_MSG1_MOVEMENT) != 0)
				GetCommonInfo(stMsg1);

			if((stMsg1.iMsg & S_NetMsg1.N_MSG1_NEWBULLET) != 0)	//Fire message
			{
				// Sound index 0 is fire, 4 a hit and 1 a kill; a later flag in the same call
				// overrides an earlier one.
				iPlaySound = 0;
				C_Bullet oBullet;
				int iUId,iBulletBase;

				// Each bullet keeps the low byte of the base and gets (base>>8)+i above it, so
				// base 0x0503 with three bullets gives 0x0503, 0x0603 and 0x0703.
				iBulletBase = stMsg1.iBulletUniqeValBase>>8;

				for(i=0;i<ENEMY_NUMBULLETS[m_iEnemyType];i++)
				{
					// Type 5 alternates muzzles per bullet, so the fire point must be set before
					// each CreateBullet.
					if(m_iEnemyType == 5)
						m_stFirePoint = ENEMY5_FIREPOINT[2*(int)((m_dDirection)/90.0)+i];

					oBullet = CreateBullet(i);

					iUId = stMsg1.iBulletUniqeValBase & 0x000000ff;
					iUId |= (iBulletBase + i)<<8;

					oBullet.SetUId(iUId);
					m_oBulletList.Add(oBullet);
				}
				bFireBullet = true;
			}
			if((stMsg1.iMsg & S_NetMsg1.N_MSG1_KILLED) != 0)	//Hit message
			{
				m_oBulletList.Remove(stMsg1.iCauseID);
				iPlaySound = 4;

				// Zero or below kills, except -1, which leaves the enemy alive indefinitely.
				m_iHitsLeft = stMsg1.iReason_Hits_Door;
				if(m_iHitsLeft<=0 && m_iHitsLeft != -1)
				{
					m_bAlive			= false;
					m_dVelY				= 0.0;
					m_dVelX				= 0.0;
					// Stops further collisions while the explosion plays.
					m_bCanCollide		= false;
					iPlaySound			= 1;

					iResult				= stMsg1.iCauseID & 0x000000ff;
				}
			}
		}
		Move(i_dTime);
		if(m_iEnemyType==4 || m_iEnemyType==7)
		{
			//Animated enemy, update frame here
			m_dFrameNr		+= i_dTime*0.021;
			int iFrameNr	= (int)m_dFrameNr;
			if(iFrameNr  >= ENEMY_NUMFRAMES[m_iEnemyType])
			{
				m_dFrameNr	= 0.0;
				iFrameNr	= 0;
			}
			m_stImageRect   = m_astAnimRects[iFrameNr];
		}
		if(m_iEnemyType==5 || m_iEnemyType==0 || m_iEnemyType==2 || m_iEnemyType==1 || m_iEnemyType==3)	//These enemies have a fire animation
		{
			if(bFireBullet)
				m_dFireAnimTime	= 250.0;
			m_dFireAnimTime		= m_dFireAnimTime - i_dTime;
			// Direction is truncated to a quarter, so 180 gives idle rect 4 and firing rect 5;
			// this replaces the rect the constructor chose.
			int iRect			= 2*(int)((m_dDirection)/90.0);
			m_stImageRect		= m_astAnimRects[iRect];
			if(m_dFireAnimTime<=0)
				m_dFireAnimTime = 0.0;
			else
				m_stImageRect	= m_astAnimRects[iRect + 1];
		}

		if(iPlaySound != -1)
		{
			// Volume and pan are derived from the enemy's position relative to the listener.
			CalcSoundVolPan(s_oListner);		//Get sound volume and pan
			m_oSound.PlaySound(iPlaySound,m_dVol,m_dPan,false);
		}

		return(iResult);
	}

	void Move(double i_dTime)
	{
		// Only enemies with more than one waypoint move
		if(m_iNumWayPoints > 1)
		{
			OUpdate(i_dTime);
		}
	}

	public void Draw()
	{
		//Draw complete enemy image
		Point p = m_oMap.GetPos();
		if(m_bAlive)
			ODraw(m_oImage,m_stImageRect,p.x,p.y);
		else
			DrawExplosion(p.x,p.y);
	}

	C_Bullet CreateBullet(int i_iIndex)
	{
		//Bullet direction
		double dAngle = m_dDirection + ENEMY_BULLETANGLE[m_iEnemyType][i_iIndex];
		// Degrees to radians by multiplying by pi/180.
		double dRadians  = dAngle * 0.01745329251994329444444444444444;	//Convert to radians PI/180=0.017453292519943294

		//Calculate Sin and Cos of angle
		double dSin		= Math.sin(dRadians);
		double dCos		= Math.cos(dRadians);

		// The bullet spawns at the enemy position plus the current fire point offset.
		double dPosX		= m_dPosX + m_stFirePoint.x;
		double dPosY		= m_dPosY + m_stFirePoint.y;
		// Direction 0 at speed 190 gives velocity (190, 0); direction 90 gives about (0, 190).
		double dVelX		= dCos * ENEMY_BULLETSPEED[m_iEnemyType];
		double dVelY		= dSin * ENEMY_BULLETSPEED[m_iEnemyType];	//Bullet speed
		double dDirection	= dAngle;									//Enemy bullet angle

		return new C_Bullet(m_oMap,dPosX,dPosY,dVelX, dVelY, dDirection, m_iOwnerID);
	}

	int GetScoreValue()
	{
		// Types 2 and 3 are worth nothing, matching their unlimited hit count.
		return(ENEMY_SCOREPOINTS[m_iEnemyType]);
	}
}
