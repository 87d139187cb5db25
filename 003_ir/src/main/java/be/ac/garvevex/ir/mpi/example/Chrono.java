package be.ac.garvevex.ir.mpi.example;

/*
* overview  : this class is a utility class that keeps track of
  *                 elapsed time.
  *
  */

public class Chrono {
    private long startTime;
    private long stopTime;
    private boolean stopped;
    
    /*
    * effects   : constructor. starts a timer
    *
    */
    public Chrono(){
        // startTime is 0 here, so the first restart returns a meaningless value, which is
        // discarded.
        startTime = 0;
        stopTime = 0;
        stopped = true;
        restart();
    }

    /*
    * effects   : stops chrono and return elapsed time
    */
    public long stop()
    {
        stopped = true;
        stopTime = System.currentTimeMillis();
        return stopTime - startTime;
    }
    
    /*
    * returns   : time elapsed since last start of chrono
    */
    public long getTime() 
    {
        if (!stopped)
            return System.currentTimeMillis() - startTime;
        else
            return stopTime - startTime;
    }
    
    /*
    * modifies  : this
    *
    * effects   : starts the chrono again and returns the time elapsed before the restart.
    */
    public long restart()
    {
        // stopped is cleared first so that getTime measures against the current time, not the
        // frozen stop time.
        stopped = false;
        long totalTime = getTime();
        startTime = System.currentTimeMillis();
        return totalTime;
    }
    
}
