/*
 * Holds a mutable pair of double coordinates, built empty, from a Point or from two doubles.
 */
package AlteVex;

import java.awt.Point;

class C_Vector2D {
	
	public C_Vector2D() {}
	
	/**
	 * Copies the Point's integer coordinates into the double fields.
	 */
	public C_Vector2D(Point p) {
		x = p.x;
		y = p.y;
	}
	
	public C_Vector2D(double i_dX, double i_dY) {
		x = i_dX;
		y = i_dY;
	}
	
	public double 	x,y; 
}
