/*
 * Keeps live bullets in insertion order and drops them as they expire, collide with the map, or
 * hit an object from the other side. GetNext walks the list with a cursor that Remove keeps
 * aligned.
 */
package AlteVex;

import java.util.ArrayList;

public class C_BulletList
{
	private ArrayList<C_Bullet> m_oList;
	private int m_iGetPos;
	
	public C_BulletList()
	{	
		m_iGetPos = 0;
		m_oList = new ArrayList<C_Bullet>();
	}
	
	/**
	 * Pass true to restart from the first bullet; returns null once past the end.
	 */
	C_Bullet GetNext(boolean i_bReset)
	{	
		if(i_bReset)
			m_iGetPos = 0;
		
		if( m_iGetPos < m_oList.size() )
		{
			C_Bullet oBullet = m_oList.get(m_iGetPos);
			m_iGetPos += 1;
			return oBullet;
		}
		
		return null;
	}
	
	public void Add(C_Bullet i_oBullet)
	{
		m_oList.add(i_oBullet);
	}
	
	/**
	 * Removes only the first bullet with a matching id and does nothing if none matches.
	 */
	public void Remove(int i_iUID)
	{
		C_Bullet oBullet;
		
		int iCount = m_oList.size();
		for(int i = 0; i < iCount; i++)
		{
			oBullet = m_oList.get(i);
			if(oBullet.GetUId() == i_iUID)
			{
				// Removing an index before the cursor shifts later bullets down, so the cursor
				// moves back too. For example, cursor 3 and removing index 1 gives cursor 2, which
				// still points at the same next bullet.
				if(i < m_iGetPos)
					m_iGetPos -= 1;
			
				m_oList.remove(i);
				return;
			}
		}
	}
	
	public void Update(double i_dTime)
	{
		C_Bullet oBullet;
		
		int iCount = m_oList.size();
		for(int i = 0; i < iCount; i++)
		{
			oBullet = m_oList.get(i);
			if(!oBullet.Update(i_dTime))
			{
				m_oList.remove(i);
				// Stepping i back revisits the slot that the next bullet shifted into.
				iCount--;
				i--;
			}
		}
	}
	
	public void Draw()
	{
		int iCount = m_oList.size();
		for(int i = 0; i < iCount; i++)
			m_oList.get(i).Draw();
	}
	
	public boolean CheckCollision(C_Object i_oObject)
	{
		int iCount = m_oList.size();
		int iObjId = i_oObject.m_iOwnerID;
		int iBulletID;
		C_Bullet oBullet;
		boolean bDeleteBullet = false;
		
		// Ids above the base are clamped to it, so all computer enemies count as one side and
		// ignore each other's bullets.
		if(iObjId > C_Object.COMPUTER_ENEMY_BASEID)
			iObjId = C_Object.COMPUTER_ENEMY_BASEID;

		for(int i = 0; i < iCount; i++)
		{
			oBullet = m_oList.get(i);
			iBulletID = oBullet.m_iOwnerID;
			if(iBulletID > C_Object.COMPUTER_ENEMY_BASEID)
				iBulletID = C_Object.COMPUTER_ENEMY_BASEID;
				
			if(iBulletID != iObjId)
			{
				if(i_oObject.OCheckCollision(oBullet))
				{
					m_oList.remove(i);
					bDeleteBullet = true;
					// At most one bullet is removed per call.
					break;
				}				
			}
		}
		
		return bDeleteBullet;
	}
}
