/*
 * Builds fixed InstructionGraph models of kernels, each under its own name, and main prints one of
 * them as text. Each builder appends computation nodes with addComp and memory nodes with addComm,
 * and wires dependencies by passing handles that earlier calls returned, either as trailing
 * arguments or as an int array. Local variables are reused as scratch handles, so what a variable
 * holds at a call is the node last assigned to it, not what its name or trailing comment suggests.
 * Call order matters: a node can only depend on handles already returned, and barrier() splits a
 * graph into phases.
 */
package be.ac.garvevex.ir.pipelinemodel.sim;

import be.ac.garvevex.ir.pipelinemodel.InstructionGraph;
import be.caldelin.uBComp.INSTRUCTION_TYPE;
import be.caldelin.uBMem.MEMORY_TYPE;

public class GraphsOfKernels {

	/**
	 * Prints the text form of the global matrix multiplication graph with 3 iterations.
	 * @param args unused
	 */
	public static void main(String[] args) {
		InstructionGraph g = GraphsOfKernels.matrixMultiplication_global(3);
		System.out.println(g.toText());
	}

	public static InstructionGraph kernelSeparable2() {
		InstructionGraph g = new InstructionGraph("separable kernel");
		int nop, in1, in2, in3, in4, in5, in6, in7, in8, in9;
		// nop has no predecessors and is the root that most first-phase nodes hang from.
		nop = g.addComp (INSTRUCTION_TYPE.INT);
		in1 = g.addComp(INSTRUCTION_TYPE.CMP, nop); 
		in2 = g.addComp(INSTRUCTION_TYPE.CMP, nop);
		in3 = g.addComp(INSTRUCTION_TYPE.AND, in2);
		in4 = g.addComp(INSTRUCTION_TYPE.CMP, nop, in3);
		in5 = g.addComp(INSTRUCTION_TYPE.AND, in2, in4);
		in6 = g.addComp(INSTRUCTION_TYPE.CMP, nop);
		in7 = g.addComp(INSTRUCTION_TYPE.CMP, nop);
		in8 = g.addComp(INSTRUCTION_TYPE.AND, in6, in7);
		in9 = g.addComp(INSTRUCTION_TYPE.CMP, nop);
		in1 = g.addComp(INSTRUCTION_TYPE.AND, in8, in9);
		in9 = g.addComp(INSTRUCTION_TYPE.CMP, nop);
		// The AND nodes fold in8, the first in9 and a second CMP into one in1, which feeds the
		// global access below.
		in1 = g.addComp(INSTRUCTION_TYPE.AND, in1, in9);
		in2 = g.addComp(INSTRUCTION_TYPE.INT, nop);
		in3 = g.addComp(INSTRUCTION_TYPE.INT, in2);
		in4 = g.addComp(INSTRUCTION_TYPE.INT, in3);
		in2 = g.addComp(INSTRUCTION_TYPE.INT, in4);
		// This global access waits both on the four-step INT chain ending in in2 and on the AND
		// reduction in in1.
		in6 = g.addComm(MEMORY_TYPE.Global, in2, in1);
		in7 = g.addComp(INSTRUCTION_TYPE.CMP, in5);
		in8 = g.addComm(MEMORY_TYPE.Global, in7, in2);
		in9 = g.addComp(INSTRUCTION_TYPE.SP, in6, in8);
		// This global access has the same predecessors as the one at in8, and the next SP node
		// consumes it.
		in1 = g.addComm(MEMORY_TYPE.Global, in7, in2);
		in2 = g.addComp(INSTRUCTION_TYPE.SP, in9, in1);
		// The local access after the last SP node is the final node before the barrier.
		in3 = g.addComm(MEMORY_TYPE.Local, in2);
		g.barrier();
		// The local accesses after the barrier are added with no predecessors and start the second
		// phase.
		in4 = g.addComm(MEMORY_TYPE.Local);
		in5 = g.addComm(MEMORY_TYPE.Local);
		in6 = g.addComp(INSTRUCTION_TYPE.SP, in4, in5);
		in7 = g.addComm(MEMORY_TYPE.Local);
		in8 = g.addComp(INSTRUCTION_TYPE.SP, in6, in7);
		in9 = g.addComp(INSTRUCTION_TYPE.SP, in8);
		// The closing global access depends only on the SP chain of the second phase.
		in1 = g.addComm(MEMORY_TYPE.Global, in9);

		return g;
	}

	public static InstructionGraph globalTranspose() {
		InstructionGraph graph = new InstructionGraph("global transpose");
		int in_nop, in_1, in_2, in_3, in_4, in_5, in_6, in_7, in_8, in_6_, in_9, in_9_;

		in_nop = graph.addComp(INSTRUCTION_TYPE.MOV);
		in_1 = graph.addComp(INSTRUCTION_TYPE.MOV, in_nop); // index
		in_2 = graph.addComp(INSTRUCTION_TYPE.MOV, in_nop); // index_x
		in_3 = graph.addComp(INSTRUCTION_TYPE.MADD, in_nop, in_1, in_2); // index_in
		in_4 = graph.addComp(INSTRUCTION_TYPE.MOV, in_nop); // in_index
		in_5 = graph.addComp(INSTRUCTION_TYPE.INT, in_3, in_4); // more than 1
		//              false ->   out_index        = index_y + index_x * width
		in_6 = graph.addComp(INSTRUCTION_TYPE.MOV, in_nop); // index_x
		in_7 = graph.addComp(INSTRUCTION_TYPE.MOV, in_nop); // index_y
		in_9_ = graph.addComp(INSTRUCTION_TYPE.MOV, in_nop);
		in_8 = graph.addComp(INSTRUCTION_TYPE.MADD, in_6, in_7, in_9_); // index_in
		in_6_ = graph.addComp(INSTRUCTION_TYPE.MOV, in_nop); // index_x
		in_9 = graph.addComp(INSTRUCTION_TYPE.INT, in_8, in_6_); // more than 3

		// These two MADD nodes take the same predecessors, in_9 and in_5, given in opposite
		// orders.
		in_6 = graph.addComp(INSTRUCTION_TYPE.MADD, new int[]{in_9, in_5});
		in_1 = graph.addComp(INSTRUCTION_TYPE.INT, in_6); // more than 3
		in_2 = graph.addComm(MEMORY_TYPE.Global, in_1);   // else (under "pleute")
		in_3 = graph.addComp(INSTRUCTION_TYPE.MADD, new int[]{in_5, in_9});
		in_4 = graph.addComp(INSTRUCTION_TYPE.INT, in_3); // more than 1
		// addInstruction names the node type by string, and the node depends on the global access
		// in_2 and on the INT node in_4.
		graph.addInstruction("MEMORY/Global/Uncoalesced", in_2, in_4); // corresponds with deviation from coalescing in simulator.
		return graph;
	}

	public static InstructionGraph sharedTranspose() {		
		// Stage 4 is the highest stage the builder checks, so this builds the full graph.
		return sharedTranspose(4);
	}
	/**
	 * Builds the shared transpose graph; a stage below 4 leaves out the later parts.
	 */
	public static InstructionGraph sharedTranspose(int stage) {		
		// For example, stage 2 names the graph "shared transpose_upto2", and stage 4 or above adds
		// no suffix.
		InstructionGraph graph = new InstructionGraph("shared transpose" + (stage < 4 ? "_upto"+stage : ""));
		int in_nop, in_CurrentBlockX, in_blocksize, in_idtid, in_idtparam, in_varlocal, in_varglobal, in_varoff;

		in_nop = graph.addComp(INSTRUCTION_TYPE.MOV); // begin
		in_CurrentBlockX = graph.addComp(INSTRUCTION_TYPE.MOV, in_nop); // CurrentBlockX
		in_blocksize = graph.addComp(INSTRUCTION_TYPE.INT, in_nop, in_CurrentBlockX); // more than 1

		in_idtid = graph.addComp(INSTRUCTION_TYPE.MOV, in_nop);  // idtid
		in_idtparam = graph.addComp(INSTRUCTION_TYPE.MOV, in_idtid); // idtparam
		in_varlocal = graph.addComp(INSTRUCTION_TYPE.INT, in_idtid, in_idtparam); // more than 3

		in_varglobal = graph.addComp(INSTRUCTION_TYPE.MOV, in_nop);  // varlocal
		in_varoff = graph.addComp(INSTRUCTION_TYPE.MOV, in_nop);  // varoff
		in_idtid = graph.addComp(INSTRUCTION_TYPE.MADD, in_varglobal, in_varoff, in_idtparam);  // varlocal x todo: which one is first 
		in_varglobal = graph.addComp(INSTRUCTION_TYPE.MOV, in_nop);  // varglobal
		in_idtid = graph.addComp(INSTRUCTION_TYPE.INT, in_varglobal, in_idtid); // more than 1, && something...

		in_varglobal = graph.addComp(INSTRUCTION_TYPE.MOV, in_nop);  // globalIdx
		in_idtid = graph.addComp(INSTRUCTION_TYPE.MADD, new int[]{in_idtid, in_varglobal});  // varoff x. todo: which one is first 
		in_varglobal = graph.addComp(INSTRUCTION_TYPE.INT, in_idtid);
		in_varoff = graph.addComm(MEMORY_TYPE.Global, in_varglobal);


		// Stage 1 or lower stops after the global access above, and each higher stage nests one
		// more block of nodes.
		if (stage > 1){
			in_idtid = graph.addComp(INSTRUCTION_TYPE.MOV, in_nop);  // globalIdx
			// MADD gets a single predecessor, passed through the array form.
			in_CurrentBlockX = graph.addComp(INSTRUCTION_TYPE.MADD, new int[]{in_idtid});  // globalIdx * 3			
			in_varglobal = graph.addComp(INSTRUCTION_TYPE.INT, in_CurrentBlockX);  // globalIdx * 3			
			graph.addComm(MEMORY_TYPE.Local, in_varglobal, in_varoff);  // globalIdx

			if (stage > 2){
				in_idtid = graph.addComp(INSTRUCTION_TYPE.INT, in_varlocal);  
				in_idtparam = graph.addComp(INSTRUCTION_TYPE.INT, in_idtparam);  
				in_varlocal = graph.addComp(INSTRUCTION_TYPE.MADD, new int[]{in_idtid, in_idtparam});
				graph.barrier();
				// The MADD after the barrier has no predecessors, so the last part of the graph
				// restarts from it.
				in_varlocal = graph.addComp(INSTRUCTION_TYPE.MADD);
				in_varlocal = graph.addComp(INSTRUCTION_TYPE.INT, in_varlocal);
				in_varoff = graph.addComm(MEMORY_TYPE.Local, in_varlocal);

				if (stage > 3){
					in_varlocal = graph.addComp(INSTRUCTION_TYPE.INT);
					// The final global access waits on the local access in in_varoff.
					in_varglobal = graph.addComm(MEMORY_TYPE.Global, in_varlocal, in_varoff);
				}
			}
		}
		return graph;
	}

	public static InstructionGraph matrixMultiplication_global(int nbrIterations) {
		InstructionGraph graph = new InstructionGraph("matrixMultiplication_global " + nbrIterations +" iterations");
		int in1, in2, in3, in4, in5, in6, in7, in8, in9;
		in1 = graph.addComp(INSTRUCTION_TYPE.GLOBALID);
		in2 = graph.addComp(INSTRUCTION_TYPE.GLOBALID);
		in3 = graph.addComp(INSTRUCTION_TYPE.MOV);
		in4 = graph.addComp(INSTRUCTION_TYPE.MOV);
		in5 = graph.addComp(INSTRUCTION_TYPE.CMP, in3, in4);
		// in9 carries the accumulator node from one iteration to the next, and the first MADD
		// receives 0 as its third predecessor.
		in6 = in9 = 0;
		// Each iteration makes seven add calls, so with 3 iterations the loop makes 21 calls, plus
		// 5 before it and 2 after it. With 0 iterations, the final access uses in9 = 0 and the CMP
		// from before the loop.
		for (int i = 0; i < nbrIterations; i++) {
			// Only the first iteration links its address nodes to the GLOBALID nodes, and later
			// ones depend only on the previous CMP.
			in6 = (i == 0 ?
					graph.addComp(INSTRUCTION_TYPE.IMADD, new int[]{in1, in5}) : 
						graph.addComp(INSTRUCTION_TYPE.IMADD, in5));// see also INCBYPRODUCT
			in7 = (i == 0 ? 
					graph.addComp(INSTRUCTION_TYPE.IMADD, new int[]{in2, in5}) : 
						graph.addComp(INSTRUCTION_TYPE.IMADD, in5));
			in8 = graph.addComm(MEMORY_TYPE.Global, in6); // INCBYPRODUCT
			in4 = graph.addComm(MEMORY_TYPE.Global, in7);
			// Linking to the previous in9 forms a chain of MADD nodes across iterations.
			in9 = graph.addComp(INSTRUCTION_TYPE.MADD, in8, in4, in9);//INCBYPRODUCT
			in8 = graph.addComp(INSTRUCTION_TYPE.INT, new int[]{in6, in7}); // NO INCBYPRODUCT
			in5 = graph.addComp(INSTRUCTION_TYPE.CMP, in8);
		}
		in1 = graph.addComp(INSTRUCTION_TYPE.IMADD, in1, in2); // can also be KERNELPARAMETER
		// The closing store waits on the address, the accumulated value and the last CMP.
		graph.addComm(MEMORY_TYPE.Global, in1, in9, in5);
		return graph;
	}
}
