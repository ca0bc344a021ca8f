// Stand-in for the recorded games of the game's replay server, which is not here: writes the
// sample replays mission.rep and race.rep, scripted games on the maps in files/, in the binary
// format that AlteVex.C_Replay.LoadFromMem reads. Ships are flown by a simple autopilot through
// the same physics that the viewer plays them back with, one viewer time slot at a time.
// Usage: java -cp target/classes:target/test-classes stubs.C_ReplayGenerator stubs/replays
package stubs;

import AlteVex.C_Player;
import AlteVex.C_Replay;
import AlteVex.C_ReplayViewer;
import AlteVex.S_NetMsg1;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.function.Predicate;

public class C_ReplayGenerator
{
	private static final double		DT				= C_ReplayViewer.TIMESLOT / 1000.0;
	private static final int		SLOTSPERSEC		= 1000 / C_ReplayViewer.TIMESLOT;

	//---------------------------------------------------------------------------------------------
	// A ship, computer enemy or door of the recorded game
	//---------------------------------------------------------------------------------------------
	class C_Actor
	{
		int			m_iId;
		double		m_dX, m_dY, m_dVelX, m_dVelY, m_dDir = 270, m_dAcc, m_dGravityY;
		double		m_dTargetX, m_dTargetY, m_dMaxSpeed;
		int			m_iKeys, m_iCargo, m_iScore, m_iLap, m_iCP, m_iHitsLeft, m_iStepSlots, m_iStartSlot, m_iDeadSlot;
		float		m_fBestLap = 999999;
		double		m_dStartX, m_dStartY;
		boolean		m_bDead, m_bFinished;
		ArrayList<Predicate<C_Actor>> m_oSteps = new ArrayList<Predicate<C_Actor>>();

		C_Actor(int i_iId, double i_dX, double i_dY)
		{
			m_iId = i_iId;
			m_dX = m_dStartX = m_dTargetX = i_dX;
			m_dY = m_dStartY = m_dTargetY = i_dY;
		}

		C_Actor Then(Predicate<C_Actor> i_oStep)
		{
			m_oSteps.add(i_oStep);
			return this;
		}

		double CenterX()	{ return m_dX + 24; }
		double CenterY()	{ return m_dY + 24; }
		int RealDir()		{ return (int)(m_dDir / 10); }
	}

	//---------------------------------------------------------------------------------------------
	// A bullet followed to the ship or enemy it is meant to hit
	//---------------------------------------------------------------------------------------------
	class C_Shot
	{
		double		m_dX, m_dY, m_dVelX, m_dVelY;
		int			m_iUId, m_iAge;
		C_Actor		m_oTarget;
		int			m_iW, m_iH;
	}

	private ArrayList<byte[]>	m_oRecords	= new ArrayList<byte[]>();
	private ArrayList<C_Actor>	m_oShips	= new ArrayList<C_Actor>();
	private ArrayList<C_Shot>	m_oShots	= new ArrayList<C_Shot>();
	private ArrayList<Object[]>	m_oEvents	= new ArrayList<Object[]>();
	private int					m_iSlot;
	private int					m_iUIdCounter	= 1;
	private boolean				m_bGameOver;
	private double[][]			m_adCheckPoints;
	private Runnable			m_oEachSlot;

	//---------------------------------------------------------------------------------------------
	// Records
	//---------------------------------------------------------------------------------------------
	private ByteBuffer Record(int i_iId, int i_iType)
	{
		byte[] abRecord = new byte[64];
		m_oRecords.add(abRecord);
		ByteBuffer oBuf = ByteBuffer.wrap(abRecord).order(ByteOrder.LITTLE_ENDIAN);
		oBuf.putInt(0, m_iSlot).put(4, (byte)i_iId).put(5, (byte)i_iType);
		return oBuf;
	}

	private void Msg1(C_Actor i_oA, int i_iMsg, int i_iUId, int i_iReason, int i_iCause)
	{
		ByteBuffer oBuf = Record(i_oA.m_iId, 1);
		oBuf.putShort(6, (short)58).putShort(8, (short)80).put(10, (byte)i_iMsg).put(11, (byte)i_oA.m_iId);
		oBuf.putFloat(12, (float)i_oA.m_dX).putFloat(16, (float)i_oA.m_dY).putFloat(20, (float)i_oA.m_dVelX).putFloat(24, (float)i_oA.m_dVelY);
		oBuf.putFloat(28, (float)i_oA.m_dAcc).putFloat(32, (float)i_oA.m_dDir).putFloat(36, (float)i_oA.m_dGravityY);
		oBuf.putShort(40, (short)i_oA.m_iCargo).put(42, (byte)1).put(43, (byte)i_oA.m_iKeys).put(44, (byte)1).putInt(45, i_iUId);
		oBuf.put(49, (byte)i_iReason).putInt(50, i_iCause).putInt(54, i_oA.m_iScore).put(58, (byte)i_oA.m_iLap).put(59, (byte)i_oA.m_iCP);
		oBuf.putFloat(60, i_oA.m_fBestLap);
	}

	private void Msg2(int i_iType, int i_iPlayerId, int i_iInt1, int i_iInt3)
	{
		Record(-1, 2).putShort(6, (short)48).putShort(8, (short)i_iType).putShort(10, (short)i_iPlayerId).putInt(14, i_iInt1).putInt(22, i_iInt3);
	}

	private void At(double i_dSec, Runnable i_oEvent)
	{
		m_oEvents.add(new Object[] { m_iSlot + (int)Math.round(i_dSec * SLOTSPERSEC), i_oEvent });
	}

	//---------------------------------------------------------------------------------------------
	// Steps of a ship's script; each is called once a slot and returns true when it is done
	//---------------------------------------------------------------------------------------------
	Predicate<C_Actor> Hold(double i_dSec)
	{
		return a -> a.m_iStepSlots >= i_dSec * SLOTSPERSEC;
	}

	Predicate<C_Actor> Fly(double i_dX, double i_dY, double i_dRadius, double i_dMaxSpeed)
	{
		return a ->
		{
			if (a.m_dGravityY == 0)		// take off
				a.m_dGravityY = C_Player.DEFAULT_SHIPGRAVITYBASEY + 2 * a.m_iCargo;
			a.m_dTargetX = i_dX;
			a.m_dTargetY = i_dY;
			a.m_dMaxSpeed = i_dMaxSpeed;
			return Math.hypot(i_dX - a.m_dX, i_dY - a.m_dY) < i_dRadius;
		};
	}

	Predicate<C_Actor> Land(double i_dX, double i_dY, Runnable i_oLanded)
	{
		Predicate<C_Actor> oAbove = Fly(i_dX, i_dY - 50, 6, 120);
		return a ->
		{
			if (a.m_dTargetY < i_dY - 1 && !oAbove.test(a))
				return false;
			a.m_dTargetY = i_dY;
			a.m_dMaxSpeed = 40;
			if (a.m_dY < i_dY - 3)
				return false;
			a.m_dVelX = a.m_dVelY = a.m_dAcc = a.m_dGravityY = 0;
			a.m_dY = i_dY;
			a.m_dDir = 270;
			a.m_iKeys = 0;
			Msg1(a, S_NetMsg1.N_MSG1_MOVEMENT | S_NetMsg1.N_MSG1_KEYCHANGE | S_NetMsg1.N_MSG1_LANDED, 0, 0, 0);
			i_oLanded.run();
			return true;
		};
	}

	Predicate<C_Actor> Turn(int i_iDir)
	{
		return a ->
		{
			int iDiff = ((i_iDir / 10 - a.RealDir()) % 36 + 54) % 36 - 18;
			a.m_iKeys = (iDiff > 0) ? S_NetMsg1.GF_KEY_RIGHT : (iDiff < 0) ? S_NetMsg1.GF_KEY_LEFT : 0;
			return iDiff == 0;
		};
	}

	Predicate<C_Actor> AimAt(C_Actor i_oTarget)
	{
		return a -> Turn((int)Math.round(Math.toDegrees(Math.atan2(i_oTarget.CenterY() - a.CenterY(), i_oTarget.CenterX() - a.CenterX())) / 10 + 36) * 10 % 360).test(a);
	}

	Predicate<C_Actor> Straighten()
	{
		return a ->
		{
			a.m_iKeys = (a.m_dDir == 270) ? 0 : S_NetMsg1.GF_KEY_DOWN;
			return a.m_dDir == 270;
		};
	}

	Predicate<C_Actor> Fire(C_Actor i_oTarget, int i_iW, int i_iH)
	{
		return a ->
		{
			double dRad = Math.toRadians(a.RealDir() * 10);
			C_Shot oShot = new C_Shot();
			oShot.m_dX = a.m_dX + 24 + Math.cos(dRad) * 22;
			oShot.m_dY = a.m_dY + 24 + Math.sin(dRad) * 22;
			oShot.m_dVelX = a.m_dVelX + Math.cos(dRad) * C_Player.BULLETBASEVEL;
			oShot.m_dVelY = a.m_dVelY + Math.sin(dRad) * C_Player.BULLETBASEVEL;
			oShot.m_iUId = (m_iUIdCounter++ << 8) | a.m_iId;
			oShot.m_oTarget = i_oTarget;
			oShot.m_iW = i_iW;
			oShot.m_iH = i_iH;
			m_oShots.add(oShot);
			Msg1(a, S_NetMsg1.N_MSG1_MOVEMENT | S_NetMsg1.N_MSG1_NEWBULLET, oShot.m_iUId, 0, 0);
			return true;
		};
	}

	//---------------------------------------------------------------------------------------------
	// An enemy fires: the uid base of its bullets, with one uid counted up for each bullet
	//---------------------------------------------------------------------------------------------
	void EnemyFire(C_Actor i_oEnemy, int i_iNumBullets)
	{
		Msg1(i_oEnemy, S_NetMsg1.N_MSG1_MOVEMENT | S_NetMsg1.N_MSG1_NEWBULLET, (m_iUIdCounter << 8) | i_oEnemy.m_iId, 0, 0);
		m_iUIdCounter += i_iNumBullets;
	}

	//---------------------------------------------------------------------------------------------
	// One time slot of a ship: its script, the autopilot, its messages, then the viewer's physics
	//---------------------------------------------------------------------------------------------
	private void UpdateShip(C_Actor a)
	{
		if (a.m_bDead)
		{
			if (m_iSlot - a.m_iDeadSlot < 45)
				return;
			// respawned by the viewer at its start: carry on with the next step from there
			a.m_bDead = false;
			a.m_dX = a.m_dStartX;
			a.m_dY = a.m_dStartY;
			a.m_dDir = 270;
			a.m_dVelX = a.m_dVelY = a.m_dAcc = a.m_dGravityY = 0;
			a.m_iKeys = 0;
			a.m_iStepSlots = 0;
			a.m_oSteps.remove(0);
			Msg1(a, S_NetMsg1.N_MSG1_MOVEMENT, 0, 0, 0);
		}
		int iOldKeys = a.m_iKeys;
		double dOldAcc = a.m_dAcc;
		if (!a.m_oSteps.isEmpty() && a.m_oSteps.get(0).test(a))
		{
			a.m_oSteps.remove(0);
			a.m_iStepSlots = 0;
		}
		else
			a.m_iStepSlots++;

		if (a.m_dGravityY != 0)
			Pilot(a);
		if (a.m_iKeys != iOldKeys || a.m_dAcc != dOldAcc || m_iSlot % 5 == 0)
			Msg1(a, S_NetMsg1.N_MSG1_MOVEMENT | (a.m_iKeys != iOldKeys ? S_NetMsg1.N_MSG1_KEYCHANGE : 0), 0, 0, 0);

		// the viewer's C_Player.Update and C_Object.OUpdate
		if ((a.m_iKeys & S_NetMsg1.GF_KEY_DOWN) != 0)
		{
			int iSign = (a.m_dDir < 90 || a.m_dDir > 270) ? -1 : 1;
			a.m_dDir += iSign * 78 * DT;
			if (iSign != ((a.m_dDir < 90 || a.m_dDir > 270) ? -1 : 1))
				a.m_dDir = 270;
		}
		else
		{
			a.m_dDir += (a.m_iKeys & S_NetMsg1.GF_KEY_RIGHT) != 0 ? C_Player.SHIPSTEARSPEED * DT : 0;
			a.m_dDir -= (a.m_iKeys & S_NetMsg1.GF_KEY_LEFT) != 0 ? C_Player.SHIPSTEARSPEED * DT : 0;
		}
		a.m_dDir -= (a.m_dDir < 0 ? (int)(a.m_dDir / 360) - 1 : (int)(a.m_dDir / 360)) * 360;
		double dRad = Math.toRadians(a.RealDir() * 10);
		double dAx = Math.cos(dRad) * a.m_dAcc - a.m_dVelX * C_Player.DEFAULT_SHIPRESISTANCEX;
		double dAy = Math.sin(dRad) * a.m_dAcc + a.m_dGravityY - a.m_dVelY * C_Player.DEFAULT_SHIPRESISTANCEY;
		a.m_dX += a.m_dVelX * DT + 0.5 * dAx * DT * DT;
		a.m_dY += a.m_dVelY * DT + 0.5 * dAy * DT * DT;
		a.m_dVelX += dAx * DT;
		a.m_dVelY += dAy * DT;
		if (m_adCheckPoints != null)
			PassCheckPoint(a);
	}

	//---------------------------------------------------------------------------------------------
	// Steers toward the thrust that brings the ship to its target at no more than its top speed,
	// and thrusts while facing near it
	//---------------------------------------------------------------------------------------------
	private void Pilot(C_Actor a)
	{
		double dDx = a.m_dTargetX - a.m_dX, dDy = a.m_dTargetY - a.m_dY;
		double dDist = Math.max(Math.hypot(dDx, dDy), 0.001);
		double dSpeed = Math.min(a.m_dMaxSpeed, 1.5 * dDist);
		double dTx = 3 * (dDx / dDist * dSpeed - a.m_dVelX) + C_Player.DEFAULT_SHIPRESISTANCEX * a.m_dVelX;
		double dTy = 3 * (dDy / dDist * dSpeed - a.m_dVelY) + C_Player.DEFAULT_SHIPRESISTANCEY * a.m_dVelY - a.m_dGravityY;
		double dWant = Math.max(200, Math.min(340, (Math.toDegrees(Math.atan2(dTy, dTx)) + 360) % 360));
		if (dTy > 0)
			dWant = 270;
		double dDiff = dWant - a.m_dDir;
		dDiff -= Math.round(dDiff / 360) * 360;
		a.m_iKeys = (dDiff > 6) ? S_NetMsg1.GF_KEY_RIGHT : (dDiff < -6) ? S_NetMsg1.GF_KEY_LEFT : 0;
		double dThrust = Math.hypot(dTx, dTy);
		if (dTy > 0 || dThrust < 100 || Math.abs(dDiff) > 45)
			a.m_dAcc = 0;
		else if (dThrust > 160)
			a.m_dAcc = C_Player.SHIPTHRUST;
	}

	//---------------------------------------------------------------------------------------------
	// The race rules: checkpoints in order, a lap at checkpoint 0, finished after the laps
	//---------------------------------------------------------------------------------------------
	private void PassCheckPoint(C_Actor a)
	{
		double[] adCP = m_adCheckPoints[a.m_iCP];
		double dLx = adCP[2] - adCP[0], dLy = adCP[3] - adCP[1];
		double dT = Math.max(0, Math.min(1, ((a.CenterX() - adCP[0] - 8) * dLx + (a.CenterY() - adCP[1] - 8) * dLy) / (dLx * dLx + dLy * dLy)));
		if (a.m_bFinished || Math.hypot(adCP[0] + 8 + dT * dLx - a.CenterX(), adCP[1] + 8 + dT * dLy - a.CenterY()) >= 10)
			return;
		if (a.m_iCP == 0 && a.m_iStartSlot > 0)
		{
			a.m_iLap++;
			a.m_fBestLap = Math.min(a.m_fBestLap, (m_iSlot - a.m_iStartSlot) * C_ReplayViewer.TIMESLOT);
		}
		if (a.m_iCP == 0)
			a.m_iStartSlot = m_iSlot;
		a.m_iCP = (a.m_iCP + 1) % m_adCheckPoints.length;
		a.m_bFinished = (a.m_iLap == 2);
		Msg1(a, S_NetMsg1.N_MSG1_MOVEMENT | S_NetMsg1.N_MSG1_LAPINFO, 0, 0, 0);
	}

	//---------------------------------------------------------------------------------------------
	// Bullets move from their second slot on, as in the viewer, and report a hit on their target
	//---------------------------------------------------------------------------------------------
	private void UpdateShots()
	{
		for (int i = 0; i < m_oShots.size(); i++)
		{
			C_Shot s = m_oShots.get(i);
			if (s.m_iAge++ > 0)
			{
				s.m_dX += s.m_dVelX * DT;
				s.m_dY += s.m_dVelY * DT;
			}
			C_Actor t = s.m_oTarget;
			boolean bHit = (t != null) && !t.m_bDead && s.m_dX + 4 > t.m_dX && s.m_dX < t.m_dX + s.m_iW && s.m_dY + 4 > t.m_dY && s.m_dY < t.m_dY + s.m_iH;
			if (bHit && t.m_iId < 8)
			{
				t.m_bDead = true;
				t.m_iDeadSlot = m_iSlot;
				Msg1(t, S_NetMsg1.N_MSG1_KILLED, 0, 2, s.m_iUId);
			}
			else if (bHit)
			{
				t.m_bDead = --t.m_iHitsLeft == 0;
				Msg1(t, S_NetMsg1.N_MSG1_KILLED, 0, t.m_iHitsLeft, s.m_iUId);
				if (t.m_bDead)
				{
					C_Actor oShooter = m_oShips.get(s.m_iUId & 0xff);
					oShooter.m_iScore += 10;
					Msg1(oShooter, S_NetMsg1.N_MSG1_MOVEMENT | S_NetMsg1.N_MSG1_SCORE, 0, 0, 0);
				}
			}
			if (bHit || s.m_iAge > 8 * SLOTSPERSEC)
				m_oShots.remove(i--);
		}
	}

	//---------------------------------------------------------------------------------------------
	// Runs the game until it is over and writes the replay
	//---------------------------------------------------------------------------------------------
	private void Write(String i_szFile, String i_szMap, int i_iLevelType, String[] i_aszNames) throws IOException
	{
		for (m_iSlot = 0; !m_bGameOver; m_iSlot++)
		{
			for (Object[] aoEvent : new ArrayList<Object[]>(m_oEvents))
				if ((Integer)aoEvent[0] == m_iSlot)
					((Runnable)aoEvent[1]).run();
			if (m_oEachSlot != null)
				m_oEachSlot.run();
			for (C_Actor a : m_oShips)
				UpdateShip(a);
			UpdateShots();
		}
		Msg2(C_Replay.N_MSG2_GAMEOVER, 0, 0, 0);

		ByteBuffer oHeader = ByteBuffer.allocate(160);
		oHeader.put(0, (byte)1).put(52, (byte)i_iLevelType).put(60, (byte)i_aszNames.length);
		oHeader.position(4);
		oHeader.put(i_szMap.getBytes());
		for (int i = 0; i < i_aszNames.length; i++)
		{
			oHeader.position(64 + i * 12);
			oHeader.put(i_aszNames[i].getBytes());
		}
		try (FileOutputStream oOut = new FileOutputStream(i_szFile))
		{
			oOut.write(oHeader.array());
			for (byte[] abRecord : m_oRecords)
				oOut.write(abRecord);
		}
		System.out.println(i_szFile + ": " + m_oRecords.size() + " records, " + m_iSlot + " time slots");
	}

	//---------------------------------------------------------------------------------------------
	// The mission: Bob shoots the first enemy dead, a bullet into the closed door and Alice out of
	// the air; the door opens, Alice flies through, lands at the warehouse, refuels, takes cargo and
	// the extra life, and the zone gets new cargo
	//---------------------------------------------------------------------------------------------
	private void Mission(String i_szFile) throws IOException
	{
		C_Actor oAlice = new C_Actor(0, 104, 760), oBob = new C_Actor(1, 168, 760);
		C_Actor oGunner = new C_Actor(8, 400, 784), oMover = new C_Actor(9, 250, 150), oLauncher = new C_Actor(10, 1150, 787), oDoor = new C_Actor(112, 633, 252);
		m_oShips.add(oAlice);
		m_oShips.add(oBob);
		oGunner.m_iHitsLeft = 4;
		oMover.m_dDir = 90;
		oGunner.m_dDir = oLauncher.m_dDir = 270;
		for (C_Actor a : m_oShips)
			Msg1(a, S_NetMsg1.N_MSG1_MOVEMENT | S_NetMsg1.N_MSG1_LANDED, 0, 0, 0);

		oBob.Then(Hold(1)).Then(Turn(0));
		for (int i = 0; i < 4; i++)
			oBob.Then(Fire(oGunner, 12, 16)).Then(Hold(0.5));
		oBob.Then(Turn(320)).Then(Fire(null, 0, 0)).Then(Straighten()).Then(Hold(1.5)).Then(AimAt(oAlice)).Then(Fire(oAlice, 48, 48))
			.Then(Straighten()).Then(Hold(6)).Then(Turn(320)).Then(Fire(null, 0, 0)).Then(Straighten());

		oAlice.Then(Hold(2)).Then(Fly(150, 560, 12, 120)).Then(Hold(30)).Then(Hold(2)).Then(Fly(200, 344, 20, 150)).Then(Fly(560, 344, 20, 150))
			.Then(Fly(800, 344, 20, 150)).Then(Fly(920, 650, 20, 150))
			.Then(Land(920, 758, () ->
			{
				At(1, () -> Msg2(C_Replay.N_MSG2_LIFE_R, 0, 1, 1));
				At(2, () -> { Msg2(C_Replay.N_MSG2_CARGO_R, 0, 1, 0); oAlice.m_iCargo = 20; });
				At(3, () -> Msg2(C_Replay.N_MSG2_CARGORESPAWN, 0, 1, 8));
			}))
			.Then(Hold(5)).Then(Fly(1000, 500, 20, 150)).Then(Hold(4)).Then(a -> m_bGameOver = true);

		// the moving enemy goes back and forth between its waypoints and fires every 3 seconds
		m_oEachSlot = () ->
		{
			boolean bTurn = (m_iSlot == 0) || (oMover.m_dX >= 450 && oMover.m_dVelX > 0) || (oMover.m_dX <= 250 && oMover.m_dVelX < 0);
			if (bTurn)
				oMover.m_dVelX = (oMover.m_dX >= 450) ? -50 : 50;
			if (m_iSlot % (3 * SLOTSPERSEC) == SLOTSPERSEC)
				EnemyFire(oMover, 1);
			else if (bTurn)
				Msg1(oMover, S_NetMsg1.N_MSG1_MOVEMENT, 0, 0, 0);
			oMover.m_dX += oMover.m_dVelX * DT;
		};
		At(1, () -> EnemyFire(oGunner, 1));
		At(2.5, () -> EnemyFire(oGunner, 1));
		for (int i = 0; i < 3; i++)
			At(3 + 12 * i, () -> EnemyFire(oLauncher, 2));
		At(12, () -> Msg1(oDoor, S_NetMsg1.N_MSG1_KEYCHANGE, 0, 1, 0));
		At(30, () -> Msg1(oDoor, S_NetMsg1.N_MSG1_KEYCHANGE, 0, 0, 0));
		Write(i_szFile, "mission.map", 1, new String[] { "Alice", "Bob" });
	}

	//---------------------------------------------------------------------------------------------
	// The race: two laps around the island, the second ship a second behind the first
	//---------------------------------------------------------------------------------------------
	private void Race(String i_szFile) throws IOException
	{
		m_adCheckPoints = new double[][] { { 632, 40, 632, 272 }, { 936, 472, 1232, 472 }, { 632, 680, 632, 912 }, { 40, 472, 336, 472 } };
		for (int i = 0; i < 2; i++)
		{
			C_Actor a = new C_Actor(i, 300, 80 + 90 * i);
			m_oShips.add(a);
			Msg1(a, S_NetMsg1.N_MSG1_MOVEMENT, 0, 0, 0);
			a.Then(Hold(1 + i));
			for (int j = 0; j < 2; j++)
				a.Then(Fly(1064, 136, 90, 200)).Then(Fly(1064, 776, 90, 200)).Then(Fly(168, 776, 90, 200)).Then(Fly(168, 136, 90, 200));
			a.Then(Fly(700, 136 + 90 * i, 10, 200)).Then(Hold(3));
		}
		m_oShips.get(1).Then(a -> m_bGameOver = true);
		Write(i_szFile, "race.map", 3, new String[] { "Carol", "Dave" });
	}

	public static void main(String[] i_aszArgs) throws IOException
	{
		new C_ReplayGenerator().Mission(i_aszArgs[0] + "/mission.rep");
		new C_ReplayGenerator().Race(i_aszArgs[0] + "/race.rep");
	}
}
