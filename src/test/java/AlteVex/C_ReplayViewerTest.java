/*
 * Drives the viewer end to end on sample replays fetched over HTTP from a local server that
 * StartServer starts on a free port over a temporary copy of stubs/replays. Each test opens a new
 * viewer through Open, advances it slot by slot with PlayTo, which counts the played slots in
 * m_iSlots, and checks game objects, the view position or back-buffer pixels at given replay
 * times. Keys go through the viewer's own listener methods, and Private reads fields by
 * reflection. The last tests build small replays in memory with Replay to check the loader's rules
 * and the cooperative score.
 */
package AlteVex;

import static org.junit.jupiter.api.Assertions.*;

import BellaDex.C_Sound;

import com.sun.net.httpserver.HttpServer;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.C_ReplayServer;

/**
 * One test a job of the viewer, on the sample replays served by the replay server stand-in. The
 * times are those of the scripted games in stubs/replays.
 */
public class C_ReplayViewerTest
{
	/**
	 * Shared by all tests: the server is started once before them and stopped after them, and each
	 * replay's address is s_szAddress followed by its file name.
	 */
	static HttpServer	s_oServer;
	static String		s_szAddress;
	@TempDir
	static Path			s_oFolder;

	/**
	 * JUnit makes a new instance for each test, so m_iSlots starts at 0; a test that opens a
	 * second viewer must reset it by hand.
	 */
	C_ReplayViewer		m_oViewer;
	int					m_iSlots;

	@BeforeAll
	static void StartServer() throws IOException
	{
		// listFiles gives null when the folder is missing, and the loop then throws, failing every
		// test.
		for (File oFile : new File("stubs/replays").listFiles())
			Files.copy(oFile.toPath(), s_oFolder.resolve(oFile.getName()));
		// A header and one record, all zero but the version byte, so the load is refused on the
		// version.
		byte[] abBroken = new byte[224];
		abBroken[0] = 2;		// an unknown version
		Files.write(s_oFolder.resolve("broken.rep"), abBroken);
		// Port 0 lets the system pick a free port, which the next line reads back from the bound
		// address.
		s_oServer = C_ReplayServer.Start(0, s_oFolder.toFile());
		s_szAddress = "http://127.0.0.1:" + s_oServer.getAddress().getPort() + "/replay?file=";
	}

	@AfterAll
	static void StopServer()
	{
		s_oServer.stop(0);
	}

	/**
	 * Fails the calling test at once when the replay can't be opened.
	 */
	C_MapObjects Open(String i_szFile)
	{
		m_oViewer = new C_ReplayViewer();
		assertTrue(m_oViewer.Open(s_szAddress + i_szFile));
		return m_oViewer.m_oObjects;
	}

	// Plays one slot after another, as the window's loop does, up to a time in the replay.
	boolean PlayTo(double i_dSec)
	{
		// The target count is rounded: PlayTo(0.02) plays one 20 ms slot, PlayTo(1.22) plays up to
		// slot 61, and a time already passed plays nothing.
		while (m_iSlots < Math.round(i_dSec * 1000 / C_ReplayViewer.TIMESLOT))
		{
			m_iSlots++;
			// Play returns false on the game-over message; m_iSlots already counts that slot.
			if (!m_oViewer.Play(C_ReplayViewer.TIMESLOT))
				return false;
		}
		return true;
	}

	void Key(int i_iKey, double i_dHoldUntil)
	{
		// The key stays held while the slots up to i_dHoldUntil are played and is released
		// afterwards, so a second call presses it again.
		m_oViewer.keyPressed(new KeyEvent(m_oViewer, KeyEvent.KEY_PRESSED, 0, 0, i_iKey, KeyEvent.CHAR_UNDEFINED));
		PlayTo(i_dHoldUntil);
		m_oViewer.keyReleased(new KeyEvent(m_oViewer, KeyEvent.KEY_RELEASED, 0, 0, i_iKey, KeyEvent.CHAR_UNDEFINED));
	}

	int Bullets(int i_iOwner, double i_dMinX)
	{
		int iCount = 0;
		// GetNext(true) starts the walk over the bullet list and GetNext(false) goes on until
		// null; only bullets of the owner at or right of i_dMinX count, which lets a test pick out
		// shots near a door.
		for (C_Bullet oBullet = m_oViewer.m_oObjects.m_oBulletList.GetNext(true); oBullet != null; oBullet = m_oViewer.m_oObjects.m_oBulletList.GetNext(false))
			if (oBullet.m_iOwnerID == i_iOwner && oBullet.m_dPosX >= i_dMinX)
				iCount++;
		return iCount;
	}

	int Pixel(int i_iX, int i_iY)
	{
		// getRGB includes the alpha byte, which is masked off to compare with plain 0xRRGGBB
		// values.
		return m_oViewer.m_oBackBuffer.getRGB(i_iX, i_iY) & 0xffffff;
	}

	static Object Private(Object i_oObject, String i_szField) throws ReflectiveOperationException
	{
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field oField = i_oObject.getClass().getDeclaredField(i_szField);
		oField.setAccessible(true);
		return oField.get(i_oObject);
	}

	//---------------------------------------------------------------------------------------------
	@Test
	void OpensAReplayAndShowsItsMapCentredOnTheFollowedShip() throws IOException
	{
		C_Replay oReplay = new ReplayConnection().getReplay(s_szAddress + "mission.rep");
		assertTrue(oReplay.m_bLoaded);
		assertEquals("mission.map", oReplay.GetGameInfo().szMapFile);
		// An unknown file gives null rather than an unloaded replay; Open returns false for both.
		assertNull(new ReplayConnection().getReplay(s_szAddress + "unknown.rep"));
		assertFalse(new C_ReplayViewer().Open(s_szAddress + "unknown.rep"));
		assertFalse(new C_ReplayViewer().Open(s_szAddress + "broken.rep"));
		// A well-formed replay naming a map that doesn't exist, so Open gets past the replay
		// checks and fails on the map.
		Files.write(s_oFolder.resolve("nomap.rep"), Replay(1, 1, 1, 5, 48, C_Replay.N_MSG2_GAMEOVER));
		assertFalse(new C_ReplayViewer().Open(s_szAddress + "nomap.rep"));		// its map "m" is not there

		// A replay of more than 512 KB of Base64 is read to its last record, the game over
		byte[] abShort = Replay(1, 1, 1, 0, 48, C_Replay.N_MSG2_GAMEOVER), abLong = java.util.Arrays.copyOf(abShort, 160 + 6200 * 64);
		// Each 64-byte record from offset 224 on is copied from offset 160, except the last, which
		// takes the game-over record at 224.
		for (int i = 224; i < abLong.length; i += 64)
			System.arraycopy(abShort, (i + 64 == abLong.length) ? 224 : 160, abLong, i, 64);
		Files.write(s_oFolder.resolve("long.rep"), abLong);
		assertNotNull(new ReplayConnection().getReplay(s_szAddress + "long.rep").Get(-1, 2));

		C_MapObjects oObjects = Open("mission.rep");
		assertEquals(1, m_oViewer.m_oMap.MapType());
		assertEquals(2, oObjects.m_oLandingZList.size());
		assertEquals(3, oObjects.m_oCompEnemyList.size());
		assertEquals(1, oObjects.m_oDoorList.size());
		assertEquals("Alice", oObjects.m_oPlayers[0].m_szName);
		// One slot places the view: a 640 x 600 view on the 1280 x 960 map clamps y to 960 - 600 =
		// 360 and x to 0, so map y 820 shows at screen y 460 and map y 780 at 420.
		PlayTo(0.02);
		// Alice at 104,760 on a 1280 x 960 map: the view is clamped at the left and bottom edge
		assertEquals(new Point(0, 360), m_oViewer.m_oMap.GetPos());
		assertEquals(0x5a5a8c, Pixel(300, 460));		// the floor at map y 820
		assertEquals(0, Pixel(300, 420));				// the cave above it
	}

	@Test
	void ShipsFollowTheirMessagesAndMoveBetweenThem()
	{
		C_MapObjects oObjects = Open("mission.rep");
		C_Player oAlice = oObjects.m_oPlayers[0], oBob = oObjects.m_oPlayers[1];
		PlayTo(1.2);
		// Between 1.2 and 1.22 s one slot passes, so the right flag turns Bob by 235 * 0.02 = 4.7
		// degrees.
		double dDir = oBob.m_dDirection;
		PlayTo(1.22);
		assertEquals(235 * 0.02, oBob.m_dDirection - dDir, 1e-3);	// steered right by its key flag

		PlayTo(2.5);		// taking off
		assertEquals(105, oAlice.m_dPosX, 2);
		assertEquals(738, oAlice.m_dPosY, 2);
		assertEquals(C_Player.SHIPTHRUST, oAlice.m_dAcceleration);
		Point stView = m_oViewer.m_oMap.GetPos();
		// Screen position is map position less the view origin; 9,24 is an offset into Alice's
		// ship image.
		assertEquals(0xff8c00, Pixel((int)oAlice.m_dPosX - stView.x + 9, (int)oAlice.m_dPosY - stView.y + 24));	// the flame
		double dY = oAlice.m_dPosY;
		PlayTo(2.52);
		assertTrue(oAlice.m_dPosY < dY - 1);

		PlayTo(4);
		// Away from the map edges the view keeps the ship's centre 300 px, half the 600 px height,
		// below its top.
		assertEquals(oAlice.GetCenterPos().y - 300, m_oViewer.m_oMap.GetPos().y);
		PlayTo(4.6);
		assertEquals(270, oBob.m_dDirection);		// straightened out
	}

	@Test
	void VFollowsTheNextShip()
	{
		C_MapObjects oObjects = Open("mission.rep");
		PlayTo(4);
		// s_oListner is static, so it holds the ship set by this test's viewer only after opening
		// and playing.
		assertSame(oObjects.m_oPlayers[0], C_PlayerBase.s_oListner);
		assertEquals(oObjects.m_oPlayers[0].GetCenterPos().y - 300, m_oViewer.m_oMap.GetPos().y);
		Key(KeyEvent.VK_V, 4.2);
		assertSame(oObjects.m_oPlayers[1], C_PlayerBase.s_oListner);
		// Bob is still on the ground at y 760, so the view is clamped back to 360.
		assertEquals(360, m_oViewer.m_oMap.GetPos().y);
		PlayTo(4.3);
		Key(KeyEvent.VK_V, 4.4);
		assertSame(oObjects.m_oPlayers[0], C_PlayerBase.s_oListner);
	}

	@Test
	void BulletsFlyAndVanishAtWallsAndAfterTheirLifetime()
	{
		Open("mission.rep");
		PlayTo(1.46);
		// Owners are player ids, 1 for Bob, and the enemies' ids, 8 and 10.
		assertEquals(1, Bullets(1, 0));	// Bob's first shot
		PlayTo(4.9);
		assertEquals(2, Bullets(8, 0));	// the first enemy's two bullets fly up
		PlayTo(5.1);
		assertEquals(1, Bullets(8, 0));	// the first one hit the ceiling
		PlayTo(10.9);
		assertEquals(2, Bullets(10, 0));	// slow bullets, still in the air
		PlayTo(11.2);
		assertEquals(0, Bullets(10, 0));	// gone after their lifetime, short of the ceiling
	}

	@Test
	void KilledShipsRespawnAndKilledEnemiesGo() throws ReflectiveOperationException
	{
		C_MapObjects oObjects = Open("mission.rep");
		C_Player oAlice = oObjects.m_oPlayers[0];
		C_ComputerEnemy oGunner = oObjects.m_oCompEnemyList.get(0);
		PlayTo(3.88);
		assertTrue(oGunner.m_bAlive);
		PlayTo(3.92);
		assertFalse(oGunner.m_bAlive);
		PlayTo(4.9);
		assertFalse(oObjects.m_oCompEnemyList.contains(oGunner));
		// The kill of the first enemy gives Bob 10 points.
		assertEquals(10, oObjects.m_oPlayers[1].m_iScore);

		PlayTo(6.78);
		assertTrue(oAlice.IsAlive());
		PlayTo(6.84);
		assertFalse(oAlice.IsAlive());
		// Alice starts with five lives, as the status display shows, and has four after this kill.
		assertEquals(4, oAlice.GetNumLives());
		PlayTo(7.76);
		assertTrue(oAlice.IsAlive());
		// She comes back at her start, 104,760, free of bullets.
		assertTrue(oAlice.FreeFromBullets());
		assertEquals(104, oAlice.m_dPosX, 0.5);
		assertEquals(760, oAlice.m_dPosY, 0.5);
	}

	@Test
	void ShipsLandRefuelAndTakeCargoAndLives()
	{
		C_MapObjects oObjects = Open("mission.rep");
		C_Player oAlice = oObjects.m_oPlayers[0];
		C_LandingZone oZone = oObjects.m_oLandingZList.get(1);
		PlayTo(29.3);
		assertFalse(oAlice.IsLanded());
		PlayTo(29.4);
		assertTrue(oAlice.IsLanded());
		// While she is landed her fuel goes up between 29.4 and 29.5 s.
		double dFuel = oAlice.FuelPercentLeft();
		assertTrue(dFuel < 1);
		PlayTo(29.5);
		assertTrue(oAlice.FuelPercentLeft() > dFuel);

		assertEquals(4, oAlice.GetNumLives());
		PlayTo(30.4);
		assertEquals(5, oAlice.GetNumLives());		// the zone's extra life
		// Her load of 20 leaves 37 - 20 = 17 in the zone, and the new cargo of 8 gives 25.
		assertEquals(37, oZone.GetTotalCargo());
		PlayTo(31.4);
		assertEquals(17, oZone.GetTotalCargo());
		assertEquals(20, oAlice.CargoWeightInHold());
		assertEquals(1, oAlice.CargoNumInHold());
		PlayTo(32.4);
		assertEquals(25, oZone.GetTotalCargo());	// new cargo of 8
	}

	@Test
	void DoorsOpenCloseAndStopBulletsWhileClosed()
	{
		C_MapObjects oObjects = Open("mission.rep");
		C_Door oDoor = oObjects.m_oDoorList.get(0);
		PlayTo(6.3);
		assertEquals(1, Bullets(1, 600));	// Bob's shot at the closed door, upright at angle 0, at x 656
		PlayTo(6.7);
		assertEquals(0, Bullets(1, 600));
		assertFalse(oDoor.m_bIsOpening);
		assertEquals(0, oDoor.m_dOpenPos);

		PlayTo(14.5);
		assertTrue(oDoor.m_bIsOpening);
		assertEquals(160, oDoor.m_dOpenPos);
		PlayTo(16);
		assertEquals(1, Bullets(1, 700));	// his next shot went through
		PlayTo(32.5);
		assertFalse(oDoor.m_bIsOpening);
		assertEquals(0, oDoor.m_dOpenPos);
	}

	@Test
	void RaceCheckpointsLapsAndTime() throws ReflectiveOperationException
	{
		C_MapObjects oObjects = Open("race.rep");
		C_Player oCarol = oObjects.m_oPlayers[0];
		assertEquals(3, m_oViewer.m_oMap.MapType());
		assertEquals(2, oObjects.m_iNumLapsToRace);
		PlayTo(4.16);
		// m_dTotalTime holds the race time per player, index 0 for Carol, still 0 before she
		// passes checkpoint 0.
		assertEquals(0, ((double[])Private(oObjects, "m_dTotalTime"))[0]);
		assertEquals(true, Private(oObjects.m_oCheckPList.get(0), "m_bBlinkState"));
		PlayTo(4.2);		// Carol passes checkpoint 0
		assertEquals(1, oCarol.m_iCurCP);
		assertEquals(false, Private(oObjects.m_oCheckPList.get(0), "m_bBlinkState"));
		assertEquals(true, Private(oObjects.m_oCheckPList.get(1), "m_bBlinkState"));
		int[] aiPlaying = (int[])Private(C_Sound.GetSoundObject(), "m_aiChPlaying");
		// Index 5 of the viewer's sounds is "checkpoint", so that sound is on one of the playing
		// channels.
		assertTrue(java.util.Arrays.stream(aiPlaying).anyMatch(i -> i == 5));
		PlayTo(5.2);
		// One second after the start the race time is 1000 ms, give or take two 20 ms slots.
		assertEquals(1000, ((double[])Private(oObjects, "m_dTotalTime"))[0], 40);

		PlayTo(33.3);
		assertEquals(1, oCarol.m_iCurLap);
		assertEquals(29100, oCarol.m_dBestLapTime);
	}

	@Test
	void StatusDisplay()
	{
		Open("mission.rep");
		PlayTo(1);
		assertEquals(0x096fcc, Pixel(10, 578));		// Alice's fuel bar, full
		assertEquals(0x3c3c3c, Pixel(10, 556));		// her empty cargo bar
		assertEquals(0xad1616, Pixel(60, 534));		// her fifth life
		assertNotEquals(0xad1616, Pixel(72, 534));
		assertEquals(0x46b39e, Pixel(60, 8));		// Bob's fifth life at the top
		ArrayList<Integer> oRow = new ArrayList<Integer>();
		// The row from y 576 to 591 between x 122 and 573 has to contain the colours of both
		// players' life icons.
		for (int x = 122; x < 574; x++)
			for (int y = 576; y < 592; y++)
				oRow.add(Pixel(x, y));
		assertTrue(oRow.contains(0xad1616) && oRow.contains(0x46b39e));	// both names and scores

		Open("race.rep");
		// The new viewer starts at slot 0, so the counter must start there too.
		m_iSlots = 0;
		PlayTo(1);
		assertEquals(0x3c3c3c, Pixel(6, 552));		// the lap and time box instead of the bars
	}

	@Test
	void SoundPlaysAndTheSoundKeyTurnsItOffAndOn(@TempDir Path i_oDir) throws IOException
	{
		File oFile = i_oDir.resolve("sound.raw").toFile();
		// The test takes the growth of this file as sound being played.
		System.setProperty("sound.stub.file", oFile.getPath());
		try
		{
			C_MapObjects oObjects = Open("mission.rep");
			PlayTo(0.9);
			long lBefore = oFile.length();
			PlayTo(0.98);
			assertEquals(lBefore, oFile.length());
			PlayTo(1.1);
			assertTrue(oFile.length() > lBefore);		// the enemies' shots
			assertEquals(100, oObjects.m_oPlayers[0].m_dVol);
			assertTrue(oObjects.m_oPlayers[1].m_dVol < 100);	// Bob, 64 px to the right
			assertTrue(oObjects.m_oPlayers[1].m_dPan > 0);

			// The first press turns sound off, so nothing is added up to 1.6 s; the second turns
			// it on again.
			Key(C_ReplayViewer.SOUNDKEY, 1.2);
			lBefore = oFile.length();
			PlayTo(1.6);
			assertEquals(lBefore, oFile.length());		// Bob's shot at 1.44 is not heard
			Key(C_ReplayViewer.SOUNDKEY, 1.7);
			PlayTo(2.1);
			assertTrue(oFile.length() > lBefore);

			// A looped sample shorter than the bytes of one update
			C_Sound oSound = C_Sound.GetSoundObject();
			// Index 7 has no file in the viewer's list, so it is free for this sample.
			assertTrue(oSound.LoadSound("files/shortloop.wav", 7));
			int iChannel = oSound.PlaySound(7, 100, 0, true);
			assertDoesNotThrow(() -> oSound.Update(20));
			oSound.StopSound(iChannel);
		}
		finally
		{
			// Cleared in finally so that no other test writes to the file.
			System.clearProperty("sound.stub.file");
		}
	}

	@Test
	void GameOverEndsThePlayback()
	{
		Open("mission.rep");
		// The game-over message comes in slot 2050, the one played between 40.96 and 41 s.
		assertTrue(PlayTo(40.96));
		assertFalse(PlayTo(41));
	}

	//---------------------------------------------------------------------------------------------
	// The rules the jobs rest on
	//---------------------------------------------------------------------------------------------
	static byte[] Replay(int i_iVersion, int i_iPlayers, int i_iLevelType, int i_iSlot, int i_iMagic, int i_iMsg2Type)
	{
		// A 160-byte header and two 64-byte records, little-endian; the header holds version,
		// level type, player count, the map name "m" at 4 and the player name "A" at 64.
		java.nio.ByteBuffer oBuf = java.nio.ByteBuffer.allocate(160 + 2 * 64).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		oBuf.put(0, (byte)i_iVersion).put(52, (byte)i_iLevelType).put(60, (byte)i_iPlayers).put(4, (byte)'m').put(64, (byte)'A');
		// The first record is at slot 0 with type 1 at offset 5; the second, at the given slot,
		// has type 2 with the given mark and message type.
		oBuf.putInt(160, 0).put(165, (byte)1).putShort(166, (short)58).putShort(168, (short)80);
		oBuf.putInt(224, i_iSlot).put(229, (byte)2).putShort(230, (short)i_iMagic).putShort(232, (short)i_iMsg2Type);
		return oBuf.array();
	}

	@Test
	void LoadFromMemRefusesABrokenReplayWhole()
	{
		C_Replay oReplay = new C_Replay();
		assertTrue(oReplay.LoadFromMem(Replay(1, 1, 1, 5, 48, C_Replay.N_MSG2_GAMEOVER)));
		assertTrue(oReplay.m_bLoaded);
		assertNotNull(oReplay.Get(0, 1));

		byte[][] aabBroken = { Replay(2, 1, 1, 5, 48, C_Replay.N_MSG2_GAMEOVER),		// version
							   Replay(1, 0, 1, 5, 48, C_Replay.N_MSG2_GAMEOVER),		// no player
							   Replay(1, 1, 5, 5, 48, C_Replay.N_MSG2_GAMEOVER),		// level type
							   Replay(1, 1, 1, -5, 48, C_Replay.N_MSG2_GAMEOVER),		// time slot
							   Replay(1, 1, 1, 5, 47, C_Replay.N_MSG2_GAMEOVER),		// record mark
							   Replay(1, 1, 1, 5, 48, C_Replay.N_MSG2_CARGO),			// message type
							   java.util.Arrays.copyOf(Replay(1, 1, 1, 5, 48, 14), 200) };	// no whole record
		for (byte[] abBroken : aabBroken)
		{
			assertFalse(oReplay.LoadFromMem(abBroken));
			assertFalse(oReplay.m_bLoaded);
			assertNull(oReplay.Get(0, 1));		// the good record before is dropped too
		}
		assertTrue(oReplay.LoadFromMem(Replay(1, 1, 1, 5, 48, C_Replay.N_MSG2_GAMEOVER)));
		assertEquals("m", oReplay.GetGameInfo().szMapFile);		// not the names of the loads before
		assertEquals("A", oReplay.GetGameInfo().szPlayerName[0]);
	}

	@Test
	void CoopMissionScoresTheTeam()
	{
		Open("mission.rep");
		C_Replay oReplay = new C_Replay();
		// The map is loaded from the name in the replay header, so a bare C_Replay with a map name
		// and two player names is enough.
		oReplay.GetGameInfo().szMapFile = "coop.map";
		oReplay.GetGameInfo().szPlayerName[0] = "A";
		oReplay.GetGameInfo().szPlayerName[1] = "B";
		C_TileMap oMap = new C_TileMap(oReplay, m_oViewer.m_oBackBuffer, new java.awt.Rectangle(0, 0, 640, 600));
		C_MapObjects oObjects = oMap.GetExtendedInfo();
		oObjects.InitPlayersAndSetMap(oMap);
		assertEquals(4, oMap.MapType());
		oObjects.m_oPlayers[0].m_iScore = 10;
		oObjects.m_oPlayers[1].m_iScore = 20;
		oObjects.m_oPlayers[1].Kill();
		// One second of game time; the expected score is 10 + 20 + 50000 - 500 = 49530.
		oObjects.Update(1000);
		// both scores, plus 50 points for each of the 2 players' lives less the one lost, less half the time
		assertEquals(10 + 20 + (2 - 1) * 50 * 1000 - 500, oObjects.GetScore(0));
		assertEquals(oObjects.GetScore(0), oObjects.GetScore(1));
	}
}
