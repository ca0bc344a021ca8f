/*
 * Holds a door's size, orientation, timings, speeds, button positions and waypoints as plain
 * fields.
 */
package AlteVex;

import java.awt.Point;

class S_DoorInfo
{
	int iSize;
	boolean bHorizontal;
	int iOpenedForTime;
	int iClosedForTime;
	int iOpeningSpeed;
	int iClosingSpeed;
	int iNumButtons;
	Point astButtonPos[];
	Point[] astWayPoints;
}
