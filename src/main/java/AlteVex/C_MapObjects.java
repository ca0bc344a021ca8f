/*
 * Holds the objects of one loaded map (players, bullets, doors, checkpoints, landing zones and
 * computer enemies) and advances and draws them each frame. InitImagesAndStuff must run first: it
 * fills the shared static images, font and back buffer, including one tinted ship sheet per player
 * slot, which InitPlayersAndSetMap and the drawing code rely on. InitPlayersAndSetMap builds the
 * players from the replay header. Update then steps all objects in a fixed order, and Draw paints
 * them with a status overlay on top. A followed-player index, changed with the V key, decides
 * where the view is centred, which checkpoint blinks and whose detailed status is shown.
 */
package AlteVex;

import BellaDex.C_Sound;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.util.ArrayList;

public class C_MapObjects
{
    public C_TileMap        m_oMap;

    /**
     * Start positions per player slot (0 to 7); they must be filled before InitPlayersAndSetMap,
     * which reads them when building each ship.
     */
    public int[]            m_aiPlayerStartPosX = new int[8];
    public int[]            m_aiPlayerStartPosY = new int[8];

    public C_BulletList     m_oBulletList       = new C_BulletList();

    public ArrayList<C_LandingZone>         m_oLandingZList     = new ArrayList<C_LandingZone>();
    public ArrayList<C_CheckPoint>          m_oCheckPList       = new ArrayList<C_CheckPoint>();
    public ArrayList<C_ComputerEnemy>       m_oCompEnemyList    = new ArrayList<C_ComputerEnemy>();
    public ArrayList<C_Door>                m_oDoorList         = new ArrayList<C_Door>();

    public C_Player[] m_oPlayers;

    public int              m_iNumLapsToRace;
    public C_Replay         m_oReplay;

    /**
     * Slot index of the player the view follows; ReplayFollow keeps it pointing at a non-null slot
     * whenever one exists.
     */
    private int     m_iReplayFollowPlayer;
    /**
     * Checkpoint index the followed player had on the previous ReplayFollow call, used to detect
     * that a checkpoint was just passed.
     */
    private int     m_iReplayOldCP;

    private static C_Sound  s_oSound;
    private static C_KeyHandler  s_oKeyHandler;
    private static BufferedImage[] s_oShipImg;

    /**
     * Per-slot race timer flag, switched on in Update once the player is reported at any
     * checkpoint and cleared only by InitPlayersAndSetMap.
     */
    private boolean[]       m_bTimeCounting     = new boolean[8];
    /**
     * Per-slot accumulated race time in the same units as the Update time step;
     * DrawAdditionalPlayerStatus divides it by 1000 to show seconds.
     */
    private double[]        m_dTotalTime        = new double[8];
    /**
     * Sum of all Update time steps; GetScore subtracts half of it on map types 1 and 4.
     */
    private double              m_dTotalTimePlayed;

    private static Font     s_oFont;
    private static Graphics s_oGraph;

    private static Image s_oCargoFuel;
    private static Image s_oLapsTime;

    /**
     * A hold counts as full at this many cargo units or at this total weight, which switches the
     * cargo bar to the second colour.
     */
    private static final int    MAXSPACEINHOLDUNITS     = 3;
    private static final int    MAXSPACEINHOLDWEIGHT    = 50;

    // status slot per player, indexed by [number of players - 1][n-th active player]
    private static final int[][] PLAYERSPOS = { { 6,  0,   0,   0,   0,   0,  0,  0 },
                                                { 6,  7,   0,   0,   0,   0,  0,  0 },
                                                { 4,  6,   7,   0,   0,   0,  0,  0 },
                                                { 4,  5,   6,   7,   0,   0,  0,  0 },
                                                { 2,  4,   5,   6,   7,   0,  0,  0 },
                                                { 2,  3,   4,   5,   6,   7,  0,  0 },
                                                { 0,  2,   3,   4,   5,   6,  7,  0 },
                                                { 0,  1,   2,   3,   4,   5,  6,  7 } };

    /**
     * Status rectangle origins; the y values are negative because DrawAllPlayersStatus adds the
     * map's screen height, placing the rows above the bottom edge.
     */
    private static Point[]  STATUSPOS = new Point[] {   new Point(122,-84), new Point(350,-84),
                                                        new Point(122,-64), new Point(350,-64),
                                                        new Point(122,-44), new Point(350,-44),
                                                        new Point(122,-24), new Point(350,-24)
                                                    };

    /**
     * One colour per player slot, used both for the status text and to tint that slot's ship image
     * in InitImagesAndStuff.
     */
    private static Color[]  STATUSCOLOR = new Color[] { new Color((float)173/255, (float)22/255,  (float)22/255,  1),     // red
                                                        new Color((float)70/255,  (float)179/255, (float)158/255, 1),     // turquoise
                                                        new Color((float)22/255,  (float)174/255, (float)22/255,  1),     // green
                                                        new Color((float)25/255,  (float)79/255,  (float)191/255, 1),     // blue
                                                        new Color((float)196/255, (float)175/255, (float)70/255,  1),     // yellow
                                                        new Color((float)158/255, (float)22/255,  (float)152/255, 1),     // violet
                                                        new Color((float)205/255, (float)205/255, (float)205/255, 1),     // gray
                                                        new Color((float)147/255, (float)159/255, (float)22/255,  1)
                                                    };

    private static Point MAINPLAYERSTATUSPOS = new Point(4, 550);
    private static Color MAINPLAYERSTATUSCOLOR1 = new Color((float)9/255,  (float)111/255, (float)204/255, 1);
    private static Color MAINPLAYERSTATUSCOLOR2 = new Color((float)204/255,(float)10/255, (float)46/255, 1);

    /**
     * Returns a tinted copy of oSrc: the raster is copied first, so the source image is left
     * unchanged. The loops run i from x to w and j from y to h, so w and h act as end coordinates,
     * not sizes. Each visible pixel's channels are scaled by the tint channel over 255 and its
     * alpha is kept. For example, a red value of 200 tinted with red 173 gives 200*173/255 =
     * 135.7, truncated to 135.
     */
    static private BufferedImage BlendColor(BufferedImage oSrc, Color i_stColor, int x, int y, int w, int h)
    {
        ColorModel oCM = oSrc.getColorModel();
        BufferedImage oDst = new BufferedImage(oCM, oSrc.copyData(null), oCM.isAlphaPremultiplied(), null);

        for (int i = x; i<w; i++)
        {
            for (int j = y; j<h; j++)
            {
                int iRGB = oDst.getRGB(i, j);

                float sa = (iRGB >> 24) & 0xFF;
                // Fully transparent pixels are left as they are; every other pixel has its colour
                // rewritten.
                if (sa != 0)    // don't blend alpha == 0
                {
                    float sr = (iRGB >> 16) & 0xFF;
                    float sg = (iRGB >> 8)  & 0xFF;
                    float sb = (iRGB >> 0)  & 0xFF;

                    sr = sr * i_stColor.getRed() / 255;
                    sg = sg * i_stColor.getGreen() / 255;
                    sb = sb * i_stColor.getBlue() / 255;

                    Color c = new Color((int)sr, (int)sg, (int)sb, (int)sa);
                    oDst.setRGB(i, j, c.getRGB());
                }
           }
        }

        return oDst;
    }

    /**
     * Must run once before InitPlayersAndSetMap and any drawing, because it sets the static back
     * buffer, sound, key handler, font and ship images they use. The ship image is cast to
     * BufferedImage, so any other Image subtype throws a ClassCastException here.
     */
    static public void InitImagesAndStuff(Graphics  i_oBackBuffer,
                                          C_KeyHandler i_oKeyHandler,
                                          Image     i_oShipImg,
                                          Image     i_oExplosionImg,
                                          Image     i_oBulletImg,
                                          Image     i_oLandingZoneImg,
                                          Image     i_oCpImg,
                                          Image     i_oE0,
                                          Image     i_oE1,
                                          Image     i_oE2,
                                          Image     i_oE3,
                                          Image     i_oE4,
                                          Image     i_oE5,
                                          Image     i_oE6,
                                          Image     i_oE7,
                                          Image     i_oDoorImg,
                                          Image     i_oCargoFuel,
                                          Image     i_oLapsTime)
    {
        s_oSound        = C_Sound.GetSoundObject();
        s_oKeyHandler   = i_oKeyHandler;
        // C_Object gets the same back buffer, so the objects draw onto the surface this class
        // draws its overlay on.
        C_Object.s_oGraph = i_oBackBuffer;
        s_oGraph        = i_oBackBuffer;

        s_oShipImg = new BufferedImage[8];
        BufferedImage oSrc = (BufferedImage)i_oShipImg;

        for (int i = 0; i<8; i++)
        {
             // Only the top half of the sheet (height / 2) is tinted, in the colour of slot i; the
             // rest of the copy keeps the source pixels.
             s_oShipImg[i] = BlendColor(oSrc, STATUSCOLOR[i], 0, 0, oSrc.getWidth(), oSrc.getHeight() / 2);
        }

        C_Player.InitExplosionImage(i_oExplosionImg);
        C_Bullet.s_oBulletImg = i_oBulletImg;
        C_LandingZone.InitImage(i_oLandingZoneImg);
        C_ComputerEnemy.InitImages(i_oE0, i_oE1, i_oE2, i_oE3, i_oE4, i_oE5, i_oE6, i_oE7);
        C_CheckPoint.s_oCpImg = i_oCpImg;
        C_Door.InitImages(i_oDoorImg);

        s_oFont = new Font("Arial", Font.BOLD, 12);

        s_oCargoFuel    = i_oCargoFuel;
        s_oLapsTime     = i_oLapsTime;
    }

    /**
     * Requires m_oReplay and the start positions to be set beforehand. A slot gets a player only
     * if the replay header has a non-empty name for it; the other slots stay null, which every
     * loop in this class checks. The per-slot timers and the total played time are reset, and the
     * view is pointed at the first present player.
     */
    public void InitPlayersAndSetMap(C_TileMap i_oMap)
    {
        m_oMap = i_oMap;

        m_oPlayers = new C_Player[8];
        S_ReplayHeader stInfo = m_oReplay.GetGameInfo();
        for (int i = 0; i<8; i++)
        {
            m_bTimeCounting[i] = false;
            m_dTotalTime[i] = 0;
            if (stInfo.szPlayerName[i].length() > 0)
            {
                m_oPlayers[i] = new C_Player(i,
                                             stInfo.szPlayerName[i],
                                             s_oShipImg[i],
                                             m_oReplay,
                                             m_oMap,
                                             m_oBulletList,
                                             m_aiPlayerStartPosX[i],
                                             m_aiPlayerStartPosY[i],
                                             (stInfo.iLevelType == 3) ? (-1) : 5); // viewer has nearly infinite lifes
            }
            else
            {
                m_oPlayers[i] = null;
            }
        }

        m_iReplayFollowPlayer   = 0;
        m_iReplayOldCP          = 0;
        // Starting from slot 0 with i_bNext false, ReplayFollow keeps slot 0 if present and
        // otherwise moves to the next present slot.
        ReplayFollow(false);

        m_dTotalTimePlayed = 0;
    }

    /**
     * With i_bNext true, or when the current slot is empty, it steps forward through the slots,
     * wrapping 7 to 0, and stops at the first present player. After 8 steps with none found it is
     * back at the starting slot. It also recentres the map, updates checkpoint blinking and plays
     * a checkpoint sound. Update calls it every frame with false, so it doubles as per-frame
     * camera tracking.
     */
    void ReplayFollow(boolean i_bNext)
    {
        int iOldPlayer = m_iReplayFollowPlayer;

        // find valid player to follow
        if (!i_bNext && (m_oPlayers[m_iReplayFollowPlayer] == null))
            i_bNext = true;

        // follow next active player
        if (i_bNext)
        {
            for (int i = 0; i<8; i++)
            {
                m_iReplayFollowPlayer++;
                if (m_iReplayFollowPlayer > 7)
                    m_iReplayFollowPlayer = 0;

                if (m_oPlayers[m_iReplayFollowPlayer] != null)
                    break;
            }
        }

        // make him follow ;-)
        C_Player oPlayer = m_oPlayers[m_iReplayFollowPlayer];
        // Called even when oPlayer is null, which can happen when no slot holds a player.
        C_PlayerBase.SetListner(oPlayer);
        if (oPlayer != null)
        {
            Point stPos = oPlayer.GetCenterPos();
            Rectangle stRect = m_oMap.GetScreenRect();
            // Subtracting half the screen size from the ship centre places the ship in the middle
            // of the view. For example, centre (500,400) with an 800x600 screen gives map offset
            // (100,100).
            int iPosX = stPos.x - stRect.width / 2;
            int iPosY = stPos.y - stRect.height / 2;
            m_oMap.MoveAbsolute(iPosX, iPosY);

            // show only current checkpoint
            int iSize = m_oCheckPList.size();
            if (iSize > 0)
            {
                for (int i = 0; i<iSize; i++)
                {
                    // Blinking is turned off on every checkpoint except the followed player's
                    // current one.
                    if (i != oPlayer.m_iCurCP)
                    {
                        m_oCheckPList.get(i).SetBlinkState(false);
                    }
                }
                // After the last lap (current lap no longer below m_iNumLapsToRace) no checkpoint
                // is set blinking.
                if (oPlayer.m_iCurLap < m_iNumLapsToRace)
                    m_oCheckPList.get(oPlayer.m_iCurCP).SetBlinkState(true);

                // The sound plays only when the same player is still followed and his checkpoint
                // index changed, so switching players with V never triggers it. Sound 5 plays for
                // a checkpoint mid-race, sound 6 once the lap count is reached.
                if (iOldPlayer == m_iReplayFollowPlayer)
                {
                    if (m_iReplayOldCP != oPlayer.m_iCurCP)
                    {
                        if (oPlayer.m_iCurLap < m_iNumLapsToRace)
                            s_oSound.PlaySound(5);
                        else
                            s_oSound.PlaySound(6);
                    }
                }

                m_iReplayOldCP = oPlayer.m_iCurCP;
            }
        }
    }

    public void SoundOn(boolean i_bSound)
    {
        for (int i = 0; i<8; i++)
        {
            if (m_oPlayers[i] != null)
            {
                m_oPlayers[i].SoundOn(i_bSound);
            }
        }
    }

    /**
     * Formats a millisecond time as seconds with two decimals. The cast applies before the
     * divisions, so 12345.6 becomes 12345, giving seconds 12 and hundredths 1234 % 100 = 34, i.e.
     * "12.34". 5067 gives "5.06" thanks to the zero padding.
     */
    public String GetTimeAsString(double dTime)
    {
        int iSec = (int)dTime / 1000;
        int i100 = (int)dTime / 10 % 100;
        String szString  = String.valueOf(iSec);
        szString += ".";
        if (i100 < 10)
        {
            szString += "0";
        }
        szString += i100;

        return szString;
    }

    /**
     * Advances the map by one time step in a fixed order: doors, bullets, bullet-door hits,
     * players and their race timers, landing zones (including refuelling), computer enemies,
     * checkpoints, and finally the follow view. iGameStatus is returned as initialised.
     */
    public int Update(double i_dTime)
    {
        int iGameStatus = 0;
        m_dTotalTimePlayed += i_dTime;

        // handle manual player change
        if (s_oKeyHandler.IsPressedOnce(KeyEvent.VK_V))
        {
            ReplayFollow(true);
        }

        // update doors
        int iSize = m_oDoorList.size();
        // iSize keeps the door count here and is reused by the bullet collision loop below.
        for (int i = 0; i<iSize; i++)
        {
            C_Door oDoor = m_oDoorList.get(i);
            oDoor.Update(i_dTime);
        }
                
        // update bullets
        m_oBulletList.Update(i_dTime);
        
        // check collission for door 
        for (C_Bullet oBullet = m_oBulletList.GetNext(true); oBullet != null; oBullet = m_oBulletList.GetNext(false))
        {
            // check door-bullet collission
            for (int i = 0; i<iSize; i++)
            {
                C_Door oDoor = m_oDoorList.get(i);
                if (oDoor.CheckCollission(oBullet))
                {
                    // A bullet is removed by its id when it hits any door.
                    m_oBulletList.Remove(oBullet.GetUId());
                }
            }
        }

        // update players
        for (int i = 0; i<8; i++)
        {
            if (m_oPlayers[i] != null)
            {
                m_oPlayers[i].Update(i_dTime);
            }
            // Time is added only for slots whose timer has started, i.e. after that player first
            // reached a checkpoint.
            if (m_bTimeCounting[i])
                m_dTotalTime[i] += i_dTime;
        }

        // update zones
        iSize = m_oLandingZList.size();
        for (int i = 0; i<iSize; i++)
        {
            C_LandingZone oZone = m_oLandingZList.get(i);
            oZone.Update(i_dTime);
            for (int j = 0; j<8; j++)
            {
                // Each zone may refuel every present player during the same step.
                if (m_oPlayers[j] != null)
                    oZone.UpdateFuel(m_oPlayers[j], i_dTime);
            }
        }

        // update computer players
        iSize = m_oCompEnemyList.size();
        for (int i = 0; i<iSize; i++)
        {
            C_ComputerEnemy oEnemy = m_oCompEnemyList.get(i);
            int iResult = oEnemy.Update(i_dTime);
            // A dead enemy is removed immediately. Decrementing i and iSize makes the element that
            // shifts into slot i the next one examined, so none is skipped.
            if (iResult == -2)  // enemy is dead
            {
                 m_oCompEnemyList.remove(i);
                 i--;
                 iSize--;
            }
        }

        // update checkpoints
        iSize = m_oCheckPList.size();
        if (iSize > 0)
        {
            for (int i = 0; i<iSize; i++)
            {
                C_CheckPoint oCP = m_oCheckPList.get(i);
                oCP.Update(i_dTime);
                for (int j = 0; j<8; j++)
                {
                    if (m_oPlayers[j] != null)
                    {
                        if (oCP.PlayerAtCP(m_oPlayers[j]))
                        {
                            // Reaching any checkpoint starts that player's race timer; later
                            // checkpoints only keep it set.
                            m_bTimeCounting[j] = true;
                        }
                    }
                }
            }
        }

        // refresh follow player
        ReplayFollow(false);

        return iGameStatus;
    }

    /**
     * Every zone whose owner id equals iInt1 gives up one cargo item. If the player slot in
     * iPlayerId is empty, the cargo is still popped but not loaded anywhere.
     */
    public void HandleCargoReply(S_NetMsg2 i_stMsg2)
    {
        int iSize = m_oLandingZList.size();
        for (int i = 0; i<iSize; i++)
        {
            C_LandingZone oZone = m_oLandingZList.get(i);
            if (i_stMsg2.iInt1 == oZone.m_iOwnerID)
            {
                // The cargo taken from the zone goes into the hold of the player it was given to.
                int iCargo = oZone.PopCargo();
                if (m_oPlayers[i_stMsg2.iPlayerId] != null)
                    m_oPlayers[i_stMsg2.iPlayerId].LoadCargo(iCargo);
            }
        }
    }

    /**
     * Puts the cargo value iInt3 back into every zone whose owner id equals iInt1.
     */
    public void HandleCargoRespawn(S_NetMsg2 i_stMsg2)
    {
        int iSize = m_oLandingZList.size();
        for (int i = 0; i<iSize; i++)
        {
            C_LandingZone oZone = m_oLandingZList.get(i);
            if (i_stMsg2.iInt1 == oZone.m_iOwnerID)
            {
                oZone.PushCargo(i_stMsg2.iInt3);
            }
        }

    }

    /**
     * A matching zone always gives up its extra life. The player gains a life only when iInt3
     * equals 1 and the slot in iPlayerId holds a player.
     */
    public void HandleLifeRequest(S_NetMsg2 i_stMsg2)
    {
        int iSize = m_oLandingZList.size();
        for (int i = 0; i<iSize; i++)
        {
            C_LandingZone oZone = m_oLandingZList.get(i);
            if (i_stMsg2.iInt1 == oZone.m_iOwnerID)
            {
                oZone.TakeExtraLife();
                if (i_stMsg2.iInt3 == 1)
                {
                    if (m_oPlayers[i_stMsg2.iPlayerId] != null)
                        m_oPlayers[i_stMsg2.iPlayerId].AddLife();
                }
            }
        }

    }

    /**
     * Paints back to front: the map first, then doors, checkpoints, zones, enemies, players and
     * bullets, so later items cover earlier ones. The status overlay is drawn last so it stays on
     * top.
     */
    public void Draw()
    {
        m_oMap.Draw();
        
        // draw doors
        int iSize = m_oDoorList.size();
        for (int i = 0; i<iSize; i++)
        {
            C_Door oDoor = m_oDoorList.get(i);
            oDoor.Draw();
        }
        
        // draw checkpoints
        iSize = m_oCheckPList.size();
        for (int i = 0; i<iSize; i++)
        {
            C_CheckPoint oCP = m_oCheckPList.get(i);
            oCP.Draw();
        }

        // draw landing zones
        iSize = m_oLandingZList.size();
        for (int i = 0; i<iSize; i++)
        {
            C_LandingZone oZone = m_oLandingZList.get(i);
            oZone.Draw();
        }

        // draw computer players
        iSize = m_oCompEnemyList.size();
        for (int i = 0; i<iSize; i++)
        {
            C_ComputerEnemy oEnemy = m_oCompEnemyList.get(i);
            oEnemy.Draw();
        }

        // draw players
        for (int i = 0; i<8; i++)
        {
            if (m_oPlayers[i] != null)
            {
                m_oPlayers[i].Draw();
            }
        }

         // draw bullets
        m_oBulletList.Draw();

        DrawAllPlayersStatus();
        DrawAdditionalPlayerStatus(m_iReplayFollowPlayer);
    }

    /**
     * Returns a score scaled by 1000: own score plus 50 per remaining life, with negative lives
     * counted as 0. For example, score 20 with 3 lives gives 170000. On map type 1, half the total
     * played time is subtracted.
     */
    int GetScore(int i_iPlayerIndex)
    {
        int iScore = 0;

        C_Player oShip = m_oPlayers[i_iPlayerIndex];

        if (oShip != null)
        {
            // handle hi-score
            int iLifes  = oShip.GetNumLives();
            if (iLifes < 0)
                iLifes = 0;
            iScore     = (oShip.m_iScore + iLifes * 50) * 1000;
            if (m_oMap.MapType() == 1 || m_oMap.MapType() == 4)
            {
                // Map type 4 replaces the result with a shared score: the sum of all players'
                // scores plus 50000 for each map player slot not offset by a lost life. Lost lives
                // are counted as 5 minus the remaining lives. For example, with 2 map players,
                // lives 4 and 5 and scores 10 and 20: lost is 1, so 30 + (2-1)*50000 = 50030,
                // before the time deduction.
                if (m_oMap.MapType() == 4)
                {
                    int iMaxMapPlayers = m_oMap.MaxPlayers();
                    int iLifesLost = 0;
                    iScore = 0;
                    for (int i = 0; i<8; i++)
                    {
                        C_Player oShip2 = m_oPlayers[i];
                        if (oShip2 != null)
                        {
                            iLifes  = oShip2.GetNumLives();
                            if (iLifes < 0)
                                iLifes = 0;
                            iLifesLost += 5 - iLifes;
                            iScore += oShip2.m_iScore;
                        }
                    }
                    iScore  += (iMaxMapPlayers - iLifesLost) * 50 * 1000;
                }

                iScore   -= (int)(m_dTotalTimePlayed / 2);
            }
        }

        return iScore;
    }

    /**
     * Draws a life-icon row in the top-left for each present player except the followed one, plus
     * a translucent status box per present player. The box position comes from PLAYERSPOS by
     * player count and order. For example, 3 players use row {4,6,7}, i.e. slots (122,-44),
     * (122,-24) and (350,-24). When no player exists the second loop never indexes PLAYERSPOS, so
     * the row index of -1 is never reached.
     */
    private void DrawAllPlayersStatus()
    {
        s_oGraph.setFont(s_oFont);
        Rectangle r1 = new Rectangle(0, 0, 224, 16);
        int k = 0;

        int iNumPlayers = 0;
        for (int i = 0; i<8; i++)
        {
            if (m_oPlayers[i] != null)
                iNumPlayers++;
        }

        int iCurPos = 0;
        for (int i = 0; i<8; i++)
        {
            C_Player oShip = m_oPlayers[i];
            if (oShip != null)
            {
                int iNumShips  = oShip.GetNumLives();
                
                if (i != m_iReplayFollowPlayer)
                {
                    // Icons are spaced 12 pixels apart but drawn 16 wide, so neighbours overlap.
                    // Each icon scales the 48x48 top-left region of the tinted sheet down to
                    // 16x16.
                    for (int j = 0; j<iNumShips; j++)
                        s_oGraph.drawImage(s_oShipImg[i],
                                            4 + j * 12,
                                            0 + k * 16,
                                            4 + j * 12 + 16,
                                            0 + k * 16 + 16,
                                            0, 0,
                                            48, 48,
                                            null);
                    // k counts only the non-followed players, so their icon rows stay packed
                    // without a gap.
                    k++;
                }
                
                int iPos = PLAYERSPOS[iNumPlayers - 1][iCurPos];

                s_oGraph.setColor(new Color(0.5f, 0.5f, 0.5f, 0.6f));
                r1.x = STATUSPOS[iPos].x;
                r1.y = STATUSPOS[iPos].y + m_oMap.GetScreenRect().height;
                // On race maps (any checkpoints present) the box shifts 48 pixels left and shows
                // name, best lap time and "Lap n[cp]". Otherwise it shows name and GetScore
                // divided by 1000.
                if (m_oCheckPList.size() > 0)
                    r1.x -= 48;

                s_oGraph.fillRect(r1.x, r1.y, r1.width, r1.height);
                s_oGraph.setColor(STATUSCOLOR[i]);
                r1.y += 12;              // text baseline inside the rectangle

                if (m_oCheckPList.size() > 0)
                {
                    // Best lap times above 999000 are shown as 999000, i.e. "999.00".
                    double dBestLap = (oShip.m_dBestLapTime > 999000) ? 999000 : oShip.m_dBestLapTime;
                    s_oGraph.drawString(oShip.m_szName, r1.x + 2, r1.y);
                    s_oGraph.drawString(GetTimeAsString(dBestLap), r1.x + 102, r1.y);
                    s_oGraph.drawString("Lap " + String.valueOf(oShip.m_iCurLap) + "[" + String.valueOf(oShip.m_iCurCP) + "]", r1.x + 164, r1.y);
                }
                else
                {
                    s_oGraph.drawString(oShip.m_szName, r1.x + 2, r1.y);
                    s_oGraph.drawString(String.valueOf(GetScore(i) / 1000), r1.x + 102, r1.y);
                }

                iCurPos++;
            }
        }
    }

    /**
     * Draws the detailed status for one player slot at the bottom-left and does nothing when that
     * slot is empty. Race maps show the laps image, "current/total" laps and the race time. Other
     * maps show the cargo and fuel panel and life icons.
     */
    private void DrawAdditionalPlayerStatus(int i_iActivePlayer)
    {
        C_Player oPlayer = m_oPlayers[i_iActivePlayer];

        if (oPlayer == null)
            return;

        // draw laps and race time
        if (m_oCheckPList.size() > 0)
        {
            Rectangle stRect = new Rectangle(0, 0, s_oLapsTime.getWidth(null), s_oLapsTime.getHeight(null));
            s_oGraph.drawImage( s_oLapsTime,
                                MAINPLAYERSTATUSPOS.x,
                                MAINPLAYERSTATUSPOS.y,
                                MAINPLAYERSTATUSPOS.x + stRect.width,
                                MAINPLAYERSTATUSPOS.y + stRect.height,
                                stRect.x, stRect.y,
                                stRect.x + stRect.width,
                                stRect.y + stRect.height,
                                null);
            s_oGraph.drawString(String.valueOf(oPlayer.m_iCurLap) + "/" + String.valueOf(m_iNumLapsToRace),
                                MAINPLAYERSTATUSPOS.x + 30,
                                MAINPLAYERSTATUSPOS.y + 4 + 12);

            double dSec = m_dTotalTime[i_iActivePlayer] / 1000.0;
            // The time is shown in seconds with two decimals; for example 83456 gives "83.46".
            s_oGraph.drawString(String.format("%.2f", dSec),
                                MAINPLAYERSTATUSPOS.x + 30,
                                MAINPLAYERSTATUSPOS.y + 25 + 12);

        }
        else
        {
            // draw cargo and fuel
            Rectangle stRect;
            // Map type 2 draws only the source strip at y 22 to 42 of the cargo/fuel image, also
            // placed 22 pixels lower, and draws no bars.
            if (m_oMap.MapType() == 2)
            {
                stRect = new Rectangle(0, 22, 112, 20);
                s_oGraph.drawImage( s_oCargoFuel,
                                    MAINPLAYERSTATUSPOS.x,
                                    MAINPLAYERSTATUSPOS.y   + 22,
                                    MAINPLAYERSTATUSPOS.x   + stRect.width,
                                    MAINPLAYERSTATUSPOS.y   + 22 + stRect.height,
                                    stRect.x,
                                    stRect.y,
                                    stRect.x + stRect.width,
                                    stRect.y + stRect.height,
                                    null);
            }
            else
            {
                stRect = new Rectangle(0, 0, s_oCargoFuel.getWidth(null), s_oCargoFuel.getHeight(null));
                s_oGraph.drawImage( s_oCargoFuel,
                                    MAINPLAYERSTATUSPOS.x,
                                    MAINPLAYERSTATUSPOS.y,
                                    MAINPLAYERSTATUSPOS.x + stRect.width,
                                    MAINPLAYERSTATUSPOS.y + stRect.height,
                                    stRect.x,
                                    stRect.y,
                                    stRect.x + stRect.width,
                                    stRect.y + stRect.height,
                                    null);

                Color oCol = (oPlayer.CargoNumInHold() < MAXSPACEINHOLDUNITS && oPlayer.CargoWeightInHold() < MAXSPACEINHOLDWEIGHT) ? MAINPLAYERSTATUSCOLOR1 : MAINPLAYERSTATUSCOLOR2;
                // The cargo bar is 110 pixels at MAXSPACEINHOLDWEIGHT; for example, weight 25
                // gives 25/50*110 = 55 pixels. A zero width skips drawing.
                double dPercentUsed = oPlayer.CargoWeightInHold() / ((double)MAXSPACEINHOLDWEIGHT);
                int iWidth = (int)(110 * dPercentUsed);
                if (iWidth > 0)
                {
                    stRect = new Rectangle(MAINPLAYERSTATUSPOS.x+1, MAINPLAYERSTATUSPOS.y+1, iWidth, 18);
                    s_oGraph.setColor(oCol);
                    s_oGraph.fillRect(stRect.x, stRect.y, stRect.width, stRect.height);
                }
                oCol = MAINPLAYERSTATUSCOLOR1;
                // The fuel bar sits 22 pixels below the cargo bar and always uses the first
                // colour; its width is 110 times the fraction returned.
                dPercentUsed = oPlayer.FuelPercentLeft();
                iWidth = (int)(110 * dPercentUsed);
                if (iWidth > 0)
                {
                    stRect = new Rectangle(MAINPLAYERSTATUSPOS.x+1, MAINPLAYERSTATUSPOS.y+23, iWidth, 18);
                    s_oGraph.setColor(oCol);
                    s_oGraph.fillRect(stRect.x, stRect.y, stRect.width, stRect.height);
                }
            }

            // draw life icons
            int iNumShips  = oPlayer.GetNumLives();
            if (iNumShips > 0)
            {
                // The life icons sit 24 pixels above the panel, shifted down 22 on map type 2 to
                // follow the lowered strip.
                int y = MAINPLAYERSTATUSPOS.y - 24 + ((m_oMap.MapType() == 2) ? 22 : 0);
                for (int i = 0; i<iNumShips; i++)
                {
                    int x = MAINPLAYERSTATUSPOS.x + i * 12;
                    s_oGraph.drawImage(s_oShipImg[i_iActivePlayer],
                                        x, y,
                                        x + 16, y + 16,
                                        0, 0,
                                        48, 48,
                                        null);
                }
            }
        }

    }
}
