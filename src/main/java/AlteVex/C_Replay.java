/*
 * Parses a recorded game replay from a byte array and hands its actions back in time order during
 * playback. LoadFromMem reads a 160-byte header and then fixed 64-byte action records, checking
 * them with VerifyHeader and VerifyElement, and keeps the whole replay only if every record
 * passes. Playback then alternates IncTimeSlot, which advances the clock, with Get, which returns
 * each matching action once its time slot has been reached. Get keeps one read cursor per player
 * id and message type. ResetBeforePlay rewinds those cursors and the clock but keeps the loaded
 * actions.
 */
package AlteVex;

import java.util.ArrayList;

public class C_Replay
	{
	/**
	 * Type codes for message-2 records. VerifyElement accepts each of them except N_MSG2_CARGO.
	 */
	public static int N_MSG2_GAMEOVER = 14;
	public static int N_MSG2_SCORE = 15;
	public static int N_MSG2_NUMKILLS = 16;
	public static int N_MSG2_NUMLAPS = 17;
	public static int N_MSG2_CARGO = 32;
	public static int N_MSG2_CARGO_R = 33;
	public static int N_MSG2_NEXTLEVEL = 34;
	public static int N_MSG2_CARGORESPAWN = 35;
	public static int N_MSG2_LIFE_R = 37;

	//members

	private 		int 							m_iCurTimeSlot;
	private 		S_ReplayHeader 				m_stHeader;
	private 		ArrayList<S_ReplayAction>	 m_clActions;
	/**
	 * Covers ids -1 to 127 (129 slots) for each of the two message types 1 and 2.
	 */
	private 		int		m_aiCurGetPos [] = new int[129 * 2];

	/**
	 * Set true only when LoadFromMem succeeds; Reset sets it back to false.
	 */
	public boolean  m_bLoaded;

	//***************************************************************************
	public C_Replay()
		{
		m_stHeader = new S_ReplayHeader();
		m_clActions = new ArrayList<S_ReplayAction>();
		Reset();
		}


	//***************************************************************************
	public void ResetBeforePlay()
		{
		for (int i = 0; i < m_aiCurGetPos.length; i++)
			m_aiCurGetPos[i] = 0;
		m_iCurTimeSlot  = 0;
		}

	//***************************************************************************
	public void Reset()
		{
		for (int i = 0; i < m_aiCurGetPos.length; i++)
			m_aiCurGetPos[i] = 0;
		m_iCurTimeSlot  = 0;

		m_clActions.clear();
		m_stHeader = new S_ReplayHeader();
		m_bLoaded = false;
		}


	//***************************************************************************
	public void IncTimeSlot()
		{
		m_iCurTimeSlot++;
		}

	//***************************************************************************
	public S_ReplayHeader GetGameInfo()
		{
		return m_stHeader;
		}

	//***************************************************************************
	public S_ReplayAction Get(int i_iId,int i_iType)
		{
		S_ReplayAction stAction;
		int	i,iSize;

		iSize = m_clActions.size();
		// one read cursor per (id, message type) pair; id -1 maps to slot 0
		int iIdIndex = (i_iId + 1) + (129 * ( i_iType - 1));

		// For example, id 5 with type 2 uses slot (5 + 1) + 129 * (2 - 1) = 135. The scan resumes
		// after the last action returned for this pair, so each action is handed out at most once.
		for (i = m_aiCurGetPos[iIdIndex]; i < iSize; i++)
			{
			stAction = m_clActions.get(i);
			// An id of -1 matches actions from every id.
			if (i_iId != -1)
				if (stAction.iId != i_iId)
					continue;

			if (stAction.iMsg != i_iType)
				continue;

			// The first matching action that is still in the future ends the search. This relies
			// on actions being stored in rising time-slot order.
			if (stAction.iTimeSlot <= m_iCurTimeSlot)
				{
				m_aiCurGetPos[iIdIndex] = i + 1;
				return stAction;
				}
			else
				break;
			}

		return  null;
		}

	//***************************************************************************
	public boolean LoadFromMem(byte i_pMem[])
		{
		int			i,iPos;
		S_ReplayAction stAction;
		boolean		bResult;
		int			iTemp;

		// Clears earlier data first so actions from a previous load never mix with this one.
		Reset();
		bResult = false;

		// 160 bytes is the fixed header size; anything shorter cannot hold a header.
		if (i_pMem.length < 160)
			return false;

		m_stHeader.iVersion = i_pMem[0];

		//now we retrieve the map name
			for (i = 4; i < 52; i++)
				{
				if (i_pMem[i] == 0)
					break;
				m_stHeader.szMapFile += new String(i_pMem, i, 1);
				}


			m_stHeader.iLevelType  = i_pMem[52];
			m_stHeader.bNoShooting  = (i_pMem[56] != 0);
			m_stHeader.bFlyThrough  = (i_pMem[57] != 0);
			m_stHeader.bNoBulletsHit  = (i_pMem[58] != 0);
			m_stHeader.iNumPlayers = i_pMem[60];

			// Eight fixed 12-byte name slots start at byte 64, so the last slot ends at byte 160,
			// where the records begin.
			for ( int j = 0; j < 8; j++)
				{
				for (i = 64 + (j * 12); i < 64 + (j * 12) + 12; i++)
					{
					if (i_pMem[i] == 0)
						break;
					m_stHeader.szPlayerName[j] += new String(i_pMem, i, 1);
					}
				}

		if (VerifyHeader() == false)
			return false;

		iPos = 160;
		// Only whole 64-byte records are read; leftover bytes shorter than a record are ignored.
		while (iPos + 64 <= i_pMem.length)
			{
			bResult = false;
			stAction = new S_ReplayAction();
			stAction.iTimeSlot = GetInt(i_pMem,iPos + 0,4);
			stAction.iId = i_pMem[iPos + 4];
			if (stAction.iId == 255)
				stAction.iId = -1;
			stAction.iMsg = i_pMem[iPos + 5];
			if (stAction.iMsg == 1)
				{
				// A type-1 record must carry the fixed values 58 and 80 here. Any other value
				// stops loading, and the load then fails.
				iTemp = GetInt(i_pMem,iPos + 6,2);
				if (iTemp != 58)
					break;

				iTemp = GetInt(i_pMem,iPos + 8,2);
				if (iTemp != 80)
					break;

				stAction.stMsg1.iMsg = i_pMem[iPos + 10];
				stAction.stMsg1.iSenderId = i_pMem[iPos + 11];
				if (stAction.stMsg1.iSenderId == 255)
					stAction.stMsg1.iSenderId = -1;

				stAction.stMsg1.fPosX = GetFloat(i_pMem,iPos + 12);
				stAction.stMsg1.fPosY = GetFloat(i_pMem,iPos + 16);
				stAction.stMsg1.fVelX = GetFloat(i_pMem,iPos + 20);
				stAction.stMsg1.fVelY = GetFloat(i_pMem,iPos + 24);
				stAction.stMsg1.fAcceleration = GetFloat(i_pMem,iPos + 28);
				stAction.stMsg1.fDirection    = GetFloat(i_pMem,iPos + 32);
				stAction.stMsg1.fGravityY     = GetFloat(i_pMem,iPos + 36);
				stAction.stMsg1.iCargoInHold  = GetInt(i_pMem,iPos + 40,2);

				stAction.stMsg1.bCanCollide = i_pMem[iPos + 42] != 0;
				stAction.stMsg1.iKeyFlag = i_pMem[iPos + 43];
				stAction.stMsg1.iNumBullets    = i_pMem[iPos + 44];
				// This 4-byte field starts at an odd offset, which GetInt handles because it reads
				// byte by byte.
				stAction.stMsg1.iBulletUniqeValBase = GetInt(i_pMem,iPos + 45,4);
	
				stAction.stMsg1.iReason_Hits_Door = i_pMem[iPos + 49];
				stAction.stMsg1.iCauseID        = GetInt(i_pMem,iPos + 50,4);
				stAction.stMsg1.iScore          = GetInt(i_pMem,iPos + 54,4);
				stAction.stMsg1.iLap            = i_pMem[iPos + 58];
				stAction.stMsg1.iCP             = i_pMem[iPos + 59];
				stAction.stMsg1.fBestLapTime    = GetFloat(i_pMem,iPos + 60);

				}
			else
				if (stAction.iMsg == 2)
					{
					// A type-2 record must carry 48 here, or loading stops and fails.
					iTemp = GetInt(i_pMem,iPos + 6,2);
					if (iTemp != 48)
						break;

					stAction.stMsg2.iType = GetInt(i_pMem,iPos + 8 ,2);
					stAction.stMsg2.iPlayerId = GetInt(i_pMem,iPos + 10,2);
					stAction.stMsg2.iGameId = GetInt(i_pMem,iPos + 12,2);
					stAction.stMsg2.iInt1=GetInt(i_pMem,iPos + 14,4);
					stAction.stMsg2.iInt2=GetInt(i_pMem,iPos + 18,4);
					stAction.stMsg2.iInt3=GetInt(i_pMem,iPos + 22,4);

					for (i =  22; i < 46; i++)
						{
						if (i_pMem[iPos + i] == 0)
							break;
						stAction.stMsg2.szLevelName += new String(i_pMem, iPos + i, 1);
						}

					for (i =  22; i < 40; i++)
						{
						if (i_pMem[iPos + i] == 0)
							break;
						stAction.stMsg2.szGameName += new String(i_pMem, iPos + i, 1);
						}

					for (i =  40; i < 52; i++)
						{
						if (i_pMem[iPos + i] == 0)
							break;
						stAction.stMsg2.szPlayerName += new String(i_pMem, iPos + i, 1);
						}

					stAction.stMsg2.iOptions = GetInt(i_pMem,iPos + 52,2);

					}

			// A single invalid record ends the loop with bResult false, so the whole replay is
			// discarded.
			if (VerifyElement(stAction) == false)
				{
				bResult = false;
				break;
				}

			m_clActions.add(stAction);
			iPos += 64;
			bResult = true;
			}

		// Also taken when no record was read at all, for example a buffer of exactly 160 bytes.
		// This clears any partly built action list.
		if (bResult == false)
			Reset();
		m_bLoaded = bResult;
		return bResult;
		}

	//***************************************************************************
	int GetInt(byte [] i_pMem,int i_iPos,int i_iIntSize)
		{
		// Reads little-endian unsigned bytes; bytes 0x34 0x12 as a 2-byte value give 0x1234 =
		// 4660. A 4-byte value whose top byte is 0x80 or higher wraps to a negative int.
		if (i_iIntSize == 4)
			return ((i_pMem[i_iPos + 3] & 0xff) << 24 ) + ((i_pMem[i_iPos + 2] & 0xff) << 16) + ((i_pMem[i_iPos + 1] & 0xff) << 8) + (i_pMem[i_iPos + 0] & 0xff);
		else if (i_iIntSize == 2)
			return ((i_pMem[i_iPos + 1] & 0xff) << 8) + (i_pMem[i_iPos + 0] & 0xff);
		else if (i_iIntSize == 1)
			return (i_pMem[i_iPos + 0] & 0xff);
		// Any size other than 1, 2 or 4 yields 0.
		return 0;
		}

	//***************************************************************************
	float GetFloat(byte [] i_pMem,int i_iPos)
		{
		// Uses the same little-endian order as GetInt, and the bits are reinterpreted as an IEEE
		// 754 float. Bytes 00 00 80 3F give 0x3F800000, which is 1.0f.
		int value = ((i_pMem[i_iPos + 3] & 0xff) << 24 ) + ((i_pMem[i_iPos + 2] & 0xff) << 16) + ((i_pMem[i_iPos + 1] & 0xff) << 8) + ((i_pMem[i_iPos] & 0xff) << 0);

		return Float.intBitsToFloat(value);
		}

	//***************************************************************************
	public boolean VerifyString(String i_szText)
		{
		int	i;

		// Fails on any control character below space; an empty string passes.
		for (i = 0; i < i_szText.length(); i++)
			{
			if (i_szText.charAt(i) < 32)
				return false;
			}

		return true;
		}

	//***************************************************************************
	public boolean VerifyHeader()
		{
	
		if (m_stHeader.iVersion != 1)
			return false;

		if (m_stHeader.iNumPlayers < 1 || m_stHeader.iNumPlayers > 8)
			return false;
		
		if (m_stHeader.iLevelType < 1 || m_stHeader.iLevelType > 4)
			return false;

		if (VerifyString(m_stHeader.szMapFile) == false)
			return false;

		// All eight name slots are checked, whatever the value of iNumPlayers.
		for (int i = 0; i < 8; i++)
			{
			if (VerifyString(m_stHeader.szPlayerName[i]) == false)
				return false;
			}
	
		return true;
		}

	//***************************************************************************
	public boolean VerifyElement(S_ReplayAction i_stAction)
		{
		if (i_stAction.iMsg != 1 && i_stAction.iMsg != 2)
			return false;

		// This also rejects 4-byte time slots that GetInt wrapped to a negative value.
		if (i_stAction.iTimeSlot < 0)
			return false;

		// Type-1 records need no further checks here; type-2 records must use one of the accepted
		// type codes.
		if (i_stAction.iMsg != 1)
			{
			int iType = i_stAction.stMsg2.iType;

			if (	iType != N_MSG2_GAMEOVER &&
					iType != N_MSG2_SCORE &&
					iType != N_MSG2_NUMKILLS &&
					iType != N_MSG2_NUMLAPS &&
					iType != N_MSG2_CARGO_R &&
					iType != N_MSG2_CARGORESPAWN &&
					iType != N_MSG2_LIFE_R &&
					iType != N_MSG2_NEXTLEVEL )
				return false;
			}

		return true;
		}

	//***************************************************************************
	}
