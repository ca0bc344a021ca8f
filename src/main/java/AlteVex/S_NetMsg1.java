package AlteVex;

// ------------------------------S_NetMsg1------------------------------------
//
// stores a network message to share and for client-prediction
//
// ---------------------------------------------------------------------------
public class S_NetMsg1
{
//========================== DATA MEMBERS =====================================
	//---------------------------------------
	//CONSTANTS: Message type
	//---------------------------------------
	public static final int N_MSG1_MOVEMENT = 1;
	/**
	 * Message types are separate bits, so iMsg can carry several at once; MOVEMENT with NEWBULLET
	 * is 5.
	 */
	public static final int N_MSG1_KEYCHANGE = 1 << 1;
	public static final int N_MSG1_NEWBULLET = 1 << 2;
	public static final int N_MSG1_KILLED = 1 << 3;
	public static final int N_MSG1_LANDED = 1 << 4;
	public static final int N_MSG1_SCORE = 1 << 5;
	public static final int N_MSG1_LAPINFO = 1 << 6;

	//---------------------------------------
	//CONSTANTS: Key flags
	//---------------------------------------
	public static final int GF_KEY_ACCELERATE = 0x01;
	/**
	 * Key flags are also bits, and iKeyFlag holds any combination; ACCELERATE with LEFT is 0x03.
	 */
	public static final int GF_KEY_LEFT = 0x02;
	public static final int GF_KEY_RIGHT = 0x04;
	public static final int GF_KEY_DOWN = 0x08;

	//---------------------------------------
	//VAR: message type flags
	//---------------------------------------
	public int iMsg;

	//VAR: which player this info belongs to
	public int iSenderId;

	//VAR: player information that can change from frame to frame
	public float fPosX;
	public float fPosY;
	public float fVelX;
	public float fVelY;
	public float fAcceleration;
	public float fDirection;
	public float fGravityY;				//VAR: local gravity
	public int iCargoInHold;
	public boolean bCanCollide;

	//------------------------------------
	//VAR: player key-presses 
	//------------------------------------
	public int iKeyFlag;				

	//------------------------------------
	//VAR: new bullet information
	//------------------------------------
	public int iNumBullets;				
	public int iBulletUniqeValBase;

	public int iReason_Hits_Door;

	public int iCauseID;
	
	public int iScore;
	public int iLap;
	public int iCP;
	public float fBestLapTime;
}
