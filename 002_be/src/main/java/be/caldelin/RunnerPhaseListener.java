/*
 * Reports benchmark progress on standard output. The mode passed at construction sets how much is
 * printed: TEST prints every phase start and end, while any other mode prints only the start of
 * LAUNCH.
 */
package be.caldelin;

/**
 * phaseListener, that prints the phases and subresults to the console
 */
class RunnerPhaseListener implements PhaseListener
{
    public uBRunner.MODE mode = uBRunner.MODE.TEST;

    RunnerPhaseListener(uBRunner.MODE mode)
    {
        this.mode = mode;
    }

    @Override
    public void startOfPhase(KernelLauncher.PHASE phase)
    {
        if(mode == uBRunner.MODE.TEST || phase == KernelLauncher.PHASE.LAUNCH)
            System.out.println("PHASE start of " + phase);

    }

    @Override
    public void endOfPhase(KernelLauncher.PHASE phase)
    {
        if(mode == uBRunner.MODE.TEST)
            System.out.println("PHASE end of " + phase);
    }

    @Override
    public void subresult(uB microbenchmark, String string)
    {
        try
        {
            // The string argument is not used; the printed text comes from the benchmark's result
            // list, and a failure there is logged with only its first stack frame.
            System.out.println("SUBRESULT: "+microbenchmark.resultList2String());
        }
        catch (Exception e)
        {
            BenchmarkRunnerProcess.log_writer.print("Error when writing subresult: " + e + ": "+ e.getStackTrace()[0]);
            System.out.println("ERROR in BenchmarkRunnerProcess when writing subresult: " + e + ": "+ e.getStackTrace()[0]);
        }
    }
}
