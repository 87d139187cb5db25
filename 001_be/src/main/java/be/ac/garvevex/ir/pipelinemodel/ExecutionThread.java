/*
 * Simulates one thread (shown as a warp) running its own copy of the instruction graph. The
 * constructor creates an Instruction for each InstructionNode, wires parent and child lists from
 * the graph links, and seeds nextInstructions with the instructions that have no parents. The
 * execution model calls issueInstruction or issueInstruction2021 to take the first ready
 * instruction for a pipeline. Issuing moves the instruction's children into the frontier, and they
 * become issuable once completion events mark their parents completed. draw paints the issued
 * instructions as boxes on pipeline lanes with dependency arrows, and the lane rows and
 * dy_completion_latency are static, so they are shared by every thread.
 */
package be.ac.garvevex.ir.pipelinemodel;

import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;
import be.ac.garvevex.ir.util.Numeric;
import be.ac.garvevex.ir.util.StandardGraphics;
import be.ac.garvevex.ir.util.Strings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A thread must have a unique (id,workgroup_id) pair
 */
public class ExecutionThread {

    final InstructionGraph instructionGraph;
    /**
     * Used to build the global thread index thread_id + workgroup_id * nbrThreads and to pick the
     * last thread when drawing the termination arrow.
     */
    final int nbrThreads;
    int workgroup_id;
    int thread_id;
    List<Instruction> allInstructions = new ArrayList<>();
    /**
     * Frontier of instructions not yet issued; entries may still wait here until all their parents
     * have completed.
     */
    List<Instruction> nextInstructions = new LinkedList<>();
    /**
     * Stays -1 until a completion event finds the frontier empty and records the time.
     */
    float terminationTime = -1f;

    public ExecutionThread(InstructionGraph instructionGraph, int workgroup_id, int thread_id, int nbrThreads) {
        this.instructionGraph = instructionGraph;
        this.workgroup_id = workgroup_id;
        this.thread_id = thread_id;
        this.nbrThreads = nbrThreads;
        // Sized to the node count, but only InstructionNode nodes are added, so it may hold fewer.
        allInstructions = new ArrayList<>(instructionGraph.nbrNodes());
        Map<Node,Instruction> nodeMap = new HashMap<>();
        Set<Instruction.PIPELINE> pipelinesUsed = new HashSet<>(Instruction.PIPELINE.values().length);
        for(Node n: instructionGraph.nodes())
            if(n instanceof InstructionNode) {
                Instruction instr = new Instruction((InstructionNode) n, workgroup_id, thread_id);
                allInstructions.add(instr);
                nodeMap.put(n,instr);
                pipelinesUsed.add(instr.pipeline());
            }
        // With no GLOBAL instruction, the local-memory lane is moved up to the memory row at 110;
        // the field is static, so this affects every thread drawn afterwards, and nothing in this
        // class sets it back.
        if(!pipelinesUsed.contains(Instruction.PIPELINE.GLOBAL))
            Y_COMM_LOCAL = Y_COMM_PIPELINE;
        for(Link l: instructionGraph.links()) {
            Instruction instr_parent = nodeMap.get(l.from());
            Instruction instr_child = nodeMap.get(l.to());
            // Links whose ends are not both InstructionNodes have no Instruction in nodeMap and
            // are skipped.
            if(instr_child!=null && instr_parent!=null) {
                instr_parent.addChild(instr_child);
                instr_child.addParent(instr_parent);
            }
        }
        // set nextInstructions to instructions without parents
        for(Instruction instr: allInstructions)
            if(instr.parentInstructions().size()==0)
                nextInstructions.add(instr);
    }

    // issue an instruction to the pipeline if possible
    // returns null if no valid instruction was found to issue
    public Instruction issueInstruction(Instruction.PIPELINE pipeline, boolean barrier, float timestamp) {
        // Barrier mode takes only barrier instructions, whatever their pipeline; otherwise only
        // non-barrier instructions on the requested pipeline qualify. The first match in frontier
        // order wins: with frontier [barrier B, COMP c], a call with (COMP, false) issues c and a
        // call with barrier true issues B.
        for(Instruction inst: nextInstructions)
            if(inst.dependenciesFulfilled() && ((inst.barrier() && barrier) || (!barrier && !inst.barrier() && inst.pipeline()==pipeline))) {
                inst.setIssued();
                // print issued instructions
                if(ExecutionModel.PRINT_INSTRUCTIONS)
                    System.out.println(Strings.pl(Numeric.tr(timestamp, 1), 8) + "  "
                            + Strings.pl(Numeric.tr(timestamp + inst.completionLatency(), 1) ,8) + " "
                            + Strings.pl(workgroup_id < 0 ? "-" : "" + workgroup_id, 4)  + "   "
                            + Strings.pl(thread_id + "", 4)  + "  "
                            + Strings.pl(inst.instructionID() + "", 4)  + "    "
                            + Strings.pr(inst.pipeline().toString(), 8)  + "  "
                            + Strings.pl(inst.instructionNode.type + "", 16)  + "  "
                            + Strings.pl(inst.instructionNode.issueLatency() + "", 6)  + "  "
                            + Strings.pl(inst.instructionNode.completionLatency() + "", 6)  + "  "
                    );
                // Removing while iterating is tolerated only because the method returns right
                // after; continuing the loop would throw ConcurrentModificationException.
                nextInstructions.remove(inst);
                // The contains check keeps a child with several parents from being queued twice.
                for (Instruction child : inst.childInstructions())
                    if (!nextInstructions.contains(child))
                        nextInstructions.add(child);
                // Negative workgroup means ungrouped threads and uses thread_id alone; otherwise
                // workgroup 2, thread 3 with 4 threads per group gives index 11.
                instructionGraph.linkThreadToInstruction(workgroup_id < 0 ? thread_id : thread_id + workgroup_id * nbrThreads, inst.instructionID());
                return inst;
            }
        return null;
    }

    // issue an instruction to the pipeline if possible
    // returns null if no valid instruction was found to issue
    public Instruction issueInstruction2021(Instruction.PIPELINE pipeline, float timestamp) {
        // Like issueInstruction but without barrier handling: any ready instruction whose pipeline
        // matches is taken, barrier or not.
        for(Instruction inst: nextInstructions)
            if(inst.dependenciesFulfilled() && inst.pipeline()==pipeline) {
                inst.setIssued();
                // print issued instructions
                if(ExecutionModel.PRINT_INSTRUCTIONS)
                    System.out.println(Strings.pl(Numeric.tr(timestamp, 1), 8) + "  "
                            + Strings.pl(Numeric.tr(timestamp + inst.completionLatency(), 1) ,8) + " "
                            + Strings.pl(workgroup_id < 0 ? "-" : "" + workgroup_id, 4)  + "   "
                            + Strings.pl(thread_id + "", 4)  + "  "
                            + Strings.pl(inst.instructionID() + "", 4)  + "    "
                            + Strings.pr(inst.pipeline().toString(), 8)  + "  "
                            + Strings.pl(inst.instructionNode.type + "", 16)  + "  "
                            + Strings.pl(inst.instructionNode.issueLatency() + "", 6)  + "  "
                            + Strings.pl(inst.instructionNode.completionLatency() + "", 6)  + "  "
                    );
                nextInstructions.remove(inst);
                for (Instruction child : inst.childInstructions())
                    if (!nextInstructions.contains(child))
                        nextInstructions.add(child);
                instructionGraph.linkThreadToInstruction(workgroup_id < 0 ? thread_id : thread_id + workgroup_id * nbrThreads, inst.instructionID());
                return inst;
            }
        return null;
    }

    /**
     * Busy time a pipeline spent on this thread; e.g. two issued COMP instructions with issue
     * latencies 1.0 and 0.5 give 1.5, and barriers never count.
     */
    public float totalIssueTime(Instruction.PIPELINE pipeline) {
        float total_time = 0f;
        for(Instruction instr: allInstructions)
            if(instr.isIssued() && !instr.barrier() && instr.pipeline()==pipeline)
                total_time += instr.issueLatency();
        return total_time;
    }

    static int Y_COMM_GLOBAL = 110, Y_COMM_LOCAL = 170;
    /**
     * Pixel rows of the computation lane and the two memory lanes.
     */
    final static int Y_COMP_PIPELINE = 40, Y_COMM_PIPELINE = 110, Y_COMM2_PIPELINE = 170;
    /**
     * DY_PIPELINE_OUT is how far below an issue box its completion box sits; the widths are box
     * heights in pixels.
     */
    final static int DY_PIPELINE_OUT = 34, PIPELINE_WIDTH = 20, PIPELINE_OUT_WIDTH = 15;
    /**
     * Pixels per cycle at scale 1; ExecutionProfilePanel uses it for its grid.
     */
    public final static int TIME_FACTOR = 30;
    static int[] dy_completion_latency = new int[]{5,5,5,5};
    /**
     * Rotating vertical offset per pipeline, indexed by enum ordinal: successive calls return 5,
     * 10, …, 35 and then wrap to 5, because reaching 40 resets the counter.
     */
    static int next_dy_completion_latency(Instruction.PIPELINE pipeline) {
        int ret = dy_completion_latency[pipeline.ordinal()];
        dy_completion_latency[pipeline.ordinal()] += 5;
        if(dy_completion_latency[pipeline.ordinal()]>=Y_COMP_PIPELINE)
            dy_completion_latency[pipeline.ordinal()] = 5;
        return ret;
    }


    final Color PURPLE = new Color(128,0,128);

    public void draw(Graphics2D g, float scale) {
        // Thread 0 of workgroup 0, or of ungrouped threads, is highlighted with a purple outline
        // and a thicker stroke.
        boolean first_thread = thread_id==0 && workgroup_id < 1;
        for (Instruction instr : allInstructions) {
            // Barrier start is a 3-pixel blue line just left of the issue time, and barrier end a
            // 5-pixel line slightly further left, both from y 25 to the lowest lane.
            if (instr.startOfBarrier) {
                g.setColor(Color.BLUE);
                g.setStroke(new BasicStroke(3));
                g.drawLine((int) (instr.timestamp * TIME_FACTOR) -1, 25, (int) (instr.timestamp * TIME_FACTOR) - 1, Y_COMM2_PIPELINE);
            }
            if (instr.endOfBarrier) {
                g.setColor(Color.BLUE);
                g.setStroke(new BasicStroke(5));
                g.drawLine((int) (instr.timestamp * TIME_FACTOR) - 3, 25, (int) (instr.timestamp * TIME_FACTOR) - 3, Y_COMM2_PIPELINE);
            }
            if(instr.isIssued() && !instr.barrier()) {
                // COMP goes on the top lane, LOCAL on Y_COMM_LOCAL, and MEMORY and GLOBAL on the
                // 110 row.
                int y0 = instr.pipeline()==Instruction.PIPELINE.COMP ? Y_COMP_PIPELINE : (instr.pipeline()==Instruction.PIPELINE.LOCAL ? Y_COMM_LOCAL : Y_COMM_PIPELINE);
                int x0 = (int) (instr.timestamp*TIME_FACTOR);
                // Load/stores on the COMP pipeline take the memory colour so they stand apart from
                // arithmetic.
                Color pipeline_color = (instr.pipeline()==Instruction.PIPELINE.COMP && !instr.isLoadStore())
                        ? InstructionNode.COMP_COLOR : InstructionNode.MEMORY_COLOR;
                Color outline_color = first_thread ? PURPLE : Color.darkGray;
                // draw instruction latency
                g.setStroke(new BasicStroke(first_thread ? 2 : 1));
                g.setColor(pipeline_color);
                // An issue latency of 2 cycles gives a 60-pixel box; horizontal scaling is already
                // applied to g by the panel.
                int width = (int) (instr.issueLatency()*TIME_FACTOR);
                g.fillRect(x0, y0, width, PIPELINE_WIDTH);
                g.setColor(outline_color);
                g.drawRect(x0, y0, width, PIPELINE_WIDTH);
                g.drawString(instr.instructionID()+"@"+(workgroup_id<0 ? ""+thread_id : ""+workgroup_id+"/"+thread_id), x0+2, y0+PIPELINE_WIDTH-5);
                if(!instr.isLoadStore()) {
                    // draw completion latency
                    int dx = (int) ((instr.completionLatency() - instr.issueLatency()) * TIME_FACTOR);
                    g.setColor(pipeline_color);
                    g.fillRect(x0 + dx, y0+DY_PIPELINE_OUT, width, PIPELINE_OUT_WIDTH);
                    g.setColor(outline_color);
                    g.drawRect(x0 + dx, y0+DY_PIPELINE_OUT, width, PIPELINE_OUT_WIDTH);
                    // When the output box starts before the issue box ends, both values become
                    // half the width so the arrow drops vertically from the box middle; e.g. width
                    // 60 and dx 30 both become 30.
                    if(dx<width)
                        width=dx=width/2;
                    StandardGraphics.DrawArrow(g,x0 + width, y0 + PIPELINE_WIDTH, x0+dx, y0+DY_PIPELINE_OUT, 10);
                }
                // Dependency arrows are drawn only for instructions released by a completion event
                // or by an event whose instruction is a load/store.
                if (instr.originEvent()!=null &&
                        (instr.originEvent() instanceof InstructionCompletionEvent || instr.originEvent().instruction.isLoadStore())) {
                    Instruction originInstruction = instr.originEvent().instruction;
                    if(originInstruction!=null) {
                        if(originInstruction.isLoadStore()) {
                            g.setColor( outline_color);
                            g.setStroke(new BasicStroke(first_thread ? 2 : 1));
                        } else {
                            g.setColor(Color.blue);
                            g.setStroke(new BasicStroke(first_thread ? 2 : 2));
                        }
                        // The arrow starts at the origin's completion row, or at its issue row for
                        // a load/store.
                        int y_start_arrow = (originInstruction.pipeline()==Instruction.PIPELINE.COMP ? Y_COMP_PIPELINE : Y_COMM_PIPELINE) +
                                (originInstruction.isLoadStore() ? 0 : DY_PIPELINE_OUT);
                        int y0_d = 0;
                        // When the start lies at or below this box's top, the arrow runs from the
                        // bottom of the origin box up to the bottom edge of this box instead of
                        // its top.
                        if (y_start_arrow >= y0) {
                            y_start_arrow += PIPELINE_OUT_WIDTH;
                            y0_d = PIPELINE_WIDTH;
                        }
                        StandardGraphics.DrawArrow(g, x0 - 1, y_start_arrow, x0 - 1, y0 + y0_d, 13);
                    }
                }
            }
        }
        g.setColor(Color.BLACK);
        // Drawn once per workgroup, by its last thread; dividing the stroke by scale keeps the
        // vertical line about 3 pixels wide after horizontal scaling.
        if (terminationTime > -1.0f && thread_id == nbrThreads - 1) { // draw termination time for last thread only
            g.setColor(Color.BLACK);
            g.setStroke(new BasicStroke(3 / scale));
            StandardGraphics.DrawArrow(g,(int)(terminationTime*TIME_FACTOR),Y_COMP_PIPELINE,(int)(terminationTime*TIME_FACTOR),184,0);
        }
    }

    public String toString() {
        return "WG"+workgroup_id+"T"+thread_id;
    }
}
