package AlteVex;

import java.awt.Point;

// ------------------------------C_Vector2DFunc-------------------------------
//
//	Helper functions operating on C_Vector2D
//
// ---------------------------------------------------------------------------
class C_Vector2DFunc 
{

//========================= DATA MEMBERS ===================================
	//DEF: Convenience variable for ValInRange
	static int s_iValInRangeClosest;


//=========================== METHODS =====================================
//=========================================================================
//	name:	VectorSub
//	args:	C_Vector2D,C_Vector2D,C_Vector2D
//	purpose:Stores minuend - subtrahend in difference
//	DEF: Convenience Fxn for C_Vector2D::Subtract
//=========================================================================
	static void VectorSub(C_Vector2D minuend, C_Vector2D subtrahend, C_Vector2D difference)
	{
		// The result may be one of the operands, because each component is read before the same
		// component of difference is written.
		difference.x = minuend.x - subtrahend.x;
		difference.y = minuend.y - subtrahend.y;
	}

//=========================================================================
//	name:	VectorMag
//	args:	C_Vector2D
//	purpose:	returns magnitude of a vector
//	DEF: Convenience Fxn for C_Vector2D::Magnitude()
//===================================================
	static double VectorMag(C_Vector2D vector)
	{
	    return Math.sqrt(vector.x*vector.x + vector.y*vector.y);
	}

//=========================================================================
//	name:	VectorMagSquared
//	args:	C_Vector2D
//	purpose:returns squared value of magnitude of a vector
//	DEF: Convenience Fxn for C_Vector2D::MagnitudeSquared()
//===================================================
	static double VectorMagSquared(C_Vector2D vector)
	{
		return (vector.x*vector.x + vector.y*vector.y);
	}

//=========================================================================
//	name:	VectorDist
//	args:	C_Vector2D,C_Vector2D
//	purpose:returns distance between two vectors
//	DEF: Wrapper for C_Vector2D::Magnitude()
//===================================================
	static double VectorDist(C_Vector2D vector1, C_Vector2D vector2)
	{
		C_Vector2D temp = new C_Vector2D();
		VectorSub(vector2, vector1, temp);
		return VectorMag(temp);
	}

//=========================================================================
//	name:	VectorNorm
//	args:	C_Vector2D
//	purpose:Normalizes a vector in place
//	DEF: Convenience Fxn for C_Vector2D::Normalize()
//===================================================
	static void VectorNorm(C_Vector2D vector)
	{
		// A zero-length vector gives NaN components (0/0). DistPtToLineSeg only normalizes
		// segments whose squared length is at least 1.
		double len = Math.sqrt(vector.x*vector.x + vector.y*vector.y);
	    vector.x /= len;
	    vector.y /= len;
	}

//=========================================================================
//	name:	VectorDot
//	args:	C_Vector2D,C_Vector2D
//	purpose:Returns the dot product of two vectors (Inner Product)
//	DEF: Convenience Fxn for C_Vector2D::DotProduct()
//===================================================
	static double VectorDot(C_Vector2D one, C_Vector2D two)
	{
		return((one.x * two.x) + (one.y * two.y));
	}

//=========================================================================
//	name:	ValInRange
//	args:	double R1, double R2, double Val: (R1 > R2 or R2 >R1)
//	purpose: Returns true or false depending on whether or not Val is in range
//	DEF: When out of range, s_iValInRangeClosest is 1 if Val is beyond R1, 2 if beyond R2
//=========================================================================
	static boolean ValInRange(double i_dRVal1, double i_dRVal2, double i_dVal)
	{
		boolean bResult;
		// Reset on every call, so the value only describes the latest call.
		s_iValInRangeClosest = 0;

		// Bounds are inclusive and may come in either order; equal bounds take the second branch.
		// Example: R1=10, R2=2, Val=12 gives false and 1; Val=0 gives false and 2.
		if(i_dRVal1 > i_dRVal2)
		{
			bResult = (i_dVal <= i_dRVal1 && i_dVal >= i_dRVal2);
			if (!bResult)
			{
				if (i_dVal > i_dRVal1)
					s_iValInRangeClosest = 1;
				else
					s_iValInRangeClosest = 2;
			}
		}
		else
		{
			bResult = (i_dVal <= i_dRVal2 && i_dVal >= i_dRVal1);
			if (!bResult)
			{
				if (i_dVal > i_dRVal2)
					s_iValInRangeClosest = 2;
				else
					s_iValInRangeClosest = 1;
			}
		}

		return bResult;
	}

//=========================================================================
//	name:	DistPtToLineSeg
//	args:	Point p, Point l0, Point l1
//	purpose:Returns distance from a point to a line segment
//	DEF: Returns the shortest distance from a given point to a given segment
//=========================================================================
    public static double DistPtToLineSeg(Point ip, Point il0, Point il1)
	{
		//-----------------------------------
		// VERTEX % VECTOR INFO
		//-----------------------------------
		C_Vector2D p = new C_Vector2D(ip);
		C_Vector2D l0 = new C_Vector2D(il0);
		C_Vector2D l1 = new C_Vector2D(il1);
		C_Vector2D l0_p = new C_Vector2D();
		C_Vector2D l0_l1 = new C_Vector2D();
		C_Vector2D q = new C_Vector2D();

		//-----------------------------------
		// CALCULATIONS
		//-----------------------------------
		int iTestX = 0, iTestY = 0;
		double dist;
		VectorSub( p, l0, l0_p );
		VectorSub( l1, l0, l0_l1 );

		// Segments shorter than one unit are treated as the single point l0.
		if ( VectorMagSquared( l0_l1 ) < 1.0 )
		{
			q.x = l0.x;  q.y = l0.y;
			dist = VectorDist( q, p );
		}
		else
		{
			VectorNorm( l0_l1 );

			// w is the signed length of l0_p along the unit direction, so q below is the foot of
			// the perpendicular, truncated to whole units.
			double w = VectorDot( l0_p, l0_l1 );
			q.x = (int)(l0.x + l0_l1.x*w); q.y = (int)(l0.y + l0_l1.y*w);

			boolean bInRangeX = ValInRange( l0.x, l1.x, q.x );
			// Copy the side result now, because the next ValInRange call resets it.
			iTestX = s_iValInRangeClosest;
			boolean bInRangeY = ValInRange( l0.y, l1.y, q.y );
			iTestY = s_iValInRangeClosest;
			// If q falls outside the segment's bounding box, the nearer end is used, and a
			// coordinate beyond l0 on either axis picks l0. Example: l0=(0,0), l1=(10,0), p=(15,3)
			// gives q=(15,0) with X beyond l1, so the result is the distance to l1, sqrt(34),
			// about 5.83.
			if( bInRangeX && bInRangeY )
				dist = VectorDist(q, p);
			else if (iTestX == 1 || iTestY == 1)
				dist = VectorDist( l0, p );
			else
				dist = VectorDist( l1, p );
		}
		return dist;
	}
} // End of C_Vector2DFunc class
