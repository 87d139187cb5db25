package be.ac.garvevex.ir;

/**
 * Holds several flags that can be used to switch debug output on or off.
 * Following the convention of {@code boolean} variables, the final boolean
 * flags in this class all have names starting with {@code DEBUG}.
 *
 */
public final class Debug {

    // =========================================================================

    /**
     * Global debug flag
     */
    public final static boolean DEBUG = true;
    /**
     * Global debug flag for composite simulation engines
     */
    public final static boolean DEBUG_COMPOSITE = DEBUG && false;
    /**
     * Global debug flag for queue
     */
    public final static boolean DEBUG_QUEUE = DEBUG && false;
    /**
     * Global debug flag for ProcBool
     */
    public final static boolean DEBUG_BOOL_PROC = DEBUG && false;
    /*
     * Global debug flag for ProcByte
     */
    public final static boolean DEBUG_BYTE_PROC = DEBUG && false;
    /**
     * Global debug flag for Process.notifyNoMoreEvents
     */
    public final static boolean DEBUG_NOTIFY_NO_MORE_EVENTS = DEBUG && false;
    /**
     * Global debug flag for messages of clock ticks (for simulations at tick level)
     */
    public final static boolean DEBUG_NOTIFY_CLOCK_TICKS =  DEBUG && false;

    // =========================================================================
}
