/*
 * One thread's copy of an InstructionNode, holding its latencies, dependency lists, lifecycle
 * flags, issue timestamp and the event that released it. dependenciesFulfilled is true only when
 * every parent is marked completed, and that is the check the thread's issue methods use before
 * handing an instruction to a pipeline. startOfBarrier and endOfBarrier are read by
 * ExecutionThread.draw to mark barriers.
 */
package be.ac.garvevex.ir.pipelinemodel;

import be.caldelin.uBComp;

import java.util.ArrayList;
import java.util.List;

public class Instruction {

    /**
     * Ordinals also index ExecutionThread.dy_completion_latency, whose array has one slot for each
     * of these four values.
     */
    public enum PIPELINE { COMP, MEMORY, GLOBAL, LOCAL }; // pipeline types

    private float issueLatency=0f;
    private float completionLatency=0f;
    int workgroup_id, thread_id;
    List<Instruction> parentInstructions = new ArrayList<>();
    List<Instruction> childInstructions = new ArrayList<>();
    boolean isIssued=false, isCompleted=false, startOfBarrier=false, endOfBarrier=false;
    float timestamp = -1f; // time at which the instruction was issued to the pipeline
    PipelineEvent originEvent = null;
    int dy_compl_latency = -1;
    float idleTime = -1f; // idle time after instruction
    InstructionNode instructionNode;

    public Instruction(InstructionNode instructionNode, int workgroup_id, int threadID) {
        this.instructionNode = instructionNode;
        // Latencies are copied once at construction, so later edits to the node do not reach
        // existing instructions.
        this.issueLatency = instructionNode.issueLatency();
        this.completionLatency = instructionNode.completionLatency();
        this.workgroup_id = workgroup_id;
        this.thread_id = threadID;
    }

    public PIPELINE pipeline() {
        return instructionNode.pipeline();
    }

    /**
     * Only an LDST instruction on the COMP pipeline counts; the same type on another pipeline
     * returns false.
     */
    public boolean isLoadStore() {
        if(instructionNode.pipeline()==PIPELINE.COMP && instructionNode.iType== uBComp.INSTRUCTION_TYPE.LDST)
            return true;
        return false;
    }

    public boolean barrier() {
        return instructionNode instanceof BarrierNode;
    }

    /**
     * True only for barrier nodes that report synchronization; ordinary instructions and
     * non-synchronizing barriers return false.
     */
    public boolean synchronization() {
        if (instructionNode instanceof BarrierNode && ((BarrierNode) instructionNode).synchronization())
            return true;
        return false;
    }

    public float issueLatency() {
        return issueLatency;
    }

    public float completionLatency() {
        return completionLatency;
    }

    public int instructionID() {
        return instructionNode.id();
    }

    public int workgroupID() {
        return workgroup_id;
    }

    public void setOriginEvent(PipelineEvent e) { originEvent = e; }

    public PipelineEvent originEvent() {
        return originEvent;
    }

    public void addParent(Instruction parent) {
        parentInstructions.add(parent);
    }

    public void addChild(Instruction child) {
        childInstructions.add(child);
    }

    public List<Instruction> parentInstructions() {
        return parentInstructions;
    }

    public List<Instruction> childInstructions() {
        return childInstructions;
    }

    public void setIssued() {
        isIssued=true;
    }

    public boolean isIssued() {
        return isIssued;
    }

    /**
     * A null or empty parent list counts as satisfied, so root instructions are ready at once;
     * parents must be completed, not merely issued.
     */
    public boolean dependenciesFulfilled() {
        if(parentInstructions==null)
            return true;
        for(Instruction dependentInstr: parentInstructions)
            if(!dependentInstr.isCompleted())
                return false;
        return true;
    }

    public void setCompleted() {
        isCompleted = true;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    /**
     * Ungrouped thread 3 gives "3", workgroup 2 thread 3 gives "2/3".
     */
    public String thread2string() {
        return workgroup_id < 0 ? Integer.toString(thread_id) : Integer.toString(workgroup_id) + "/" + Integer.toString(thread_id);
    }

    public String toString() {
        return instructionID()+"@"+thread2string();
    }
}
