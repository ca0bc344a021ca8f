/*
 * Runs one projectile's life: it moves through the inherited OUpdate, ages by the elapsed time
 * passed in, and ends when it outlives BULLETLIFETIME or the tile map reports a hit. Update
 * returns whether the bullet should be kept. Draw renders it offset by the map's position. The
 * unique id is set from outside so the bullet can later be found and removed.
 */
package AlteVex;

import java.awt.Image;
import java.awt.Point;

public class C_Bullet extends C_Object
{
	private static final int BULLETLIFETIME = 8000;

	public static Image s_oBulletImg	= null;
	
	private double m_dTotAlive;
	private boolean m_bNeverUpdated;
	private C_TileMap m_oMap;
	
	private int m_iBulletUniqeVal;

	public C_Bullet(C_TileMap i_oMap, double i_dPosX, double i_dPosY, double i_dVelX, double i_dVelY, double i_dDirection, int i_iOwnerID)
	{
		m_iOwnerID = i_iOwnerID;
		m_oMap = i_oMap;
		m_stScreenArea = m_oMap.GetScreenRect();
		m_dPosX = i_dPosX;
		m_dPosY = i_dPosY;
		m_dVelX = i_dVelX;
		m_dVelY = i_dVelY;
		m_dDirection = i_dDirection;
		m_oImage = s_oBulletImg;
		m_stImageRect = null;
		m_dTotAlive = 0;
		m_bNeverUpdated = true;
	}

	public boolean Update(double i_dTime)
	{
		// On the first call the bullet is neither aged nor moved; only its spawn spot is tested
		// against the map.
		if(!m_bNeverUpdated)	// To not to update a bullet that was just being created
		{
			m_dTotAlive += i_dTime;
			// The comparison is strict, so at exactly 8000 the bullet still lives.
			if(m_dTotAlive > BULLETLIFETIME)
				return false;

			OUpdate(i_dTime);
		}

		m_bNeverUpdated = false;
		return (!m_oMap.CheckCollision(this));
	}

	public void Draw()
	{
		Point stPos = m_oMap.GetPos();
		ODraw(s_oBulletImg,m_stImageRect,stPos.x,stPos.y);
	}
	
	public void SetUId(int i_iBulletUniqeVal)
	{
		m_iBulletUniqeVal = i_iBulletUniqeVal;
	}
	
	public int GetUId()
	{
		return m_iBulletUniqeVal;
	}
}
