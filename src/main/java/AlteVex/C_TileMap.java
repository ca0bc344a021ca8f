package AlteVex;

import DradeRen.C_Loader;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.StringTokenizer;

public class C_TileMap {

	// Map data:
	private byte		m_grid[][];				// Tilenumbers of each tile
	private int			m_iWidth;				// Map width in tiles
	private int			m_iHeight;				// Map height in tiles
	private S_MapHeader	m_stHeader;				// Map header loaded from file
	private C_MapObjects m_oExtended;			// Extended info (landing zones, enemies...)
	private C_Replay    m_oReplay;				// Replay settings

	// Position and size data:
	private Rectangle	m_stDrawarea;			// Screen area to draw map on
	private int			m_iDrawareaWidthSave;	// Save screen dramaea width and height for 
	private int			m_iDrawareaHeightSave;  // setting different wrapping settings
	/**
	 * These are exclusive bounds: Draw stops a row or the whole pass once it reaches them.
	 */
	private int			m_iPixMaxX;				// Screen pixel where drawing stops horizontally
	private int			m_iPixMaxY;				// Screen pixel where drawing stops vertically
	private int			m_iScrollMaxX;			// Maximum playable pixel in x direction
	private int			m_iScrollMaxY;			// Maximum playable pixel in y direction
	/**
	 * This is the view's top-left corner in map pixels. MoveAbsolute keeps it within
	 * 0..m_iScrollMaxX, or below the map's pixel size on a wrapped axis.
	 */
	private int			m_iLastX;				// Screen position offset in playfield (pixel)
	private int			m_iLastY;				// Screen position offset in playfield (pixel)
	private boolean 	m_bWrapX;				// Wrap horizontally
	private boolean		m_bWrapY;				// Wrap vertically

	// Tileset data:
	private int			m_iTileSize;			// Size in pixels of each tile
	private int			m_iNumTiles;			// Number of tiles in this tileset
	private Image		m_oTilesImg;			// Tileset
	private Rectangle	m_astTileRects[];		// Source rects for drawing each tile
												// (used for BitBlt)
	// Miscellaneous:
	private Image    	m_oOutput;				// Backbuffer
	private Graphics 	m_oGraph;				// Output Graphics object

	private int			m_iMapType = 1;			// Map type: 1 mission, 2 dogfight, 3 race, 4 coop mission
	private int			m_iMapMaxPlayers;		// Number of human players supported

	//*************************************************************************************************//
	//																								   //
	//	Constructor																				       //
	//																								   //
	//*************************************************************************************************//

	public C_TileMap(C_Replay i_oReplay, Image i_oOutput, Rectangle i_stDrawarea)	{

		m_oOutput			= i_oOutput;
		m_oGraph  			= m_oOutput.getGraphics();
		// The caller's Rectangle is kept as it is; SetMapWrapping changes its width and height in
		// place, and GetScreenRect hands the same object back.
		m_stDrawarea 	 	= i_stDrawarea;
		m_oReplay			= i_oReplay;
		String szFilename 	= "files/"+m_oReplay.GetGameInfo().szMapFile;
		m_grid				= null;
		m_iLastY			= 0;
		m_iLastX			= 0;
		// Order matters: LoadHeader sets the map size and tile size and allocates m_grid, LoadMap
		// fills m_grid, and LoadTileSet divides the image by m_iTileSize. A header that fails to
		// load sets none of these sizes, so the map is not made.
		if (!LoadHeader(szFilename))
			throw new IllegalArgumentException("The map " + szFilename + " could not be loaded");
		LoadMap();
		LoadTileSet();
		// The saved size must be taken before SetMapWrapping, which restores it on every call
		// before shrinking an unwrapped axis.
		m_iDrawareaWidthSave  = m_stDrawarea.width; // Save to apply major wrapping changes
		m_iDrawareaHeightSave = m_stDrawarea.height;// that are able to change the dimensions
		SetMapWrapping(false, false);
		C_Collision.BufferImage(m_oTilesImg);
	}

	protected void finalize() throws Throwable
	{
        // This releases the tileset that the constructor registered with C_Collision. It runs only
        // when the garbage collector finalizes this object, so the timing is not fixed.
        super.finalize();
		C_Collision.UnbufferImage(m_oTilesImg);
    }

	//*************************************************************************************************//
	//																								   //
	//	SetMapWrapping	Set wrapping on one or on both axes. On a wrapped axis the player moves from  //
	//					one side of the map through the other side. On an unwrapped axis the draw	   //
	//					area shrinks to the map size if the map is smaller than the screen.			   //
	//																								   //
	//*************************************************************************************************//

	void SetMapWrapping(boolean i_bHorizontal, boolean i_bVertical) {

		// On an unwrapped axis, a map smaller than the saved area shrinks the draw area to the
		// map, and the scroll limit drops to 0. For example, 10 tiles of 32 pixels in a 640-wide
		// area give width 320 and m_iScrollMaxX 0.
		m_bWrapX	= i_bHorizontal;
		m_bWrapY	= i_bVertical;

		m_stDrawarea.width  = m_iDrawareaWidthSave;		// Reset to saved values
		m_stDrawarea.height = m_iDrawareaHeightSave;

		if (m_bWrapX == false) {
			if (m_iWidth * m_iTileSize < m_iDrawareaWidthSave ) {
				m_stDrawarea.width = m_iWidth * m_iTileSize;
			}
		}
		if (m_bWrapY == false) {
			if (m_iHeight * m_iTileSize < m_iDrawareaHeightSave ) {
				m_stDrawarea.height = m_iHeight * m_iTileSize;
			}
		}

		m_iPixMaxX 	= m_stDrawarea.x+m_stDrawarea.width;
		m_iPixMaxY 	= m_stDrawarea.y+m_stDrawarea.height;

		m_iScrollMaxX = m_iWidth*m_iTileSize-m_stDrawarea.width;
		m_iScrollMaxY = m_iHeight*m_iTileSize-m_stDrawarea.height;

		if (m_iScrollMaxX<0) {
			m_iScrollMaxX = 0;
		}
		if (m_iScrollMaxY<0) {
			m_iScrollMaxY = 0;
		}
	}

	//*************************************************************************************************//
	//																								   //
	//	LoadHeader			Load map header file								   				   		//
	//																								   //
	//*************************************************************************************************//

	private boolean LoadHeader(String i_szMapHeader) {

		int iEnemyCount				= 0;
		int iZoneCounter			= 0;
		int iDoorCounter			= 0;
		int iStartPosCounter		= 0;

		m_stHeader 					= new S_MapHeader();
		m_oExtended					= new C_MapObjects();

		m_oExtended.m_oReplay		= m_oReplay;
		m_iMapType  				= 1;
		// The ship physics values are static and shared, so every header load resets them here.
		// Only *GRAVITY or *RESISTANCE override them.
		C_Player.SHIPGRAVITYBASEX 	= C_Player.DEFAULT_SHIPGRAVITYBASEX;		// Set ships default
		C_Player.SHIPGRAVITYBASEY 	= C_Player.DEFAULT_SHIPGRAVITYBASEY;
		C_Player.SHIPRESISTANCEX 	= C_Player.DEFAULT_SHIPRESISTANCEX;
		C_Player.SHIPRESISTANCEY 	= C_Player.DEFAULT_SHIPRESISTANCEY;

		DataInputStream oLines = null;

        try {

			// The path is tried as given first, then with a leading slash.
			InputStream pStream = C_Loader.GetStream(i_szMapHeader);
            if (pStream == null)
            	pStream = C_Loader.GetStream("/"+i_szMapHeader);

			oLines = new DataInputStream(new BufferedInputStream(pStream));
            C_LineReader stReader = new C_LineReader(oLines);

			while (true)  {

				String strLine = stReader.readLine();
				if (strLine == null)
					break;

				strLine = strLine.trim();
				if (strLine.length() == 0)
					continue;

				// Parse command and related data, tokenize data:
				String[] aszCmd    = strLine.split("\\s+", 2);
				String 	strCommand = aszCmd[0];
				String	strData    = (aszCmd.length > 1) ? aszCmd[1] : "";
				StringTokenizer st = new StringTokenizer(strData);

				if (strCommand.compareTo("*MAPTYPE") == 0)	{
					String szType = st.nextToken();
					if ( szType.compareTo("RACE") == 0 ) {
						m_iMapType = 3;
					}
					if ( szType.compareTo("DOGFIGHT") == 0 ) {
						m_iMapType = 2;
					}
					if ( szType.compareTo("MISSION") == 0 ) {
						m_iMapType = 1;
					}
					if ( szType.compareTo("MISSION_COOP") == 0 ) {
						m_iMapType = 4;
					}
					// The lap count token is required whenever the type is race. An unknown type
					// word keeps the previous type, which starts as 1.
					if (m_iMapType == 3) {
						m_oExtended.m_iNumLapsToRace = Integer.parseInt(st.nextToken());
					}
				} else if (strCommand.compareTo("*MAPSIZE") == 0)	{

					m_stHeader.iWidth	= Integer.parseInt(st.nextToken());
					m_stHeader.iHeight	= Integer.parseInt(st.nextToken());

				} else if (strCommand.compareTo("*MAPFILE") == 0)	{

					// The rest of the line is taken whole, so the file name may contain spaces.
					m_stHeader.szGridfile = strData;

				} else if (strCommand.compareTo("*TILESIZE") == 0) {

					m_stHeader.iTileSize = Integer.parseInt(st.nextToken());

				} else if (strCommand.compareTo("*TILESET") == 0)	{

					m_stHeader.szTileset = strData;

				} else if (strCommand.compareTo("*GRAVITY") == 0)	{

					C_Player.SHIPGRAVITYBASEX = Double.parseDouble(st.nextToken());
					C_Player.SHIPGRAVITYBASEY = Double.parseDouble(st.nextToken());

				} else if (strCommand.compareTo("*RESISTANCE") == 0)	{

					C_Player.SHIPRESISTANCEX = Double.parseDouble(st.nextToken());
					C_Player.SHIPRESISTANCEY = Double.parseDouble(st.nextToken());

				} else if (strCommand.compareTo("*PLAYERSTARTPOS") == 0)	{

					// Format: *PlayerStartPos posX posY
					m_oExtended.m_aiPlayerStartPosX[iStartPosCounter] = Integer.parseInt(st.nextToken());
					m_oExtended.m_aiPlayerStartPosY[iStartPosCounter] = Integer.parseInt(st.nextToken());
					// Start positions fill slots 0, 1, 2 and so on, in the order the lines appear.
					iStartPosCounter++;

				} else if (strCommand.compareTo("*MAXPLAYERS") == 0)	{

					// Format: *MAXPLAYERS 1..n
					m_iMapMaxPlayers =  Integer.parseInt(st.nextToken());

				} else if (strCommand.compareTo("*LANDINGZONE") == 0)	{

					// Format: *LANDINGZONE 	x y width HOMEBASE/... EXTRALIFE/... ANTENNA/... WAREHOUSE/...
					// 		 	                numDemandedCargo demand1 demand2 demand3...
					// (no cargo list for a homebase)

					int x   			= Integer.parseInt(st.nextToken());
					int y   			= Integer.parseInt(st.nextToken());
					int w   			= Integer.parseInt(st.nextToken());
					// All four flag tokens are always consumed. Each is true only for its exact
					// keyword, and any other word in that slot means false.
					boolean bHomeBase   = st.nextToken().compareTo("HOMEBASE")    == 0;
					boolean bExtraLife  = st.nextToken().compareTo("EXTRALIFE")   == 0;
					boolean bAntenna    = st.nextToken().compareTo("ANTENNA")     == 0;
					boolean bHouse		= st.nextToken().compareTo("WAREHOUSE")   == 0;
					int 	aiCargo[]	= null;

					// Only a zone that is not a home base carries a cargo count. A count of 0
					// leaves aiCargo null.
					if (bHomeBase == false) {
						int iNumCargo = Integer.parseInt(st.nextToken());
						if (iNumCargo > 0) {
							aiCargo = new int[iNumCargo];
							for (int j = 0; j < iNumCargo; j++ ) {
								aiCargo[j] = Integer.parseInt(st.nextToken());
							}
						}
					}

					// Zone numbers start at 0 in file order.
					C_LandingZone oZone = new C_LandingZone(this, iZoneCounter, x, y, w, bAntenna, bHouse, aiCargo, bExtraLife);
					m_oExtended.m_oLandingZList.add(oZone);
					iZoneCounter++;

				} else if (strCommand.compareTo("*ENEMY") == 0)	{

					// Format: *Enemy /type/ (subtypes on the following lines, see S_EnemyInfo)

					S_EnemyInfo stParams 	= new S_EnemyInfo();
					stParams.iEnemyType    	= Integer.parseInt(st.nextToken());

					// The six lines after *ENEMY are read in fixed order: angle, fire interval,
					// speed, waypoint count, x coordinates, y coordinates. The first token of each
					// line is skipped without checking its name, so only the order counts. A
					// missing line makes readLine return null, the tokenizer throws, and the load
					// ends.
					StringTokenizer st1 	= new StringTokenizer(stReader.readLine());
					st1.nextToken();									// Read *Angle		Format: *Angle 0..n
					stParams.iAngle 		= Integer.parseInt(st1.nextToken());

					st1 = new StringTokenizer(stReader.readLine());
					st1.nextToken();									//	Read *FireInterval
					stParams.iFireInterval 	= Integer.parseInt(st1.nextToken());

					st1 = new StringTokenizer(stReader.readLine());
					st1.nextToken();							//	Read *Speed
					stParams.iSpeed 		= Integer.parseInt(st1.nextToken());

					st1 = new StringTokenizer(stReader.readLine());
					st1.nextToken();							 // Read *NumWayPoints
					int iNumWP 				= Integer.parseInt(st1.nextToken());
					stParams.astWayPoints 	= new Point[iNumWP];

					st1 = new StringTokenizer(stReader.readLine());
					st1.nextToken();							// Read *XCoords
					for (int j = 0; j < iNumWP; j++ ) {
						stParams.astWayPoints[j] = new Point(Integer.parseInt(st1.nextToken()), 0);
					}

					st1 = new StringTokenizer(stReader.readLine());
					st1.nextToken();							// Read *YCoords
					for (int j = 0; j < iNumWP; j++ ) {
						// The points were created from the x line; this only fills in y, so both
						// lines must list iNumWP values.
						stParams.astWayPoints[j].y = Integer.parseInt(st1.nextToken());
					}

					// Enemy ids start at 8 and go up in file order.
					C_ComputerEnemy oCompEnemy = new C_ComputerEnemy(this, m_oReplay, m_oExtended.m_oBulletList, stParams, C_Object.COMPUTER_ENEMY_BASEID+iEnemyCount);
					m_oExtended.m_oCompEnemyList.add(oCompEnemy);
					iEnemyCount++;

				} else if (strCommand.compareTo("*CHECKPOINTS") == 0)	{
					int iNumCP = Integer.parseInt(st.nextToken());	// Format: *CHECKPOINTS /number_of_checkpoints/

					for (int j = 0; j < iNumCP; j++ ) {
						StringTokenizer st1 = new StringTokenizer(stReader.readLine());
						st1.nextToken();
						// Each checkpoint line has one leading token that is skipped, then four
						// integers for two points. Java evaluates arguments left to right, so they
						// are read as x1 y1 x2 y2. j becomes the checkpoint's index.
						C_CheckPoint oCP = new C_CheckPoint(this, new Point(Integer.parseInt(st1.nextToken()), Integer.parseInt(st1.nextToken())),
															new Point(Integer.parseInt(st1.nextToken()), Integer.parseInt(st1.nextToken())),
															j);
						m_oExtended.m_oCheckPList.add(oCP);
					}

				} else if (strCommand.compareTo("*DOOR") == 0) {

					S_DoorInfo stParams			= new S_DoorInfo();

					int x						= Integer.parseInt(st.nextToken());
					int y						= Integer.parseInt(st.nextToken());
					stParams.iSize				= Integer.parseInt(st.nextToken());

					StringTokenizer st1 		= new StringTokenizer(stReader.readLine());
					st1.nextToken();								// Read *DoorAngle
					int iAngle 					= Integer.parseInt(st1.nextToken());
					// Odd multiples of 90 give a horizontal door: 90 gives 1 and true, 180 gives 2
					// and false, 270 gives 3 and true. The division rounds toward zero first, so
					// 45 counts as 0 and gives false.
					stParams.bHorizontal  		= (iAngle / 90) % 2 != 0;

					st1 = new StringTokenizer(stReader.readLine());
					st1.nextToken();								//	Read *OpenedForTime
					stParams.iOpenedForTime	 	= Integer.parseInt(st1.nextToken());

					st1 = new StringTokenizer(stReader.readLine());
					st1.nextToken();								//	Read *ClosedForTime
					stParams.iClosedForTime 	= Integer.parseInt(st1.nextToken());

					st1 = new StringTokenizer(stReader.readLine());
					st1.nextToken();								//	Read *OpeningSpeed
					stParams.iOpeningSpeed 		= Integer.parseInt(st1.nextToken());
					st1 = new StringTokenizer(stReader.readLine());
					st1.nextToken();								//	Read *ClosingSpeed
					stParams.iClosingSpeed 		= Integer.parseInt(st1.nextToken());

					st1 = new StringTokenizer(stReader.readLine());
					st1.nextToken();								//	Read *NumButtons
					stParams.iNumButtons 		= Integer.parseInt(st1.nextToken());
					stParams.astButtonPos 		= new Point[stParams.iNumButtons];

					st1 = new StringTokenizer(stReader.readLine());
					st1.nextToken();								//	Read *coordX
					for (int i = 0; i < stParams.iNumButtons; i++ ) {
						stParams.astButtonPos[i]	= new Point(Integer.parseInt(st1.nextToken()), 0);
					}

					st1 = new StringTokenizer(stReader.readLine());
					st1.nextToken();								//	Read *coordY
					for (int i = 0; i < stParams.iNumButtons; i++ ) {
						stParams.astButtonPos[i].y = Integer.parseInt(st1.nextToken());
					}

					// Door ids start at 112 and go up in file order.
					C_Door oDoor = new C_Door(this, m_oReplay, x, y, stParams, C_Object.DOOR_BASEID+iDoorCounter);
					m_oExtended.m_oDoorList.add(oDoor);
					iDoorCounter++;
				}
			}



        } catch (Exception e) {

			// Any parse or read error ends here, before the sizes are copied and m_grid is
			// allocated. Width, height and tile size then stay 0 and m_grid stays null.
			return false;
        } finally {
			try { oLines.close(); } catch (Exception e) {}
        }

		m_iWidth 	= m_stHeader.iWidth;
		m_iHeight 	= m_stHeader.iHeight;
		m_iTileSize = m_stHeader.iTileSize;
		// The grid is row-major: index it as m_grid[row][column], that is [y][x] in tiles.
		m_grid      = new byte[m_iHeight][m_iWidth];
		return true;
	}

	//*************************************************************************************************//
	//																								   //
	//	LoadMap					Load map tiles from file											   //
	//																								   //
	//*************************************************************************************************//

	private void LoadMap()
	{
		DataInputStream oFile = null;

        try {
			InputStream pStream = C_Loader.GetStream("files/"+m_stHeader.szGridfile);
            if (pStream == null)
            	pStream = C_Loader.GetStream("/files/"+m_stHeader.szGridfile);

			oFile = new DataInputStream(new BufferedInputStream(pStream));

			for (int i = 0; i < m_iHeight; i++) {
				// The grid file is raw bytes, one per tile, with m_iWidth bytes per row. A short
				// file throws EOFException, which is ignored, so unread rows stay tile 0. Tile
				// numbers are signed bytes, so only 0 to 127 work as indices into m_astTileRects.
				oFile.readFully(m_grid[i]);
			}

        } catch (EOFException e) {
        } catch (Exception e) {
			// A missing or unreadable grid file fails the map.
			throw new IllegalArgumentException("The map grid " + m_stHeader.szGridfile + " could not be loaded");
        } finally {
			try { oFile.close(); } catch (Exception e) {}
        }
	}

	//*************************************************************************************************//
	//																								   //
	//	LoadTileSet				Load image and divide it into source areas for Blt() each tile	  	   //
	//																								   //
	//*************************************************************************************************//

	private void LoadTileSet() {

			// The header may name a .tga tileset. The first ".tga" is replaced so the .png of the
			// same name is loaded.
			m_oTilesImg = C_Loader.LoadImage("files/"+m_stHeader.szTileset.replaceFirst("\\.tga", ".png"));
			if (m_oTilesImg == null)
				m_oTilesImg = C_Loader.LoadImage("/files/"+m_stHeader.szTileset.replaceFirst("\\.tga", ".png"));

		int	  iWidth  = m_oTilesImg.getWidth(null);
		int	  iHeight = m_oTilesImg.getHeight(null);

        // Tiles are numbered left to right, then top to bottom, and pixels past the last whole
        // tile are ignored. For example, a 320x96 image with 32-pixel tiles gives 10x3 = 30 tiles,
        // and tile 13 starts at (96, 32).
        int   iNumX   = iWidth/m_iTileSize;
        int   iNumY   = iHeight/m_iTileSize;
        m_iNumTiles   = iNumX*iNumY;

		// Calculate chunks to be BitBlt()s from the tileset picture:
        m_astTileRects = new Rectangle[m_iNumTiles];

        int   iTileNum= 0;
		for (int j=0;j<iNumY;j++)
		{
			for (int i=0;i<iNumX;i++)
			{
				m_astTileRects[iTileNum] = new Rectangle(i*m_iTileSize,j*m_iTileSize,m_iTileSize,m_iTileSize);
				iTileNum++;
			}
		}
	}

	//*************************************************************************************************//
	//																								   //
	//	Draw					Fill the visible screen with tiles 									   //
	//																								   //
	//*************************************************************************************************//

	public void Draw() {

        int  iTempX;						// Width in pixels of current tile on screen
		int  iTempY;						// Height in pixels of current tile on screen
        Rectangle stRectRef;				// Reference to current rectangle from tileset
		int  x, y, w, h;					// Source rect to Blt() from

		int  iScreenX		= m_stDrawarea.x; 	// Current position on screen in pixels
		int  iScreenY		= m_stDrawarea.y;
		// The view's top-left corner in map pixels is split into a tile and an offset inside it.
		// For example, m_iLastX 70 with 32-pixel tiles gives column 2 and offset 6, so the first
		// column is drawn 26 pixels wide.
		int  iTileX			= m_iLastX/m_iTileSize;	// Current position in map
		int  iBaseTileX		= iTileX;				// Save before entering loopss
		int  iOffsetX		= m_iLastX%m_iTileSize;	// Sub-tile offset, only to be set the first tile
		int  iBaseOffsetX	= iOffsetX;
		int  iTileY			= m_iLastY/m_iTileSize;
		int  iOffsetY		= m_iLastY%m_iTileSize;

		while (true) {
																	// Get current rect for current tile:
	        stRectRef = m_astTileRects[m_grid[iTileY][iTileX]];
										        					// Source rect:
	        x = stRectRef.x+iOffsetX;
	        y = stRectRef.y+iOffsetY;

															// 1. Measure available width & height for current tile:

			iTempX  = m_iPixMaxX-iScreenX;						// Width left
			iTempY  = m_iPixMaxY-iScreenY;						// Height left
				// only draw a sub-rect if the tile doesn't fit anymore
           	w = (m_iTileSize-iOffsetX) < iTempX ? (m_iTileSize-iOffsetX) : iTempX;		// Tile size x
            h = (m_iTileSize-iOffsetY) < iTempY ? (m_iTileSize-iOffsetY) : iTempY;		// Tile size y

															// 2. Draw tile or part of it:

			m_oGraph.drawImage(m_oTilesImg, iScreenX, iScreenY, iScreenX + w, iScreenY + h, x, y, x + w, y + h, null);

			// Next tile to the right of current one
			iTileX++;

			if (m_bWrapX == true) {
				// Without wrapping, the draw area is no wider than the map and the position is at
				// most m_iScrollMaxX, so the column stays inside the grid.
				iTileX = iTileX % m_iWidth;
			}

			iScreenX += w;	// Increase x to next tile
			iOffsetX = 0;	// offsetX must be 0 from now on, because now each tile always fits in horizontally
			if (iScreenX >= m_iPixMaxX) {	// Draw next row:

				// Every row restarts at the same column and sub-tile offset. Only the first row
				// used the vertical offset.
				iOffsetX = iBaseOffsetX;
				iOffsetY = 0;
				iTileX   = iBaseTileX;
				iTileY++;
					if (m_bWrapY == true) {
						iTileY = iTileY % m_iHeight;
					}

				iScreenX =  m_stDrawarea.x;
				// The h of the last tile serves as the row height, since every tile in a row gets
				// the same h.
				iScreenY += h;
				if (iScreenY >= m_iPixMaxY) {						// Stop if last row was drawn
					break;
				}
				// ..done with preparing the next rows from left:
			}
		}
	}

	//*************************************************************************************************//
	//																								   //
	//	CheckMaskCollision		Preciously check collision between mask of object and mask of tiles    //
	//																								   //
	//*************************************************************************************************//

	 public boolean CheckMaskCollision(Rectangle i_stGameArea, C_Object i_oTestObject) {

	 	// This walks the tiles under a rectangle given in map pixels, the same way Draw walks the
	 	// screen, but relative to the rectangle instead of the draw area. It returns at the first
	 	// tile whose mask overlaps the object's mask. Tile 0 is treated as empty and skipped.
	 	int		iTileNum;						// Number of the tile currently being drawn
	 	int	  	iTempX,iTempY;					// Width and height available on screen
	    Rectangle stRectRef;					// Source rectangle
		int	  x, y, w, h;						// Final 4 parameters for BitBlt from tileset, where	 to BitBlt

		boolean bCollision	= false;

		int  iScreenX      	= 0;
		int  iScreenY      	= 0;
		int  iScreenMaxX	= i_stGameArea.width;
		int  iScreenMaxY	= i_stGameArea.height;
		int  iTileX			= i_stGameArea.x/m_iTileSize;	// Current position in map
		int  iBaseTileX		= iTileX;				// Save before entering loop
		int  iOffsetX		= i_stGameArea.x%m_iTileSize;	// Sub-tile offset, only to be set the first tile
		int  iBaseOffsetX	= iOffsetX;
		int  iTileY			= i_stGameArea.y/m_iTileSize;	// Current position in map
		int  iOffsetY		= i_stGameArea.y%m_iTileSize;

		while (true) {

			iTileNum = m_grid[iTileY][iTileX];				// Get current tilenumber

															// 1. Measure available width & height for current tile:
			iTempX = iScreenMaxX-iScreenX;					// Width left
			iTempY = iScreenMaxY-iScreenY;					// Height left
			w = (m_iTileSize-iOffsetX) < iTempX ? (m_iTileSize-iOffsetX) : iTempX;
            h = (m_iTileSize-iOffsetY) < iTempY ? (m_iTileSize-iOffsetY) : iTempY;

															// 2. Test current block against the object's mask
			if (iTileNum != 0) {							// You can leave 0, because it is no block anyway

				stRectRef = m_astTileRects[iTileNum];		// Get block's source rect:
																			// Source rect:
				x = stRectRef.x+iOffsetX;
				y = stRectRef.y+iOffsetY;

                // This passes the map pixel position where the tested part starts, together with
                // the matching part of the tileset image.
                bCollision = i_oTestObject.OCheckCollision(m_oTilesImg, (iTileX*m_iTileSize)+iOffsetX,
                										(iTileY*m_iTileSize)+iOffsetY, new Rectangle(x, y, w, h));
				if (bCollision == true) {
	               	return true;
				}
			}

			iTileX++;

			if (m_bWrapX == true) {
				iTileX = iTileX % m_iWidth;
			}

			iScreenX += w;			// Increase x to next tile
			iOffsetX = 0;
			if (iScreenX >= iScreenMaxX) {	// Draw next row:

				iOffsetX = iBaseOffsetX;
				iOffsetY = 0;
				iTileX   = iBaseTileX;
				iTileY++;
					if (m_bWrapY == true) {
						iTileY = iTileY % m_iHeight;
					}

				iScreenX = 0;
				iScreenY += h;
				if (iScreenY >= iScreenMaxY) {						// Stop if last row was drawn
					break;
				}
				// ..done with preparing the next rows from left:
			}
		}

		return bCollision;
	}

	public boolean CheckCollision(C_Object i_oObject) {
		// Any part outside the map counts as a collision, whatever the wrapping setting; an object
		// flush with the right or bottom edge is still inside. The mask test runs only for objects
		// fully inside, which keeps its grid indices in range.
		boolean bResult = false;

		int iX = (int)i_oObject.m_dPosX;
		int iY = (int)i_oObject.m_dPosY;
		Point  p = i_oObject.GetSize();
		int  iW = p.x;
		int  iH = p.y;

		// First just check for object out of bounds
		if ((iX < 0) || (iY < 0) || ((iX+iW) > (m_iWidth*m_iTileSize)) || ((iY+iH) > (m_iHeight*m_iTileSize))) {
			bResult = true;
		}

		// Do an extensive bitmask collision test only, if there wasn't a collision already:
		if (bResult == false) {
			bResult = CheckMaskCollision(new Rectangle(iX, iY, iW, iH), i_oObject);
		}

		return bResult;
	}

	//*************************************************************************************************//
	//																								   //
	//	Move					Let the screen scroll through the map								   //
	//																								   //
	//*************************************************************************************************//

	public void MoveRelative(int i_iX, int i_iY)
	{
		MoveAbsolute(m_iLastX+(i_iX),(m_iLastY+(i_iY)));
	}

	//*************************************************************************************************//

	public void MoveAbsolute(int i_iX, int i_iY)
	{
		// A wrapped axis wraps at the full map size. An unwrapped axis is clamped to
		// 0..m_iScrollMaxX, so the view never passes the map edge. For example, 100 tiles of 32
		// pixels in a 640-pixel area give a limit of 2560: moving to 3000 stops at 2560, while
		// with wrapping 3000 stays 3000 and 3300 becomes 100.
		int iCmpx = (m_bWrapX == true) ? m_iWidth*m_iTileSize : m_iScrollMaxX;
		int iCmpy = (m_bWrapY == true) ? m_iHeight*m_iTileSize : m_iScrollMaxY;
		Point  p = new Point(i_iX, i_iY);
		WrappAroundTest(p, iCmpx, iCmpy);
		m_iLastX = p.x;
		m_iLastY = p.y;
	}

	//*************************************************************************************************//
	//																								   //
	// Get current position																			   //
	//																								   //
	//*************************************************************************************************//

	public Point GetPos() {
		return new Point(m_iLastX, m_iLastY);
	}

	//*************************************************************************************************//
	//																								   //
	//  Get current screen position in absolute screen coordinates									   //
	//																								   //
	//*************************************************************************************************//

	public Rectangle GetScreenRect() {
		return m_stDrawarea;
	}

	//*************************************************************************************************//
	//																								   //
	// Take the two coordinates of the point, and make them stay between 0 and the related maximum     //
	//																								   //
	//*************************************************************************************************//

	private boolean WrappAroundTest(Point io_p, int i_iWidth, int i_iHeight) {

		// This returns false when an unwrapped coordinate had to be clamped, and clamping goes to
		// the maximum itself. On a wrapped axis a negative value counts back from the maximum; for
		// example, -10 with 3200 gives 3190.
		boolean bResult		= true;

		int		x			= io_p.x;
		int		y			= io_p.y;

		if (x >= i_iWidth) {
			if (m_bWrapX == true) x %= i_iWidth; else { x = i_iWidth; bResult = false; }
		}
		if (y >= i_iHeight) {
			if (m_bWrapY == true) y %= i_iHeight; else { y = i_iHeight; bResult = false; }
		}
		if (x < 0) {
			if (m_bWrapX == true) x = i_iWidth  + (x%i_iWidth);	 else { x = 0; bResult = false; }
		}
		if (y < 0) {
			if (m_bWrapY == true) y = i_iHeight + (y%i_iHeight); else { y = 0; bResult = false; }
		}

		io_p.x = x;
		io_p.y = y;

		return  bResult;
	}


	public C_MapObjects GetExtendedInfo() {
		return m_oExtended;
	}

	public int MapType() {
		return m_iMapType;
	}

	public int MaxPlayers() {
		return m_iMapMaxPlayers;
	}

}
