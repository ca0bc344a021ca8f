/*
 * Tracks held keys by code and turns them into level, single-press and auto-repeat queries.
 * UpdateKeyStatus records key events, UpdateTimer advances repeat timers each frame and clears the
 * press latch on release, and the Is* queries read and set that latch.
 */
package AlteVex;

public class C_KeyHandler
{

	private static final int BUFFERSIZE = 1100;

	private boolean[] m_abKeyStatus;
	private boolean[] m_abPressed;
	private int[] m_aiRepeatCount;
	private double[] m_adRepeat;
	private int m_iRepeatRate;
	private int m_iRepeatDelay;

	public C_KeyHandler()
	{
		m_abKeyStatus = new boolean[BUFFERSIZE];
		m_abPressed = new boolean[BUFFERSIZE];
		m_aiRepeatCount = new int[BUFFERSIZE];
		m_adRepeat = new double[BUFFERSIZE];
		m_iRepeatRate = 45;
		m_iRepeatDelay = 150;
	}
	
	public void UpdateKeyStatus(int i_iKey, boolean i_bDown)
	{
		if(i_iKey >= BUFFERSIZE)
			return;
		m_abKeyStatus[i_iKey] = i_bDown;
	}
	
	public void UpdateTimer(double i_dTime)
	{
		for(int i = 0;i < BUFFERSIZE;i++)
		{
			if(m_abKeyStatus[i])
			{
				if(m_adRepeat[i] != 0.0)
				{
					m_adRepeat[i] += i_dTime;
				}
				else
				{
					m_aiRepeatCount[i] = 0;
					// Starting above the rate makes the first IsPressedRepeat fire at once; with a
					// count of 1, the next fire needs the 150 ms delay, and later fires need 45
					// ms.
					m_adRepeat[i] = m_iRepeatRate+0.1;
				}
			}
			else
			{
				m_adRepeat[i] = 0.0;
				m_abPressed[i] = false;
			}
		}
	}
	
	public void SetRate(int i_iMsRate, int i_iMsDelay)
	{
		m_iRepeatRate = i_iMsRate;
		m_iRepeatDelay = i_iMsDelay;
	}
	
	public boolean IsPressed(int i_iKey)
	{
		m_abPressed[i_iKey] = m_abKeyStatus[i_iKey];
		return m_abPressed[i_iKey];
	}
	
	public boolean IsPressedOnce(int i_iKey)
	{
		if(!m_abPressed[i_iKey] && m_abKeyStatus[i_iKey])
		{
			m_abPressed[i_iKey] = true;
			return true;
		}
		else
			return false;
	}

	public boolean IsPressedRepeat(int i_iKey)
	{
		int iRepeatVal = m_iRepeatRate;
		if(m_aiRepeatCount[i_iKey] == 1)
			iRepeatVal = m_iRepeatDelay;
		if(m_adRepeat[i_iKey] > iRepeatVal)
		{
			m_abPressed[i_iKey] = true;
			m_aiRepeatCount[i_iKey]++;
			// Not 0, because UpdateTimer treats 0 as a fresh press.
			m_adRepeat[i_iKey] = 0.1;
			return true;
		}
		else
			return false;
	}
}
