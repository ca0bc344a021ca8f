package AlteVex;

/**
 * This counts milliseconds from System.currentTimeMillis, so it follows the wall clock and jumps
 * if the system time changes.
 */
public class C_Timer {

	// The timer will return the accumulated time since it is created or GetInterval()
	// has been called the last time

	private long		m_qLastTime;
	private double		m_dPeekTime;

	//***********************************************************************************************//
	//																								 //
	//	Constructor		Gets the accurate time for the first time									 //
	//																								 //
	//***********************************************************************************************//

	public C_Timer() {
		Reset();
	}

	//***********************************************************************************************//
	//																								 //
	//	GetInterval		Returns time passed (between last call to GetInterval() or Timer creation).	 //
	//					Add any previously peeked time to the interval.								 //
	//																								 //
	//***********************************************************************************************//

	public double GetInterval() {

		long qCurTime  = System.currentTimeMillis();
		long qDiffTime = qCurTime-m_qLastTime;
		m_qLastTime    = qCurTime;

		double dTime = qDiffTime;
		dTime += m_dPeekTime;
		m_dPeekTime = 0;
		return dTime;

	}

	//***********************************************************************************************//
	//																								 //
	//	PeekInterval	Gets the interval but saves it.												 //
	//					The next interval will have this time added.									 //
	//					Calling PeekInterval() multiple times will accumulate to one interval, which	 //
	//					is retrieved when calling GetInterval().										 //
	//																								 //
	//***********************************************************************************************//

	public double PeekInterval() {
		// GetInterval also moves the timestamp, so the peeked time is stored and added to the next
		// call. For example, a peek after 10 ms returns 10, another peek 5 ms later returns 15,
		// and GetInterval 3 ms after that returns 18.
		m_dPeekTime = GetInterval();
		return m_dPeekTime;
	}

	//***********************************************************************************************//
	//																								 //
	//	Reset			(Re)sets the timestamp.														 //
	//																								 //
	//***********************************************************************************************//

	public void Reset() {
		m_qLastTime = System.currentTimeMillis();
		m_dPeekTime = 0;
	}

}
