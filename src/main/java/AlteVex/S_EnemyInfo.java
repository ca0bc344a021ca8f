/*
 * Holds an enemy's type, angle, fire interval, speed and waypoints as plain fields.
 */
package AlteVex;

import java.awt.Point;

class S_EnemyInfo
{
	int iEnemyType;
	int iAngle;
	int iFireInterval;
	int iSpeed;
	Point astWayPoints[];
}
