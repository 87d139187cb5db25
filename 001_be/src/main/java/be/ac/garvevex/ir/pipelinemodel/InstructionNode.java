/*
 * Models one instruction as a graph node for a pipeline performance model: each node holds the
 * pipeline it runs on (COMP, GLOBAL, LOCAL or generic MEMORY), a text type tag and two latencies.
 * The constructors derive the pipeline and tag from a compute instruction type, a memory type or a
 * "COMP…"/"MEMORY…" string, and colour the node by compute versus memory. setLambdas later
 * replaces the latencies, and every constructor except the explicit-id one draws its id from a
 * shared static counter.
 */
package be.ac.garvevex.ir.pipelinemodel;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Node;
import be.caldelin.Lambdas;
import be.caldelin.uBComp;
import be.caldelin.uBMem;

import java.awt.Color;

public class InstructionNode extends Node {

  private static final long serialVersionUID = 1L;

  /**
   * Static, so ids keep rising across every graph in the process; the constructor taking an
   * explicit id does not advance it.
   */
  protected static int NodeCounter = 0;

  public static final Color COMP_COLOR = new Color(153, 255, 102);
  public static final Color MEMORY_COLOR = new Color(255, 102, 0);


  /**
   * Stays null for nodes built through the latency constructors, in which case toString falls back
   * to "comp " or "mem ".
   */
  public String type;

  Instruction.PIPELINE pipeline;

  /**
   * iType is set only by the compute-type constructor and memType only by the memory-type
   * constructor; both are null otherwise.
   */
  uBComp.INSTRUCTION_TYPE iType;
  uBMem.MEMORY_TYPE memType;


  private float issueLatency = 0.0f; // latency/warp in number of cycles
  private float completionLatency = 0.0f; // latency/warp until instruction completion in GPU

  public InstructionNode(Graph g, Instruction.PIPELINE pipeline, float issueLatency, float completionLatency) {
    // Post-increment means the first node created this way gets id 0.
    this(g, 0, 0, NodeCounter++, pipeline, issueLatency, completionLatency);
  }

  public InstructionNode(Graph g, int X, int Y, int id, Instruction.PIPELINE pipeline, float issueLatency, float completionLatency) {
    super(g, X, Y, id);
    this.pipeline = pipeline;
    this.issueLatency = issueLatency;
    this.completionLatency = completionLatency;
    // Any pipeline other than COMP, including GLOBAL and LOCAL, gets the memory colour.
    setColor(pipeline == Instruction.PIPELINE.COMP ? COMP_COLOR : MEMORY_COLOR);
  }


  public InstructionNode(Graph g, uBComp.INSTRUCTION_TYPE iType) {
    super(g, 0, 0, NodeCounter++);
    this.pipeline = Instruction.PIPELINE.COMP;
    this.iType = iType;

    // The four special kinds get no trailing "/1", so GLOBALID yields "COMP/SPECIAL/GLOBALID"
    // while any other type X yields "COMP/X/1", each using the enum's toString.
    if (iType == uBComp.INSTRUCTION_TYPE.KERNEL || iType == uBComp.INSTRUCTION_TYPE.GLOBALID ||
        iType == uBComp.INSTRUCTION_TYPE.LOCALID || iType == uBComp.INSTRUCTION_TYPE.GLOBALLOCAL_ID) {
      this.type = "COMP/SPECIAL/" + iType.toString();

    } else
      this.type = "COMP/" + iType.toString() + "/1";

    setColor(COMP_COLOR);
  }

  public InstructionNode(Graph g, uBMem.MEMORY_TYPE memType) {
    super(g, 0, 0, NodeCounter++);

    // The counter was already advanced by the super call, so a rejected memory type still consumes
    // an id.
    if (memType != uBMem.MEMORY_TYPE.Global && memType != uBMem.MEMORY_TYPE.Local)
      throw new IllegalArgumentException("Memory type not supported in simulation: " + memType);

    this.pipeline = Instruction.PIPELINE.MEMORY;
    this.pipeline = memType == uBMem.MEMORY_TYPE.Global ? Instruction.PIPELINE.GLOBAL : memType == uBMem.MEMORY_TYPE.Local ? Instruction.PIPELINE.LOCAL : Instruction.PIPELINE.MEMORY;
    this.memType = memType;

    // For Global this gives "MEMORY/Global/Float/MainMemory", since Float.class.getSimpleName() is
    // "Float".
    this.type = "MEMORY/" + memType.toString() + "/" + Float.class.getSimpleName() + "/MainMemory";
    setColor(MEMORY_COLOR);
  }

  public InstructionNode(Graph g, String iType) {
    super(g, 0, 0, NodeCounter++);
    if (iType.startsWith("COMP")) {
      this.pipeline = Instruction.PIPELINE.COMP;
      this.type = iType;
      setColor(COMP_COLOR);

    } else if (iType.startsWith("MEMORY")) {
      // Strips the prefix by its length, so "MEMORY/Global/Float/MainMemory" becomes
      // "Global/Float/MainMemory" and selects GLOBAL; a bare "MEMORY" of length 6 makes
      // substring(7) throw StringIndexOutOfBoundsException.
      String mem_type_str = iType.substring("MEMORY/".length());

      if (mem_type_str.startsWith("Global"))
        this.pipeline = Instruction.PIPELINE.GLOBAL;
      else if (mem_type_str.startsWith("Local"))
        this.pipeline = Instruction.PIPELINE.LOCAL;
      else
        this.pipeline = Instruction.PIPELINE.MEMORY;

      this.type = iType;
      setColor(MEMORY_COLOR);

    } else
      throw new IllegalArgumentException("Unknown type: " + iType + " - expecting COMP or MEMORY");
  }



  public boolean fulfilled() {
    return true;
    // Result type is fulfilled: Simulation is independent of the result (except for jumps, but we treat all jumps as mispredicted)
  }

  public float issueLatency() {
    return issueLatency;
  }

  public float completionLatency() {
    return completionLatency;
  }

  public Instruction.PIPELINE pipeline() {
    return pipeline;
  }

  /**
   * Does this instruction lead to a memory access?
   */
  public boolean isMemory() {
    // GLOBAL and LOCAL count as memory alongside MEMORY; COMP or a null pipeline gives false.
    if (pipeline == Instruction.PIPELINE.MEMORY || pipeline == Instruction.PIPELINE.GLOBAL || pipeline == Instruction.PIPELINE.LOCAL)
      return true;

    return false;
  }

  public void setLambdas(Lambdas lambdas) {
    // Both lambdas are narrowed to float: the small one becomes the issue latency, the big one the
    // completion latency.
    issueLatency = (float) lambdas.smallLambda;
    completionLatency = (float) lambdas.bigLambda;
  }

  public void setLambdas(float smallLambda, float bigLambda) {
    issueLatency = smallLambda;
    completionLatency = bigLambda;
  }

  @Override
  public String toString() {
    // Latencies are appended only when at least one is positive; for example, a COMP node with no
    // tag, l=2 and L=0 prints "comp  l=2.0 L=0.0" with a double space.
    return (type != null && type.length() > 0 ? type : (pipeline == Instruction.PIPELINE.COMP ? "comp " : "mem ")) + ((issueLatency > 0 || completionLatency > 0) ? (" l=" + issueLatency + " L=" + completionLatency) : "");
  }
}
