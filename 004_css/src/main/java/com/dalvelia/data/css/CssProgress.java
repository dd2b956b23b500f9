package com.dalvelia.data.css;

import com.dalvelia.data.util.ProgressUtils;
import com.dalvelia.event.EventManager;

/**
 * Thread for sending progress updates to the front-end.
 * 
 */
public class CssProgress extends Thread {
	protected static final int UpdateIntervall = 1000;
		// Send updates every X milliseconds

	protected int timeout;
	protected EventManager man;

	protected boolean running = true;
	protected int progrCurr, progrTotal;
	protected double progrFrac = 0;
	
	/**
	 * Constructor.
	 */
	public CssProgress(int timeout) {
		// The thread starts itself in the constructor, so it is already running when the object is
		// returned.
		super("CssProgress_" + System.currentTimeMillis()); //NON-NLS
		this.timeout = timeout;
		this.man = EventManager.getInstance();
		this.start();
	}
	
	
	/**
	 * Send updates periodically
	 */
	@Override
	public void run() {
    	try {
		    while (running) {
				// Each tick adds interval/timeout of one instance: 1000/60000 ≈ 0.017. The
				// estimate reaches the next whole instance after 60 s unless startLoadInstance
				// resets it.
				progrFrac+=UpdateIntervall/(1d*timeout);
				ProgressUtils.progressLW(man, progrCurr + progrFrac, progrTotal, true);
		        // Waiting on the monitor lets finish() notify and end the pause early instead of
		        // after a full interval.
		        synchronized (this) {
		        	wait(UpdateIntervall);
		        }
			}
    	}
    	catch (Throwable x) {}
	}
	
	
	/**
	 * Called when a new instance starts loading
	 */
	public void startLoadInstance(int progrCurr, int progrTotal) {
		this.progrCurr = progrCurr;
		this.progrTotal = progrTotal;
		this.progrFrac = 0;
	}

	
	/**
	 * Called when the instance is finished loading
	 */
	public void endLoadInstance(int progrCurr, int progrTotal) {
	}

	
	/**
	 * Terminate this thread.
	 */
	public void finish() {
		running=false;
    	synchronized (this) { 
    		this.notify();
    	}
	}
}
