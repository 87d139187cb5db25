/*
 * Event fired when an instruction's issue latency ends: the pipeline is freed, and the model is
 * asked to schedule further instructions unless another event shares the same timestamp.
 */
package be.ac.garvevex.ir.pipelinemodel;

import java.util.Iterator;
import java.util.List;

public class InstructionIssueEvent extends PipelineEvent {

    public InstructionIssueEvent(float timestamp, ExecutionModel executionModel, Instruction instruction) {
        super(timestamp,executionModel,instruction);
    }

    public Iterator<PipelineEvent> execute(boolean anotherEventWithSameTime) {
        executionModel.freePipeline(this, pipeline());
        // With another event at the same time, it only frees the pipeline and returns no new
        // events.
        if(anotherEventWithSameTime)
            return null;
        List<PipelineEvent> new_events = executionModel.executeNextInstruction(this);
        return new_events==null ? null : new_events.iterator();
    }

    public String toString() {
        return instruction==null ? " " : instruction.instructionID()+"@"+instruction.thread2string()+" λl";
    }
}
