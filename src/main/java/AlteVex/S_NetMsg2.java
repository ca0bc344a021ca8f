package AlteVex;

// ------------------------------S_NetMsg2------------------------------------
//
// stores a network message to send relatively infrequently
//
// ---------------------------------------------------------------------------
public class S_NetMsg2
{
//========================== DATA MEMBERS =====================================
	//---------------------------------------
	//CONSTANTS: Message type
	//---------------------------------------
	public static final int N_MSG2_NUMKILLS = 1 << 4;
	/**
	 * These iType codes are plain numbers, not bit flags: ORing 33 with 35 gives 35, so they
	 * cannot be combined like the S_NetMsg1 flags.
	 */
	public static final int N_MSG2_CARGO_R = 33;
	public static final int N_MSG2_CARGORESPAWN = 35;
	public static final int N_MSG2_GAMEOVER = 14;

	//---------------------------------------
	//VAR: message type
	//---------------------------------------
	public int iType;

	//VAR: which player this info belongs to
	public int iPlayerId;

	//VAR: which game this info belongs to
	public int iGameId;

	//------------------------------------
	//VAR: things we need for different message types
	//------------------------------------
	public int iInt1;
	public int iInt2;
	public int iInt3;

	/**
	 * The string fields start empty rather than null.
	 */
	public String szLevelName="";
	public String szGameName="";
	public String szPlayerName="";
	public int iOptions;
	public int iNumAI;
}
