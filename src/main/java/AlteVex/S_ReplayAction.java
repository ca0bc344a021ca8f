/*
 * Holds one timed replay entry; both message records exist from construction, so neither starts
 * null.
 */
package AlteVex;

public class S_ReplayAction
{
	public int iTimeSlot;
	public int iId;
	public int iMsg;
	public S_NetMsg1 stMsg1 = new S_NetMsg1();
	public S_NetMsg2 stMsg2 = new S_NetMsg2();
}
