/*
 * Takes workgroup and thread counts with an instruction graph, and visits each graph node, testing
 * whether it is an InstructionNode.
 */
package be.ac.garvevex.ir.pipelinemodel;

import be.ac.garvevex.ir.graph.Node;

public class ModelAnalyzer {

  public static void main(String[] args) {
  }

  public ModelAnalyzer(int nbrConcurrentWorkGroups, int totalNbrWorkgroups, int nbrThreads, InstructionGraph instructionGraph) {
  }

  public void analyzeGraph(InstructionGraph instructionGraph) {
    for (Node n : instructionGraph.nodes()) {
      boolean isInstruction = (n instanceof InstructionNode);
    }
  }

}
