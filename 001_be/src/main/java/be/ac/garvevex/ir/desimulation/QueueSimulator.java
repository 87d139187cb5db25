/*
 * Runs a discrete event simulation on its own thread, taking events from an EventQueue in
 * timestamp order, executing them and putting the events they produce back into the queue.
 * initialize fills the queue and starts the thread, whose run loop either waits, advances time one
 * unit at a time (real time), performs one event per delay (step mode), or in slave mode only
 * handles events up to a time pushed in from outside. Start, stop and the master/slave role are
 * volatile or plain fields set from other threads and read by that loop. A
 * SimulationTimeDispatcher passes time changes, run/stop requests and the end of the queue between
 * simulators and listeners.
 */
package be.ac.garvevex.ir.desimulation;

import be.ac.garvevex.ir.util.Chrono;

import java.awt.Component;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.Iterator;

/*
 * A discrete event simulator with a standard event queue implementation
 */
public class QueueSimulator implements Runnable, Serializable, DESimulator, SimulationTimeListener
{	protected EventQueue mEventQueue = new EventQueue();
	/**
	 * The run loop keeps going only while this field still refers to the running thread, so
	 * setting it to null or to another thread ends the loop.
	 */
	private volatile Thread mSimulationThread;// The simulation thread
	private volatile boolean mAdvanceSimulation;			  // Start or stop simulation

	private boolean mRestartOnNewEvents; // restart when new events arrive in the queue
	
	/**
	 * Milliseconds: real time sleeps a tenth of it per time unit, step mode sleeps all of it per
	 * event, and processEvent sleeps a third of it in step mode.
	 */
	protected int mSimulationDelay = 500;
	protected float mSimulationTime = -1;  // Simulation time 0 is beter represented as -1, otherwise 0 events are handled at the start
	protected int mNbrSimSteps;			   // for statistics
	protected boolean mRealTime = true;
	
	/**
	 * When true, run only handles events up to the time set through advanceSimulationTime, so
	 * another simulator drives the clock.
	 */
	protected boolean mSlaveMode=false;
	
	protected SimulationTimeDispatcher mSimulationTimeDispatcher = new SimulationTimeDispatcher(this);
	
	public void initialize(java.util.Iterator initialEvents) {
		// The count is kept only for printStats; the head of the queue is then marked as the next
		// event to handle.
		nbrInitEvents = mEventQueue.addEvents(initialEvents);
		
		if (!mEventQueue.isEmpty())
			mEventQueue.getFirst().setNextEvent(true);
	
		// Only the first call starts a thread; later calls, as from reset, reuse it.
		if (mSimulationThread == null)
		{	mSimulationThread = new Thread(this);
			mSimulationThread.start();
		}
	} 
	
	public float simulationTime() { return mSimulationTime;}
	public int nbrSimulationSteps() {return mNbrSimSteps;}
	
	public EventQueue eventQueue() { return mEventQueue;}
	
	public void addEvent(DiscreteEvent e) { mEventQueue.addEvent(e); }
	public void addEvents(DiscreteEvent[] events) { mEventQueue.addEvents(events); }
	
	public void startSimulation()
	{	mAdvanceSimulation = true;
	}
	
	public void stopSimulation() { stopSimulation(false);}
	
	public void stopSimulation(boolean restartOnNewEvents)
	{	mRestartOnNewEvents = restartOnNewEvents;
		mAdvanceSimulation = false;
	}
	
	/**
	 * Stops first so the run loop leaves the queue alone while it is emptied and refilled;
	 * simulation stays stopped until started again.
	 */
	public void reset(Iterator initialEvents)
	{	stopSimulation();
		reset();
		initialize(initialEvents);
		repaint();
	}
	
	public SimulationTimeDispatcher simulationTimeDispatcher() { return mSimulationTimeDispatcher;}
	
	/**
	 * Copies every listener of the current dispatcher into the new one before swapping, so views
	 * already registered keep getting time updates.
	 */
	public void setSimulationTimeDispatcher(SimulationTimeDispatcher simulationTimeDispatcher)
	{	Iterator<SimulationTimeListener> it = mSimulationTimeDispatcher.simulationTimeListenerIterator();
		while(it.hasNext())
			simulationTimeDispatcher.addSimulationTimeListener(it.next());
		mSimulationTimeDispatcher = simulationTimeDispatcher;
	}
	
	/**
	 * Ignored unless in slave mode; the run loop then handles all events up to this time.
	 */
	public void advanceSimulationTime(float simulationTime)
	{	if(mSlaveMode)
		{	mSimulationTime = simulationTime;
			repaint();
		}
	}
	public void simulate(boolean run) { mAdvanceSimulation = run;}
	
	/**
	 * Any simulator other than this one as master turns this one into a slave; naming itself makes
	 * it drive its own clock again.
	 */
	public void setMaster(QueueSimulator simulator) 
	{  mSlaveMode = (simulator != this);
	}
	 
	
	public boolean realTimeSimulation()
	{	return mRealTime;
	}
	public void setRealTimeSimulation(boolean realTime)
	{	mRealTime = realTime;
	}
	
	public void setSimulationDelay(int simulationDelay)
	{	mSimulationDelay = simulationDelay;
	}
	
	/**
	 * Interrupts are reported and swallowed, so the caller just continues after a shorter sleep.
	 */
	private void sleep(int milliseconds)
	{	if (milliseconds > 0) {
			try { Thread.sleep(milliseconds);}
			catch(InterruptedException ex) { System.out.println("Simulation thread is interrupted...");}
		}
	}
	
	/**
	 * Executes the event and queues whatever it produces, repainting before and after so the view
	 * shows the event being handled and then the new queue.
	 */
	protected void processEvent(DiscreteEvent e,boolean anotherEventWithSameTime)
	{	Iterator outEvents = e.execute(anotherEventWithSameTime);
		
		mEventQueue.addEvents(outEvents);
		
		repaint();
		// In step mode the pause lets the repaint of the handled event be seen before it is
		// unmarked as next.
		if (!mRealTime) {
			if (mSimulationDelay > 0) sleep(mSimulationDelay/3);
		}	
		e.setNextEvent(false);
		
		// A breakpoint stops every simulator sharing the dispatcher, not only this one.
		if(e.breakPoint())
		{	System.err.println("breakpoint detected... halting simulation");
			mSimulationTimeDispatcher.simulate(false,null);
		}
		repaint();
	}

	/**
	 * Returns the head's timestamp and marks it as next; on an empty queue it tells the dispatcher
	 * there are no more events and returns a time far beyond any loop bound, so the `<=` tests in
	 * realtimeSimulation and run stop looping.
	 */
	protected float nextEventTime() 
	{	if (mEventQueue.isEmpty()) 
		{	mSimulationTimeDispatcher.noMoreEvents(mSimulationTime, this);
			return 2147483648.0f; 
		}
		DiscreteEvent e = (DiscreteEvent) mEventQueue.getFirst();
		e.setNextEvent(true);
		return e.timestamp();
	}
	
	/**
	 * Counts a step even when the queue is empty.
	 */
	protected void oneSimStep()
	{	mNbrSimSteps++;
		
		if (!mEventQueue.isEmpty())
		{	DiscreteEvent e = (DiscreteEvent) mEventQueue.removeFirst();
			// The clock jumps to the event's own time; realtimeSimulation puts its whole-unit time
			// back afterwards.
			mSimulationTime = e.timestamp();

			mEventQueue.resetNewFlag();

			repaint();

			// Peeks after removal: with heads at times 3, 3, 7, handling the first 3 sees another
			// 3 and passes true; handling the second sees 7 and passes false.
			DiscreteEvent next_ev = (DiscreteEvent) mEventQueue.getFirst();
			boolean anotherEventWithSameTime = (next_ev == null)? false: (mSimulationTime==next_ev.timestamp());

			processEvent(e,anotherEventWithSameTime);
			
			mSimulationTimeDispatcher.advanceSimulationTime(mSimulationTime, this);
		}
	}
	
	// advances the simulation time by one unit and handles all events that are due
	protected synchronized void realtimeSimulation()
	{	mSimulationTime++;
		// Example: time 4 becomes 5, events at 4.5 and 5 are handled and one at 5.2 waits;
		// oneSimStep leaves the clock at 5, so it is reset to now before listeners are told.
		float now = mSimulationTime;
		
		while (nextEventTime() <= now) {
			oneSimStep();
		
		};
		mSimulationTime = now;
		mSimulationTimeDispatcher.advanceSimulationTime(mSimulationTime, this);

		sleep(mSimulationDelay/10); 
		return;
	}
	
	/**
	 * Handles one event, then marks the new head as next so the view shows what the following step
	 * will do.
	 */
	protected void stepByStepSimulation()
	{ oneSimStep();	
		nextEventTime();
  	}	
	
	protected void reset()
	{	mEventQueue.reset();
		mSimulationTime = -1;
		mNbrSimSteps = 0;
	}
		
	/**
	 * Polls every 100 ms while stopped or in slave mode; when stopped with restart requested,
	 * events arriving in the queue set it running again.
	 */
	public void run()
	{ Thread thisThread = Thread.currentThread();
	  while (mSimulationThread == thisThread)
	  {	if(mSlaveMode)
		{	while (nextEventTime() <= mSimulationTime) {
				oneSimStep();
			}
			sleep(100);
		}
		else if (mAdvanceSimulation) {
			if(mRealTime)
			{	realtimeSimulation();
			}
			else 
			{	stepByStepSimulation();
				sleep(mSimulationDelay);
			}	
		} else {
			sleep(100);
			if(mRestartOnNewEvents && !mEventQueue.isEmpty())
				startSimulation();
		} 
	  }
	}

	public void stop(){  mSimulationThread = null;}
	
	/**
	 * Runs synchronously in the caller's thread; clearing the thread field makes the run loop of
	 * any started thread exit, and zero delay with real time off removes every sleep, so the queue
	 * is drained as fast as possible.
	 */
	public synchronized float simulateUntilNoMoreEvents(Model m)
	{	initChrono = new Chrono();
		Iterator<ModelEvent> initial_events = m.initialEvents();
		initialize(initial_events);
		initChrono.stop();

		mSimulationThread = null;
		mSimulationDelay= 0;
		mRealTime = false;
		simChrono = new Chrono();
		while (!mEventQueue.isEmpty())
		{	oneSimStep();
		}
		simChrono.stop();
		return mSimulationTime;
	}
	/**
	 * -1 means simulateUntilNoMoreEvents has not run yet.
	 */
	public long initTime() 
	{	return (initChrono != null)?(initChrono.elapsedtime()):-1;
	}	
	
	/**
	 * Elapsed time is multiplied by 1000 and divided by the event count, with Math.max keeping the
	 * divisor at least 1 when no events occurred.
	 */
	public void printStats()
	{	System.out.println("Simulator initialization in "+ (initChrono) + ", " + nbrInitEvents + " events, " + 1000*initChrono.elapsedtime()/Math.max(1, nbrInitEvents) + "us/event.");
		System.out.println("RealTime "+ simChrono +", "+ nbrSimulationSteps()+"events, " + (1000*simChrono.elapsedtime()/Math.max(1, nbrSimulationSteps()))+"us/event.");
	}
	
	public void draw(java.awt.Graphics2D g) {
		mEventQueue.draw(g); 
		}
	public Component mModelView;
	public synchronized void addView(java.awt.Component view){ mModelView = view; }
	/**
	 * Does nothing until a view is attached with addView.
	 */
	public void repaint() { if (mModelView != null) mModelView.repaint(); }
	
	Chrono initChrono, simChrono;
	int nbrInitEvents;
	
	public void noMoreEvents(float simulationTime) {
	}
}
