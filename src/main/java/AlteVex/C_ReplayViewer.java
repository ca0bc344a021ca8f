package AlteVex;

import BellaDex.C_Sound;
import DradeRen.C_Loader;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

//#################################################################################################
// The start of the viewer: downloads a replay, loads the map it names and plays it back in a
// window, one fixed time slot after another.
//#################################################################################################
public class C_ReplayViewer extends Canvas implements KeyListener
{
	public static final int			TIMESLOT		= 20;				// Length of one replay time slot in ms
	public static final int			SOUNDKEY		= KeyEvent.VK_S;	// Turns sound off and on
	// Sound files by the index they are played with; 7 is never played.
	private static final String[]	SOUNDFILES		= { "shot", "explosion", "engine", "landing", "hit", "checkpoint", "lastcheckpoint", null, "cargoloaded", "cargounloaded" };

	private C_KeyHandler			m_oKeyHandler	= new C_KeyHandler();
	private C_Sound					m_oSound		= C_Sound.GetSoundObject();
	private double					m_dTimeLeft		= 0.0;
	private boolean					m_bSoundOff		= false;

	BufferedImage					m_oBackBuffer	= new BufferedImage(640, 600, BufferedImage.TYPE_INT_RGB);
	C_Replay						m_oReplay;
	C_TileMap						m_oMap;
	C_MapObjects					m_oObjects;

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public C_ReplayViewer()
	{
		setPreferredSize(new Dimension(m_oBackBuffer.getWidth(), m_oBackBuffer.getHeight()));
		addKeyListener(this);
	}

	//-----------------------------------------------------------------------------------------------
	// Loads sounds and images, then the replay and the map it names. False when the replay can't
	// be downloaded or loaded, or its map can't be loaded.
	//-----------------------------------------------------------------------------------------------
	public boolean Open(String i_szAddress)
	{
		C_Loader.Init(this);
		m_oSound.Init();
		for (int i = 0; i < SOUNDFILES.length; i++)
			if (SOUNDFILES[i] != null)
				m_oSound.LoadSound("files/" + SOUNDFILES[i] + ".wav", i);

		Image[] aoEnemyImg = new Image[8];
		for (int i = 0; i < 8; i++)
			aoEnemyImg[i] = C_Loader.LoadImage("files/enemy" + i + ".png");
		Image oBulletImg = C_Loader.LoadImage("files/bullet.png");
		Image oDoorImg = C_Loader.LoadImage("files/door.png");
		// Bullets stop at walls and doors only when both masks are buffered.
		C_Collision.BufferImage(oBulletImg);
		C_Collision.BufferImage(oDoorImg);
		C_MapObjects.InitImagesAndStuff(m_oBackBuffer.getGraphics(), m_oKeyHandler,
				C_Loader.LoadImage("files/ship.png"), C_Loader.LoadImage("files/explosion.png"), oBulletImg,
				C_Loader.LoadImage("files/zone.png"), C_Loader.LoadImage("files/checkpoint.png"),
				aoEnemyImg[0], aoEnemyImg[1], aoEnemyImg[2], aoEnemyImg[3], aoEnemyImg[4], aoEnemyImg[5], aoEnemyImg[6], aoEnemyImg[7],
				oDoorImg, C_Loader.LoadImage("files/cargofuel.png"), C_Loader.LoadImage("files/lapstime.png"));

		m_oReplay = new ReplayConnection().getReplay(i_szAddress);
		if (m_oReplay == null || !m_oReplay.m_bLoaded)
			return false;
		try
		{
			m_oMap = new C_TileMap(m_oReplay, m_oBackBuffer, new Rectangle(0, 0, m_oBackBuffer.getWidth(), m_oBackBuffer.getHeight()));
		}
		catch (IllegalArgumentException e)
		{
			System.out.println(e.getMessage());
			return false;
		}
		m_oObjects = m_oMap.GetExtendedInfo();
		m_oObjects.InitPlayersAndSetMap(m_oMap);
		return true;
	}

	//-----------------------------------------------------------------------------------------------
	// Plays every time slot that the elapsed time completes, then draws the frame and feeds the
	// sound. False once the replay says the game is over.
	//-----------------------------------------------------------------------------------------------
	public boolean Play(double i_dTime)
	{
		for (m_dTimeLeft += i_dTime; m_dTimeLeft >= TIMESLOT; m_dTimeLeft -= TIMESLOT)
		{
			m_oKeyHandler.UpdateTimer(TIMESLOT);
			if (m_oKeyHandler.IsPressedOnce(SOUNDKEY))
			{
				// Sound must be on while the engines stop or start again.
				m_bSoundOff = !m_bSoundOff;
				m_oSound.SoundOff(false);
				m_oObjects.SoundOn(!m_bSoundOff);
				m_oSound.SoundOff(m_bSoundOff);
			}

			S_ReplayAction stAction;
			while ((stAction = m_oReplay.Get(-1, 2)) != null)
			{
				int iType = stAction.stMsg2.iType;
				if (iType == C_Replay.N_MSG2_CARGO_R)
					m_oObjects.HandleCargoReply(stAction.stMsg2);
				else if (iType == C_Replay.N_MSG2_CARGORESPAWN)
					m_oObjects.HandleCargoRespawn(stAction.stMsg2);
				else if (iType == C_Replay.N_MSG2_LIFE_R)
					m_oObjects.HandleLifeRequest(stAction.stMsg2);
				else if (iType == C_Replay.N_MSG2_GAMEOVER)
					return false;
			}

			m_oObjects.Update(TIMESLOT);
			m_oReplay.IncTimeSlot();
		}

		m_oObjects.Draw();
		m_oSound.Update(i_dTime);
		repaint();
		return true;
	}

	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public void update(Graphics i_oGraph)
	{
		paint(i_oGraph);
	}

	public void paint(Graphics i_oGraph)
	{
		i_oGraph.drawImage(m_oBackBuffer, 0, 0, null);
	}

	public void keyPressed(KeyEvent i_oEvent)
	{
		m_oKeyHandler.UpdateKeyStatus(i_oEvent.getKeyCode(), true);
	}

	public void keyReleased(KeyEvent i_oEvent)
	{
		m_oKeyHandler.UpdateKeyStatus(i_oEvent.getKeyCode(), false);
	}

	public void keyTyped(KeyEvent i_oEvent)
	{
	}

	//-----------------------------------------------------------------------------------------------
	// Usage: C_ReplayViewer <address of a replay on the replay server>
	//-----------------------------------------------------------------------------------------------
	public static void main(String[] i_aszArgs) throws InterruptedException
	{
		C_ReplayViewer oViewer = new C_ReplayViewer();
		if (i_aszArgs.length != 1 || !oViewer.Open(i_aszArgs[0]))
		{
			System.out.println("No replay could be loaded. Usage: C_ReplayViewer <address of a replay>");
			System.exit(1);
		}

		Frame oFrame = new Frame("Replay " + oViewer.m_oReplay.GetGameInfo().szMapFile);
		oFrame.add(oViewer);
		oFrame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent i_oEvent)
			{
				System.exit(0);
			}
		});
		oFrame.setResizable(false);
		oFrame.pack();
		oFrame.setVisible(true);
		oViewer.requestFocus();

		C_Timer oTimer = new C_Timer();
		while (oViewer.Play(oTimer.GetInterval()))
			Thread.sleep(10);
		System.out.println("Game over");
		System.exit(0);
	}
}
//#################################################################################################
// end class
//#################################################################################################
