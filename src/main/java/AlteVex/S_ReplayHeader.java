/*
 * Holds a replay's version, map file, mode flags and player count; the name array starts with
 * eight non-null entries.
 */
package AlteVex;

public class S_ReplayHeader
{
	public int iVersion;
	public String szMapFile = "";
	public int iLevelType;
	public boolean bNoShooting;
	public boolean bFlyThrough;
	public boolean bNoBulletsHit;
	public int iNumPlayers;
	public String[] szPlayerName = new String[] {"", "", "", "", "", "", "", ""};
}
