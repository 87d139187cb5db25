/*
 * Event fired when an instruction leaves its pipeline. It notifies the model, reports
 * synchronizing barriers unless the pre-2021 mode is on, and marks the instruction completed so
 * that its children pass dependenciesFulfilled. It then records the thread's termination time once
 * its frontier is empty and asks the model for follow-up events. Either the instruction or the
 * thread may be null, and each step checks for this.
 */
package be.ac.garvevex.ir.pipelinemodel;

import java.util.Iterator;
import java.util.List;

public class InstructionCompletionEvent extends PipelineEvent {

    ExecutionThread thread=null;

    public InstructionCompletionEvent(float timestamp, ExecutionModel executionModel, ExecutionThread thread, Instruction instruction) {
        super(timestamp,executionModel,instruction);
        this.thread = thread;
    }

    public static boolean PRINT_INSTRUCTIONS = false;

    public Iterator<PipelineEvent> execute(boolean anotherEventWithSameTime) {
        // The model is told and barrier arrival reported before the instruction is marked
        // completed.
        if(instruction!=null) executionModel.oneOutOfPipeline(this, pipeline());
        if(instruction!=null && instruction.synchronization() && !ExecutionModel.PRE_2021_VERSION) executionModel.threadAtBarrier(instruction);
        if(instruction!=null) {
            instruction.setCompleted();
            if (PRINT_INSTRUCTIONS) {
                System.out.println("[" + timestamp + "] Thread " + thread.thread_id + " of workgroup " + thread.workgroup_id +
                        " completes instruction " + instruction + " (" + instruction.instructionNode + ")");
            }
        }
        // The check on terminationTime below zero records the time only once: at the first
        // completion seen after the frontier has emptied.
        if(thread!=null && thread.terminationTime<0f && thread.nextInstructions.size()==0) {
            // if this is the last instruction processed by this thread, set the termination time of this thread
            thread.terminationTime = timestamp;
        }
        List<PipelineEvent> new_events = executionModel.executeNextInstruction(this);
        // A null list from the model becomes a null iterator.
        return new_events==null ? null : new_events.iterator();
    }

    public String toString() {
        return instruction==null ? " " : instruction.instructionID()+"@"+instruction.thread2string()+" ΛL";
    }
}
