package be.ac.garvevex.ir.pipelinemodel;

import be.ac.garvevex.ir.database.StandardDatabase;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.GraphPanel;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;
import be.ac.garvevex.ir.util.CounterMap;
import be.ac.garvevex.ir.util.File2String;
import be.ac.garvevex.ir.util.FileReader;
import be.ac.garvevex.ir.util.GUI;
import be.caldelin.Lambdas;
import be.caldelin.OpenCLDevice;
import be.caldelin.http.GPUPerfDB;
import be.caldelin.uB;
import be.caldelin.uBComp;
import be.caldelin.uBMem;
import be.caldelin.uBType;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Instruction dependency graph: this is a graph of instruction nodes. Each
 * instruction node has a pipeline (COMP, MEMORY or LOCAL), an issue latency
 * and a completion latency, and is linked from the instructions it depends on.
 * 
 * An instruction node can also have a type, such as 'COMP/SP/1'. A graph is
 * built either with latencies or with instruction types, not both.
 * 
 * An instruction node can be a BarrierNode: it is linked from all current leave
 * nodes, and all instructions added after it depend on it. See also the
 * BarrierNode class.
 */
public class InstructionGraph extends Graph implements Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads an instruction graph from a local resource file and shows each
	 * graph in a frame.
	 */
	public static void main(String[] args) {
		ArrayList<InstructionGraph> graphs = null;

		graphs = InstructionGraph.readJGCFromLocalFile("rodinia/nw_kernel1.txt", true);

		if (graphs != null && graphs.size() > 0) {
			GUI.showInOneFrame = false;
			for (InstructionGraph igraph : graphs) {
				System.out.println("IGraph " + igraph.name + ": " + igraph.nbrNodes() + " nodes");
				GUI.showInFrame(new GraphPanel(igraph.arrangeWithinScreenSize(), Toolkit
						.getDefaultToolkit().getScreenSize().width, Toolkit.getDefaultToolkit()
						.getScreenSize().height), "Instruction Dependency Graph of kernel '" + igraph.name + "'", true);
			}
			return;
		}
	}

	static int graphCounter = 0;

	final int id;

	public boolean haveInstructionTypes = false;

	public boolean haveLatencies = false;

	public Set<uB> usedLambdas = null;

	public Set<uB> unknownLambdas = null;

	/**
	 * List of instruction nodes without outgoing arcs. The next barrier node
	 * is linked with all nodes in this list.
	 */
	public LinkedList<InstructionNode> leaveNodes = new LinkedList<InstructionNode>();

	List<Link> threadLinks;

	public InstructionGraph(String name) {
		super(name);
		// Graph ids come from a static counter that increases by one per construction and is not
		// synchronized.
		this.id = graphCounter;
		graphCounter++;
		// when a new graph is created, the instruction counter should restart
		// too:
		InstructionNode.NodeCounter = 0;
	}

	public int nbrCompInstructions() {
		return nbrInstructionsOfSubsystem(Instruction.PIPELINE.COMP);
	}

	public int nbrCommInstructions() {
		return nbrInstructionsOfSubsystem(Instruction.PIPELINE.MEMORY);
	}

	/** The instruction graph is using the local memory if there are local memory instructions in there */
	public boolean usingLocalMemory() {
		if (nbrInstructionsOfSubsystem(Instruction.PIPELINE.LOCAL) > 0) {
			return true;
		}
		return false;
	}

	public int nbrInstructionsOfSubsystem(Instruction.PIPELINE pipeline) {
		int ctr = 0;
		for (Node n : nodes()) {
			if (n instanceof InstructionNode) {
				if (((InstructionNode) n).pipeline == pipeline) {
					++ctr;
				}
			}
		}
		return ctr;
	}

	InstructionNode last_barrier = null;

	static String errorMessage;

	public int addInstruction(String iType) {
		haveInstructionTypes();
		return addNode(new InstructionNode(this, iType));
	}

	public int addInstruction(String iType, int dependentInstr) {
		haveInstructionTypes();
		return addNode(new InstructionNode(this, iType), dependentInstr);
	}

	public int addInstruction(String iType, int dependentInstr1, int dependentInstr2) {
		return addInstruction(iType, new int[] { dependentInstr1, dependentInstr2 });
	}

	public int addInstruction(String iType, int[] dependentInstructions) {
		haveInstructionTypes();
		return addNode(new InstructionNode(this, iType), dependentInstructions);
	}

	public int addComp(float issueLatency, float completionLatency) {
		haveLatencies();
		InstructionNode i = new InstructionNode(this, Instruction.PIPELINE.COMP, issueLatency,
				completionLatency);
		return addNode(i);
	}

	public int addComp(float issueLatency, float completionLatency, int dependentInstr) {
		haveLatencies();
		InstructionNode i = new InstructionNode(this, Instruction.PIPELINE.COMP, issueLatency,
				completionLatency);
		return addNode(i, dependentInstr);
	}

	public int addComp(float issueLatency, float completionLatency, int[] dependentInstructions) {
		haveLatencies();
		InstructionNode i = new InstructionNode(this, Instruction.PIPELINE.COMP, issueLatency,
				completionLatency);
		return addNode(i, dependentInstructions);
	}

	public int addComp(uBComp.INSTRUCTION_TYPE iType) {
		haveInstructionTypes();
		return addNode(new InstructionNode(this, iType));
	}

	public int addComp(uBComp.INSTRUCTION_TYPE iType, int dependentInstr) {
		haveInstructionTypes();
		return addNode(new InstructionNode(this, iType), dependentInstr);
	}

	public int addComp(uBComp.INSTRUCTION_TYPE iType, int dependentInstr1, int dependentInstr2) {
		return addComp(iType, new int[] { dependentInstr1, dependentInstr2 });
	}

	public int addComp(uBComp.INSTRUCTION_TYPE iType, int... dependentInstructions) {
		haveInstructionTypes();
		return addNode(new InstructionNode(this, iType), dependentInstructions);
	}

	public int addComm(float issueLatency, float completionLatency) {
		haveLatencies();
		InstructionNode i = new InstructionNode(this, Instruction.PIPELINE.MEMORY, issueLatency,
				completionLatency);
		return addNode(i);
	}

	public int addComm(float issueLatency, float completionLatency, int dependentInstr) {
		haveLatencies();
		InstructionNode i = new InstructionNode(this, Instruction.PIPELINE.MEMORY, issueLatency,
				completionLatency);
		return addNode(i, dependentInstr);
	}

	public int addComm(float issueLatency, float completionLatency, int... dependentInstructions) {
		haveLatencies();
		InstructionNode i = new InstructionNode(this, Instruction.PIPELINE.MEMORY, issueLatency,
				completionLatency);
		return addNode(i, dependentInstructions);
	}

	public int addComm(uBMem.MEMORY_TYPE memType) {
		haveInstructionTypes();
		return addNode(new InstructionNode(this, memType));
	}

	public int addComm(uBMem.MEMORY_TYPE memType, int dependentInstr) {
		haveInstructionTypes();
		return addNode(new InstructionNode(this, memType), dependentInstr);
	}

	public int addComm(uBMem.MEMORY_TYPE memType, int dependentInstr1, int dependentInstr2) {
		return addComm(memType, new int[] { dependentInstr1, dependentInstr2 });
	}

	public int addComm(uBMem.MEMORY_TYPE memType, int... dependentInstructions) {
		haveInstructionTypes();
		return addNode(new InstructionNode(this, memType), dependentInstructions);
	}

	private int addNode(InstructionNode i) {
		// Every new node starts as a leave and stops being one once a later node or barrier links
		// from it.
		leaveNodes.add(i);
		// Without explicit dependencies the node hangs off the last barrier, so it still waits for
		// everything before it.
		if (last_barrier != null) {
			link(last_barrier.id(), i.id());
		}
		return i.id();
	}

	/**
	 * A dependency older than the last barrier is replaced by a link from that barrier, because
	 * link() refuses sources before the barrier. Example: with barrier 5, dependency 3 gives the
	 * link 5 -> new node, while dependency 7 is kept.
	 */
	private int addNode(InstructionNode i, int dependentInstr) {
		leaveNodes.add(i);
		if (last_barrier != null && last_barrier.id() > dependentInstr) {
			link(last_barrier.id(), i.id());
		} else {
			link(dependentInstr, i.id());
		}
		return i.id();
	}

	/** Link the new node i from all given instructions in
	 * dependentInstructions. Negative ids and ids not after the last barrier
	 * are skipped; if no dependency remains, the new node is linked from the
	 * last barrier. */
	private int addNode(InstructionNode i, int[] dependentInstructions) {
		if (dependentInstructions == null || dependentInstructions.length == 0) {
			return addNode(i);
		}
		leaveNodes.add(i);
		boolean has_dependency = false;
		for (int dep_instr : dependentInstructions) {
			// Negative ids are skipped (-1 for an unresolved label, -2 for an absent operand), and
			// so are ids up to and including the barrier. Example: with barrier 5, deps {3, 5, 7,
			// -1} link only 7; with {3, -1} nothing survives and the barrier becomes the only
			// parent.
			if (dep_instr >= 0 && (last_barrier == null || last_barrier.id() < dep_instr)) {
				link(dep_instr, i.id());
				has_dependency = true;
			}
		}
		if (!has_dependency && last_barrier != null) {
			link(last_barrier.id(), i.id());
		}
		return i.id();
	}

	/**
	 * A graph cannot be both a graph with instruction types and a graph with
	 * latencies.
	 */
	private void haveLatencies() {
		if (haveInstructionTypes) {
			throw new IllegalArgumentException( "Cannot create an instruction graph with nodes defined with latencies, since other nodes where defined with instruction types.");
		}
		haveLatencies = true;
	}

	/**
	 * A graph cannot be both a graph with instruction types and a graph with
	 * latencies.
	 */
	private void haveInstructionTypes() {
		if (haveLatencies) {
			throw new IllegalArgumentException("Cannot create an instruction graph with nodes defined with instruction types, since other nodes where defined with latencies.");
		}
		haveInstructionTypes = true;
	}

	private void link(int i1, int i2) {
		// Sources older than the last barrier are refused, but the barrier itself (i1 equal to its
		// id) is allowed. read() catches this exception per line and drops only that line.
		if (last_barrier != null && i1 < last_barrier.id()) {
			throw new IllegalArgumentException("Because of barrier at instruction "
					+ last_barrier.id()
					+ " you should not link an instruction from before the barrier (" + i1
					+ ") to one after the barrier (" + i2 + ").");
		}
		InstructionNode instr1 = (InstructionNode) getNode(i1);
		InstructionNode instr2 = (InstructionNode) getNode(i2);
		@SuppressWarnings("unused")
		Link link = new Link(this, instr1, instr2);

		// the source instruction now has an outgoing arc, so it is no leave anymore:
		this.leaveNodes.remove(instr1);
	}

	/** Make a synchronization barrier by linking to all current leave nodes
	 * and remember it as last barrier. */
	public BarrierNode barrier() {
		return barrier(false);
	}

	/** Make a barrier by linking to all current leave nodes and remember as last
	 * barrier. Returns null if there are no leave nodes.
	 * 
	 * @param branch true for a branch barrier, false for a synchronization barrier */
	public BarrierNode barrier(boolean branch) {
		// NodeCounter is reset by every constructor, so this refuses a barrier before the first
		// node of the most recently created graph, even when called on an older graph.
		if (InstructionNode.NodeCounter == 0) {
			throw new IllegalArgumentException("A barrier at the start of the program makes no sense. It is forbidden.");
		}
		if (leaveNodes.size() > 0) {
			BarrierNode instrB = new BarrierNode(this, branch ? BarrierNode.TYPE.BRANCH
					: BarrierNode.TYPE.SYNCHRONIZATION);
			for (InstructionNode leave : leaveNodes) {
				@SuppressWarnings("unused")
				Link link = new Link(this, leave, instrB);
			}
			last_barrier = instrB;
			// The barrier is not put into leaveNodes, so a second barrier right after this one
			// finds no leaves and returns null, and this one stays last_barrier.
			leaveNodes = new LinkedList<InstructionNode>();
			return instrB;
		}
		if (!branch) {
			System.out.println("Branch " + (branch ? BarrierNode.TYPE.BRANCH : BarrierNode.TYPE.SYNCHRONIZATION) + " has no outgoing arcs??");
		}
		return null;
	}

	/**
	 * Fill in all lambda's using the microbenchmark list of the device. If the
	 * device has no list yet, it is created from the hardcoded lambdas or the
	 * hierarchy tree, depending on {@link GPUPerfDB#source}.
	 * 
	 * @return the set of microbenchmark objects that were used for this
	 *         conversion.
	 */
	public Set<uB> setLambdas(OpenCLDevice device) {
		// The list is built once and cached on the device, so later calls reuse it even if
		// GPUPerfDB.source changes.
		if (device.mbList == null || device.mbList.size() == 0) {
			uBType root = GPUPerfDB.source == GPUPerfDB.SOURCE.HARDCODED ? Lambdas
					.getAllHardcodedLambdas(device.deviceName) : uBType.createHierarchyTree();
			device.mbList = root.toListOfMicrobenchmarks();
		}
		return setLambdas(device.mbList, device.deviceName);
	}

	/**
	 * @param deviceName
	 * @return the set of microbenchmark objects that were used for this
	 *         conversion.
	 */
	public Set<uB> setLambdas(String deviceName) {
		uBType root = GPUPerfDB.source == GPUPerfDB.SOURCE.HARDCODED ? Lambdas
				.getAllHardcodedLambdas(deviceName) : uBType.createHierarchyTree();
		List<uB> mbList = root.toListOfMicrobenchmarks();
		return setLambdas(mbList, deviceName);
	}

	/**
	 * Fill in all lambda's of the instruction nodes, using the given list of
	 * microbenchmarks. Lambdas missing in a microbenchmark are looked up in
	 * {@link GPUPerfDB} for the device.
	 * 
	 * @return the set of microbenchmark objects that were used for this
	 *         conversion.
	 */
	public Set<uB> setLambdas(List<uB> mbList, String deviceName) {
		usedLambdas = new TreeSet<>();
		unknownLambdas = new TreeSet<>();
		InstructionNode inode;
		for (Node node : nodes()) {
			if (node instanceof ThreadNode) {
				continue;
			}
			// Every node that is not a ThreadNode must be an InstructionNode, otherwise this cast
			// fails.
			inode = (InstructionNode) node;
			if (inode instanceof BarrierNode) {
				continue;
			}
			if (inode.type == null) {
				System.err.println("Empty type in microbenchmark tree: " + inode+ " (InstructionGraph.setLambdas) ");
				continue;
			}
			uBType ub_type = uB.findInList(mbList, inode.type);
			if (ub_type == null) {
				System.err.println("Unknown type in microbenchmark tree: " + inode.type + " (InstructionGraph.setLambdas) ");
				// A type missing from the list is looked up directly. If that also fails, the node
				// keeps its lambdas and is not counted in usedLambdas.
				Lambdas lambdas = GPUPerfDB.getLambdas(deviceName, inode.type);
				if (lambdas != null) {
					inode.setLambdas(lambdas);
				}
				continue;
			}
			// The type found in the list may be an inner category, so default children are
			// followed down to a concrete microbenchmark.
			while (!(ub_type instanceof uB)) {
				ub_type = ub_type.defaultChild;
			}
			uB ub = (uB) ub_type;
			// Missing lambdas are stored on the shared uB object, so every later node and graph
			// using the same list reuses them without another GPUPerfDB lookup.
			if (ub.lambdas == null) {
				ub.lambdas = GPUPerfDB.getLambdas(deviceName, inode.type);
			}
			// Fallbacks: COMP/LDST types silently get (1, 1), and every other type gets (1, 4)
			// with a warning.
			if (ub.lambdas == null) {
				if (inode.type.startsWith("COMP/LDST")) {
					// we also want to count it as a type but without warning
					ub.lambdas = new Lambdas(1.0, 1.0);
				} else {
					System.err.println("microbenchmark of ub (node " + inode.type + ") unknown for "
							+ deviceName + " (in InstructionGraph.setLambdas) ");
					System.err.println("Lambdas are set to 1 and 4, consider an alternative instruction type?");
					ub.lambdas = new Lambdas(1.0, 4.0);
				}
			}
			// A zero lambda is still applied to the node, but it is reported as unknown.
			if (ub.lambdas.smallLambda == 0 || ub.lambdas.bigLambda == 0) {
				unknownLambdas.add(ub);
			}
			inode.setLambdas(ub.lambdas);
			usedLambdas.add(ub);
		}
		if (unknownLambdas.size() > 0) {
			System.err.println("The following lambdas of <" + toString() + "> are unknown"
							+ " for device <"+deviceName+"> (in InstructionGraph.setLambdas): ");
		}
		// Now print missing type lambdas as err message:
		boolean first = true;
		for (uB ub : unknownLambdas) {
			if (first) {
				first = false;
			} else {
				System.err.print(", ");
			}
			System.err.print(ub);
		}
		System.err.println();
		// From here on the graph counts as having latencies, so a later typed addInstruction,
		// addComp or addComm throws IllegalArgumentException.
		haveLatencies = true;
		return usedLambdas;
	}

	/**
	 * Adds a thread node for each thread of each work group, each linked to
	 * the first node of the graph.
	 */
	public void setThreads(int nbrWorkGroups, int nbrThreads) {
		int x_max = 0;
		for (int i = 0; i < nbrNodes(); i++) {
			if (getNode(i).x() > x_max) {
				x_max = getNode(i).x();
			}
		}
		threadLinks = new ArrayList<Link>(nbrThreads);
		for (int w = 0; w < nbrWorkGroups; w++) {
			for (int t = 0; t < nbrThreads; t++) {
				// Thread nodes are laid out 40 units apart at y=15, in flattened order t +
				// w*nbrThreads. Example: with 2 groups of 4 threads, w=1 and t=2 give x =
				// (2+4+1)*40 = 280. The work group is -1 when there is only one group.
				ThreadNode thr = new ThreadNode(this, (t + w * nbrThreads + 1) * 40, 15,
						nbrWorkGroups == 1 ? -1 : w, t);
				// Every thread starts at node 0, so the graph must have at least one node.
				Link l = new Link(this, thr, getNode(0));
				l.setColor(Color.BLACK);
				l.setSize(2);
				// The index in threadLinks is the flattened thread index t + w*nbrThreads that
				// linkThreadToInstruction expects.
				threadLinks.add(l);
			}
		}
	}

	public void linkThreadToInstruction(int thread, int instruction) {
		// This does nothing before setThreads, and an index outside the flattened thread range
		// throws.
		if (threadLinks != null) {
			threadLinks.get(thread).setTo(getNode(instruction));
		}
	}

	public static ArrayList<InstructionGraph> readFromFile(String delimiter) {
		return readFromFile(delimiter, false, false);
	}

	public static ArrayList<InstructionGraph> readFromFile(String delimiter, boolean ptx,
			boolean doAnalysis) {
		File file = FileReader.chooseFile("Instruction graph file", "txt");
		return readFromFile(file, delimiter, ptx, doAnalysis);
	}

	public static ArrayList<InstructionGraph> readFromFile(File file, String delimiter, boolean ptx, boolean doAnalysis) {
		java.io.FileReader fr = null;
		ArrayList<InstructionGraph> graphs;

		try {
			fr = new java.io.FileReader(file);
		} catch (FileNotFoundException e) {
			System.err.println("File not found: " + file.getName());
			// A missing file yields null, not an empty list.
			return null;
		}
		graphs = ptx ? readPTX(fr, file.getName(), doAnalysis) : read(fr, file.getName(), delimiter);
		// Close errors are ignored because the graphs are already parsed.
		try {
			fr.close();
		} catch (IOException e) {
		}
		return graphs;
	}

	public static ArrayList<InstructionGraph> readFromText(String text) {
		return read(new StringReader(text), "graph", " ");
	}

	public static ArrayList<InstructionGraph> readFromText(String text, String delimiter) {
		return read(new StringReader(text), "graph", delimiter);
	}

	/**
	 * Reads instruction graphs in text format. Lines starting with '//' are
	 * ignored. Recognized lines:
	 * <ul>
	 * <li>GRAPH name: starts a new graph</li>
	 * <li>BARRIER: adds a barrier</li>
	 * <li>LOOP n ... END: repeats the enclosed lines n times (2 levels of
	 * nesting at most)</li>
	 * <li>&lt;label&gt; &lt;instruction type&gt; &lt;dependent labels&gt;*:
	 * adds an instruction</li>
	 * <li>&lt;label&gt; comp|mem|memory|global|local &lt;issue latency&gt; &lt;completion latency&gt;
	 * &lt;dependent labels&gt;*: adds an instruction with latencies, as toText writes it</li>
	 * </ul>
	 * Within loops a dependency may be written as 'first/next', where the
	 * first part is used in the first iteration and the second part in the
	 * following ones. Errors are printed and collected in errorMessage.
	 */
	public static ArrayList<InstructionGraph> read(Reader reader, String readername,
			String delimiter) {
		ArrayList<InstructionGraph> iGraphs = new ArrayList<InstructionGraph>();
		// errorMessage is static and reset by every read, so it holds only the errors of the
		// latest read, readPTX or readJGC call.
		errorMessage = "";
		boolean GRAPH_WITH_LATENCIES = false; // set per instruction line
		int lineNbr = 0;
		try {
			BufferedReader in = new BufferedReader(reader);
			String line = null;
			InstructionGraph current_graph = new InstructionGraph(readername);
			Map<String, Integer> labels2nodeIDs = new HashMap<String, Integer>();
			uBType instructionTree = uBType.createHierarchyTree();
			// read all lines, needed to be able to jump back for loops
			List<String> all_lines = new ArrayList<String>();
			while ((line = in.readLine()) != null) {
				line = line.trim();
				all_lines.add(line);
			}
			final int NBR_LINES = all_lines.size();
			int outer_loop_its = 0, outer_loop_ctr = 0, outer_loop_start = 0;
			int inner_loop_its = 0, inner_loop_ctr = 0, inner_loop_start = 0;
			while (lineNbr < NBR_LINES) {
				// lineNbr advances before the line is handled, so messages show 1-based numbers,
				// and a loop start saved from it is the index of the first body line.
				line = all_lines.get(lineNbr++);
				String[] tokens = line.split(delimiter);
				// skip the comments lines
				if (tokens[0].startsWith("//")) {
					continue;
				}
				if (tokens[0].equalsIgnoreCase("GRAPH")) {
					// save previous graph
					if (current_graph.nbrNodes() > 0) {
						iGraphs.add(current_graph);
					}
					String name = "";
					for (int i = 1; i < tokens.length; i++) {
						if (tokens[i].equalsIgnoreCase("//")) {
							break;
						}
						if (i > 1) {
							name += " ";
						}
						name += tokens[i];
					}
					if (name.length() == 0) {
						// An unnamed graph gets the reader name plus the number of graphs saved so
						// far. Example: 'graph' with two saved graphs gives 'graph2'.
						name = readername + iGraphs.size();
					}
					current_graph = new InstructionGraph(name);
					labels2nodeIDs.clear();
					continue;
				}
				if (tokens[0].equalsIgnoreCase("BARRIER")) {
					try {
						current_graph.barrier();
					} catch (IllegalArgumentException e) {
						error("Error at line " + lineNbr + ": " + e.getMessage() + " Line is ignored.");
					}
					continue;
				}
				if (tokens[0].equalsIgnoreCase("LOOP")) {
					int tmp_loop_ctr = 0;
					if (tokens.length < 2) {
						error("Error at line " + lineNbr
								+ ": expecting number of iterations after loop. Line is ignored");
						continue;
					}
					try {
						tmp_loop_ctr = Integer.parseInt(tokens[1]);
					} catch (NumberFormatException e) {
						error("Error at line "
								+ lineNbr
								+ ": expecting number of iterations after loop ("
								+ tokens[1]
								+ ") cannot be parsed into an integer. Line is ignored");
						continue;
					}
					if (outer_loop_its == 0) {
						outer_loop_its = tmp_loop_ctr;
						// The body restarts at outer_loop_start, so the LOOP line itself is not
						// read again. An inner LOOP in the body is read again on each outer pass
						// and restarts its counters.
						outer_loop_start = lineNbr;
						outer_loop_ctr = 0;
					} else {
						if (inner_loop_its > 0) {
							error("Error at line "
									+ lineNbr
									+ ": more than 2 levels of nested loops are not supported yet, sorry. Line is ignored");
							continue;
						}
						inner_loop_its = tmp_loop_ctr;
						inner_loop_start = lineNbr;
						inner_loop_ctr = 0;
					}
					continue;
				}
				if (tokens[0].equalsIgnoreCase("END")) {
					// end of inner loop or outer loop
					if (inner_loop_its > 0) {
						// END jumps back until the counter reaches the count, so the body runs
						// exactly that many times. Example: LOOP 3 jumps back twice.
						if (++inner_loop_ctr >= inner_loop_its) {
							inner_loop_ctr = 0;
							inner_loop_its = 0;
						} else {
							lineNbr = inner_loop_start;
						}
					} else {
						if (++outer_loop_ctr >= outer_loop_its) {
							outer_loop_ctr = 0;
							outer_loop_its = 0;
						} else {
							lineNbr = outer_loop_start;
						}
					}
					continue;
				}
				try {
					GRAPH_WITH_LATENCIES = tokens.length > 1 && tokens[1].matches("comp|mem|memory|global|local");
					int idx_start_dep_nodes;
					float issueL = 0; // cycles before an instruction of the same type can be started
					float complL = 0; // cycles for the instruction to be completed
					if (!GRAPH_WITH_LATENCIES) {
						// encode with type:
						idx_start_dep_nodes = 2;
						if (tokens.length < 2 || tokens[1].equalsIgnoreCase("//")) {
							error("Error at line "
									+ lineNbr
									+ ": minimally expecting <label> <instruction type>.  Line is ignored.");
							continue;
						}
						// Inside loops a label may be defined again on every pass; outside loops a
						// repeated label is refused.
						if (labels2nodeIDs.containsKey(tokens[0]) && outer_loop_its==0) {
							error(
									"Error at line "
											+ lineNbr
											+ ": instruction label <"
											+ tokens[1] + "> already exists. Line is ignored");
							continue;
						}
						// An unknown type is only reported; the instruction is still added with
						// that type.
						if (instructionTree.findNode(tokens[1]) == null) {
							error(
									"Error at line "
											+ lineNbr
											+ ": instruction <"
											+ tokens[1] + "> unknown.");
						}
					} else {
						// encode with issue&compl latency
						idx_start_dep_nodes = 4;
						if (tokens.length < 4 || tokens[1].equalsIgnoreCase("//")
								|| tokens[2].equalsIgnoreCase("//")
								|| tokens[3].equalsIgnoreCase("//")) {
							error("Error at line "
									+ lineNbr
									+ ": minimally expecting <label> COMP/MEMORY <issuelatency> <completionlatency>.  Line is ignored.");
							continue;
						}
						if (labels2nodeIDs.containsKey(tokens[0]) && outer_loop_its==0) {
							error("Error at line " + lineNbr + ": instruction label <"
											+ tokens[1] + "> already exists. Line is ignored");
							continue;
						}
						try {
							issueL = Float.parseFloat(tokens[2]);
						} catch (NumberFormatException e) {
							error("Error at line "
									+ lineNbr
									+ ": issue latency ("
									+ tokens[2]
									+ ") cannot be parsed into a float. Line is ignored");
							continue;
						}
						try {
							complL = Float.parseFloat(tokens[3]);
						} catch (NumberFormatException e) {
							error("Error at line "
									+ lineNbr
									+ ": completion latency ("
									+ tokens[3]
									+ ") cannot be parsed into a float. Line is ignored");
							continue;
						}
					}

					int i = idx_start_dep_nodes;
					while (i < tokens.length) { // always ignore whatever is in
						// the line after an '//'
						if (tokens[i].equalsIgnoreCase("//")) {
							break;
						} else {
							++i;
						}
					}
					int nbrTokens = i - idx_start_dep_nodes;
					// Slots start at -1, which addNode skips, so empty tokens and unresolved
					// labels add no dependency.
					int[] depI = new int[nbrTokens];
					for (int j = 0; j < nbrTokens; j++) {
						depI[j] = -1;
					}
					for (i = idx_start_dep_nodes; i < (idx_start_dep_nodes + nbrTokens); i++) {
						String token = tokens[i];
						token = token.trim();
						if (token.contains("//")) {
							break;
						}
						if (token.contains("/")) {
							if(outer_loop_its == 0) {
								error("Error at line " + lineNbr + ": "
										+ "only use '/' to seperate dependent instructions within loops: '" + token + "'. It is ignored.");
								continue;
							}
							// The part before '/' is used in the first outer iteration outside an
							// inner loop, or in the first inner iteration; the part after '/' is
							// used otherwise. Example: 'a/b' inside LOOP 3 uses a in iteration 0
							// and b in iterations 1 and 2.
							if((outer_loop_ctr == 0 && inner_loop_its == 0) || (inner_loop_its > 0 && inner_loop_ctr == 0)) {
								token = token.substring(0, token.indexOf('/')); // first iteration: part before '/'
							} else {
								token = token.substring(token.indexOf('/') + 1); // next iterations: part after '/'
							}
						}
						if (token.length() > 0) {
							Integer i_nbr = labels2nodeIDs.get(token);
							if (i_nbr == null) {
								error("Error at line " + lineNbr
										+ ": dependent instruction with label " + token
										+ " cannot be found in the previous instructions. Dependency is ignored.");
								depI[(i - idx_start_dep_nodes)] = -1;
							} else {
								depI[(i - idx_start_dep_nodes)] = i_nbr;
							}
						}
					} // for each
					int new_i;
					if (!GRAPH_WITH_LATENCIES) {
						new_i = current_graph.addInstruction(tokens[1], depI);
					} else if (tokens[1].equalsIgnoreCase("comp")) {
						new_i = current_graph.addComp(issueL, complL, depI);
					} else if (tokens[1].equalsIgnoreCase("memory") || tokens[1].equalsIgnoreCase("mem")) {
						new_i = current_graph.addComm(issueL, complL, depI);
					} else if (tokens[1].equalsIgnoreCase("global") || tokens[1].equalsIgnoreCase("local")) {
						current_graph.haveLatencies();
						new_i = current_graph.addNode(new InstructionNode(current_graph,
								Instruction.PIPELINE.valueOf(tokens[1].toUpperCase()), issueL, complL), depI);
					} else {
						error("Error at line " + lineNbr + ": unknown type '"
								+ tokens[1]
								+ "', expecting COMP, MEMORY, GLOBAL or LOCAL. Line is ignored.");
						continue;
					}
					// Replacing keeps the latest node for a label, so dependencies in the next
					// loop iteration point to the instance just created.
					if (labels2nodeIDs.containsKey(tokens[0])) {
						labels2nodeIDs.replace(tokens[0], new_i);
					} else {
						labels2nodeIDs.put(tokens[0], new_i);
					}
				} catch (IllegalArgumentException e) {
					error("Error at line " + lineNbr + ": " + e.getMessage() + " Line is ignored.");
				}
			} // while there are lines
			if (current_graph.nbrNodes() > 0) {
				iGraphs.add(current_graph);
			}
			in.close();
			// check loops
			if(outer_loop_its > 0 || inner_loop_its > 0) {
				error("Error: Missing an END terminating a LOOP.");
			}
			return iGraphs;
		} catch (IllegalArgumentException e) {
			String errorstr = "Error at line " + lineNbr + ": " + e;
			System.err.println(errorstr);
			errorMessage += errorstr + "\n";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return iGraphs;
	}
	
	private static void error(String errorstr) {
		System.err.println(errorstr);
		errorMessage += errorstr + "\n";		
	}

	/**
	 * Returns the first index at or after lineCtr whose first space-separated token equals token
	 * exactly, or all_lines.size() if there is none.
	 */
	private static int readUntilToken(List<String> all_lines, int lineCtr, String token) {
		while (lineCtr < all_lines.size()) {
			String line = all_lines.get(lineCtr);
			String[] tokens = line.split(" ");
			if (tokens[0].equals(token)) {
				return lineCtr;
			}
			++lineCtr;
		}
		return lineCtr;
	}

	/**
	 * Strips up to two leading '[' or tab characters and one trailing ':', ';', ',' or ']', plus a
	 * ']' before that. Example: '[%rd1+4];' becomes '%rd1+4' and 'BB0_2:' becomes 'BB0_2'.
	 */
	private static String trim(String str) {
		int l = str.length();
		if (l == 0) {
			return str;
		}
		char c = str.charAt(l - 1);
		final String removeBeginChars = "[\t";
		int start = removeBeginChars.indexOf(str.charAt(0)) >= 0 ? 1 : 0;
		if (start > 0 && removeBeginChars.indexOf(str.charAt(start)) >= 0) start ++;
		final String removeEndChars = ":;,]";
		int end = removeEndChars.indexOf(c) >= 0 ? l - 1 : l;
		if (str.charAt(end - 1) == ']') {
			end--;
		}
		return (start > 0 || end < l) ? str.substring(start, end) : str;
	}

	/**
	 * This is a prefix match: true if str starts with any element, so 'add.s32' matches 'add' and
	 * 'ld.param.u64' matches 'ld.param'.
	 */
	private static boolean contains(String[] ar, String str) {
		for (String s : ar) {
			if (str.startsWith(s)) {
				return true;
			}
		}
		return false;
	}

	/** Doubles single quotes so the value can be placed in a quoted SQL literal. */
	private static String sqlEscape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Read PTX code and convert each kernel into an instruction graph. Lines
	 * are trimmed, tabs are replaced by spaces and empty lines are dropped.
	 */
	public static ArrayList<InstructionGraph> readPTX(Reader reader, String readername,
			boolean onlyAnalysis) {
		ArrayList<String> all_lines = null;
		try {
			BufferedReader in = new BufferedReader(reader);
			String line = null;
			all_lines = new ArrayList<String>();
			while ((line = in.readLine()) != null) {
				line = line.trim();
				line = line.replace('\t', ' ');
				if (line.length() > 0) {
					all_lines.add(line);
				}
			}
			return readPTX(all_lines, readername, onlyAnalysis);
		} catch (IOException e) {
			System.out.println("Error while reading ptx file from " + readername);
			e.printStackTrace();
			// A read error yields null, while the list-based version returns a possibly empty
			// list.
			return null;
		}
	}

	public static ArrayList<InstructionGraph> readPTX(StandardDatabase db, String algorithm,
			String kernelName, boolean onlyAnalysis) {
		String query = "SELECT ptx_code FROM kernels WHERE algorithm = '" + sqlEscape(algorithm)
				+ "' AND kernel = '" + sqlEscape(kernelName) + "' AND invocation = 1";
		String ptx = db.queryFirst(query);
		// Only CRLF line breaks are split here, and lines are not trimmed as in the Reader
		// version.
		String[] lines = ptx.split("\r\n");
		List<String> all_lines = Arrays.asList(lines);
		return readPTX(all_lines, db.name(), onlyAnalysis);
	}

	public static ArrayList<InstructionGraph> readPTX(List<String> all_lines,
			String sourcename, boolean onlyAnalysis) {
		ArrayList<InstructionGraph> iGraphs = new ArrayList<InstructionGraph>();
		errorMessage = "";

		// 1) Instructions that are not put in the graph, only their register dependencies are followed
		String INSTR_IGNORE[] = {"mov", "setp", "selp", "ld.param", "sh", "max", "neg", "cvt"};
		String INSTR_USE[] = {"add", "sub", "mul", "fma", "mad", "ld.global", "st.global",
				"ld.shared", "st.shared", "bar"};

		// 2) Mapping from ptx instruction to microbenchmark types
		Map<String,String> instructionConversion = new HashMap<String,String>();
		instructionConversion.put("ld.global.f32", "MEMORY/Global/Float/MainMemory");
		instructionConversion.put("ld.global.f32.cached", "MEMORY/Global/Float/CacheLevel2");
		instructionConversion.put("st.global.f32", "MEMORY/Global/Float/MainMemory");
		instructionConversion.put("st.global.f32.cached", "MEMORY/Global/Float/CacheLevel2"); 
		instructionConversion.put("ld.global.u32", "MEMORY/Global/Float/MainMemory");
		instructionConversion.put("st.global.u32", "MEMORY/Global/Float/MainMemory");
		instructionConversion.put("ld.shared.u32", "MEMORY/Local/Float/MainMemory");
		instructionConversion.put("st.shared.u32", "MEMORY/Local/Float/MainMemory");
		instructionConversion.put("ld.shared.f32", "MEMORY/Local/Float/MainMemory");
		instructionConversion.put("st.shared.f32", "MEMORY/Local/Float/MainMemory");
		instructionConversion.put("fma.rn.f32", "COMP/MADD/1");
		instructionConversion.put("mad.lo.s32", "COMP/MADD/1");
		instructionConversion.put("add.s64", "COMP/SP/1");
		instructionConversion.put("add.s32", "COMP/SP/1");
		instructionConversion.put("mul.f32", "COMP/SP/1");
		instructionConversion.put("sub.s32", "COMP/SP/1");
		instructionConversion.put("mul.lo.s32", "COMP/SP/1");
		instructionConversion.put("mul.lo.s64", "COMP/SP/1");
		instructionConversion.put("mul.wide.s32", "COMP/SP/1"); 

		Set<String> ptxInstructions = new HashSet<String>();
		int lineNbr = 0;
		String line = "";
		try {
			while (true) {
				// 1) Find the next kernel
				lineNbr = readUntilToken(all_lines, lineNbr, ".entry");
				if (lineNbr >= all_lines.size()) {
					break;
				}

				// The kernel name is the second token with its last character removed. Example:
				// '.entry foo(' gives 'foo'.
				String token = all_lines.get(lineNbr).split(" ")[1];
				String kernel_name = token.substring(0, token.length() - 1);

				InstructionGraph current_graph = new InstructionGraph(kernel_name);

				// statistics printed at the end of the kernel
				CounterMap<String> instrCountsUsed = new CounterMap<String>();
				CounterMap<String> instrCountsIgnored = new CounterMap<String>();
				
				// 2) Find the start of the code of this kernel
				lineNbr = readUntilToken(all_lines, lineNbr, "{");
				if (lineNbr >= all_lines.size()) {
					System.err.println("Could not find start of code of kernel " + kernel_name);
					break;
				}
				int start_line_nbr = lineNbr;

				// 3) First pass: map the basic block labels to their line numbers
				final String BB_PREFIX = "BB";
				Map<String, Integer> labels2lineNbrs = new HashMap<String, Integer>();
				Map<String, Integer> labels2counts = new HashMap<String, Integer>();
				// This pass scans up to the closing '}', which must exist. Labels are stored after
				// trim, so 'BB0_2:' is keyed as 'BB0_2', with a taken-count of zero.
				do {
					++lineNbr;
					line = trim(all_lines.get(lineNbr));
					if (line.startsWith(BB_PREFIX)) {
						labels2lineNbrs.put(line, lineNbr);
						labels2counts.put(line, 0);
					}
				} while (!line.startsWith("}"));
				// Rewinds so the second pass starts again at the '{' line.
				lineNbr = start_line_nbr;

				if (onlyAnalysis) {
					System.out.println("Labels: " + labels2lineNbrs);
				}

				// 4) Second pass: parse the code, mapping each register to the
				// instruction that last defined it
				int instrCtr = 0;
				Map<String, Integer> vars2instCtrs = new HashMap<String, Integer>();

				uBType.createHierarchyTree();

				while (true) {
					if (++lineNbr == 264) {
						line = ""; // debugging hook
					}
					line = all_lines.get(lineNbr);

					if (onlyAnalysis) {
						System.out.println("[" + lineNbr + "] " + line);
					}
					String[] tokens_in = line.split(" ");

					// remove empty tokens
					int ctr = 0;
					boolean replace = false;
					for (int i = 0; i < tokens_in.length; ++i) {
						if (tokens_in[i].length() > 0) {
							ctr++;
						} else {
							replace = true;
						}
					}
					if (ctr == 0) {
						continue;
					}
					String[] tokens = tokens_in;
					if (replace) {
						tokens = new String[ctr];
						ctr = 0;
						for (int i = 0; i < tokens_in.length; ++i) {
							if (tokens_in[i].length() > 0) {
								tokens[ctr++] = tokens_in[i];
							}
						}
					}
					tokens[0] = trim(tokens[0]);

					// '}' => end of the kernel
					if (tokens[0].charAt(0) == '}') {
						++lineNbr;
						System.out.println("Counts of used instructions of kernel " + kernel_name
								+ ":");
						for (String k : instrCountsUsed.sortedKeys()) {
							System.out.println(k + " #=" + instrCountsUsed.get(k) + " => "
									+ instructionConversion.get(k));
						}
						System.out.println("Counts of ignored instructions of kernel " + kernel_name
								+ ":\n" + instrCountsIgnored);
						if (!onlyAnalysis) {
							iGraphs.add(current_graph);
						}
						break; // end of kernel
					}

					// ignore comments
					if (tokens[0].startsWith("//")) {
						continue;
					}

					// ignore returns, register declarations and labels
					if (tokens[0].startsWith("ret") || tokens[0].startsWith(".reg") || tokens[0].startsWith("BB")) {
						continue;
					}

					if (tokens[0].startsWith("bra") || (tokens[0].startsWith("@%") && tokens[1].startsWith("bra"))) {
						// branch, e.g.:
						// bra $BB22_1
						// @%p1 bra $BB22_1
						int idxLabel = tokens[0].startsWith("bra") ? 1 : 2;
						String branchLabel = trim(tokens[idxLabel]);

						if (!labels2lineNbrs.containsKey(branchLabel)) {
							System.err.println("Branch label " + branchLabel
									+ " not found for line " + lineNbr);
							continue;
						}
						int branch_line_idx = labels2lineNbrs.get(branchLabel);
						// The annotation line is consumed here, and the loop's next increment
						// moves past it even when it is rejected.
						++lineNbr;

						// the next line is expected to annotate how often the branch is taken
						line = all_lines.get(lineNbr);
						line = line.trim();
						line = line.replace('\t', ' ');
						String[] tokens_anno = line.split(" ");

						if (!(tokens_anno[0].startsWith("//") && tokens_anno[1].startsWith("#"))) {
							System.err.println("Line " + lineNbr + " expecting branch annotations: " + line);
							continue;
						}

						// A 'never taken' branch does not change the flow, but it still closes the
						// current block with a branch barrier.
						if (tokens_anno[2].equals("never") && tokens_anno[3].startsWith("taken")) {
							if (onlyAnalysis) {
								System.out.println("Branch " + branchLabel + " never taken");
							}
							current_graph.barrier(true);
							continue;
						}

						try {
							int loop_count = Integer.parseInt(tokens_anno[3]);
							int current_count = labels2counts.get(branchLabel);
							// The taken-count per label is never reset within a kernel. Example:
							// count 3 jumps back on the first three encounters (0, 1, 2) and falls
							// through on the fourth, so the body is parsed four times.
							if (current_count < loop_count) {
								System.out.println("Branch " + branchLabel + " taken: goto lineNbr " + branch_line_idx 
										+ "(" + current_count + "/" + loop_count +")" );
								// Jumping to the label line; the next ++lineNbr resumes on the
								// line after the label.
								lineNbr = branch_line_idx;
								labels2counts.replace(branchLabel, current_count + 1);
							} else {
								System.out.println("Branch " + branchLabel + " not taken: reached " + loop_count + " iterations");
							}
							current_graph.barrier(true);
							continue;
						} catch (Exception e) {
							System.err.println("Line " + lineNbr + ": 4th token is not a loop count: " + line);
							continue;
						}
					}

					if (tokens[0].contains(".") && tokens.length > 1) {
						// Both lists are matched by prefix; a token matching both is treated as
						// used.
						boolean use = contains(INSTR_USE, tokens[0]);
						boolean ignore = contains(INSTR_IGNORE, tokens[0]);

						// Synchronization instruction
						if (tokens[0].startsWith("bar")) {
							if (!onlyAnalysis) {
								current_graph.barrier();
							}
							instrCountsUsed.addOne(tokens[0]);
							continue;
						}
						if (!use && !ignore) {
							System.err.println("Unknown instruction (" + tokens[0]+ ") in line " + line);
							continue;
						}
						if (use) {
							instrCountsUsed.addOne(tokens[0]);
						} else {
							instrCountsIgnored.addOne(tokens[0]);
						}

						// index of the destination register
						int indepIndx = 0; 
						if (tokens[1].length() == 0) {
							indepIndx = 2;
						} else {
							indepIndx = 1;
						}

						// -2: no operand, -1: operand is not a register
						int[] depInstructions = new int[] { -2, -2, -2, -2 };

						for (int i = indepIndx + 1; i < tokens.length; ++i) {
							String dep = trim(tokens[i]);
							// Only %r, %p and %f operands are register dependencies, and a
							// '+offset' is cut, so '%rd1+4' resolves like '%rd1'. Any other
							// operand marks its slot -1.
							if ((dep.charAt(0) == '%') && "rpf".indexOf(dep.charAt(1)) >= 0) {
								int idx = dep.indexOf('+');
								if (idx > 0) {
									dep = dep.substring(0, idx);
								}
								if (vars2instCtrs.containsKey(dep)) {
									depInstructions[i - 2] = vars2instCtrs.get(dep);
								} else {
									System.err.println("Reg should be in map: " + dep + " in line <" + line + ">");
								}
							} else {
								depInstructions[i - 2] = -1;
							}
						}

						int instrID = -1;
						if (use) {
							String iType = tokens[0];
							String ubType = instructionConversion.get(iType);
							if (ubType == null) {
								System.err.println("Instr " + iType + " not known in mapping to uB types."); 
							} else {
								// In analysis mode no node is added, and instrCtr only numbers
								// instructions for printing. A used instruction without a mapping
								// keeps -1, so readers of its register get no dependency.
								instrID = onlyAnalysis ? instrCtr++ : 
                                     current_graph.addInstruction(ubType, depInstructions);
							}
							ptxInstructions.add(iType);
							if (onlyAnalysis) {
								System.out.println("NEW Instr [" + instrID + "] " + iType
										+ ", DEP INSTR = "
										+ Arrays.toString(depInstructions));
							}
						}
						// ignored instruction: the destination register inherits the latest dependency
						else {
							// An ignored instruction passes on the newest producer among its
							// operands. Example: slots {-1, 7, 3, -2} give 7. Without register
							// operands the result is negative, and addNode skips it later.
							instrID = Math.max(
									Math.max(depInstructions[0], depInstructions[1]),
									Math.max(depInstructions[2], depInstructions[3]));
						}

						String indep = trim(tokens[indepIndx]);
						// The destination register now names this instruction, overwriting any
						// earlier producer.
						if (tokens[indepIndx].trim().startsWith("[")) {
							// a bracketed first operand is an address, its register keeps its producer
						} else if (indep.charAt(0) == '%') {
							if (vars2instCtrs.containsKey(indep)) {
								vars2instCtrs.replace(indep, instrID);
							} else {
								vars2instCtrs.put(indep, instrID);
							}
						} else {
							System.err
									.println("Strange: expecting the indep variable to be a register: '" + indep + "' in line <" + line + ">");
						}
					} else {
						System.err.println("Not understanding first token of line " + lineNbr + " of kernel '" + kernel_name+"': <"+line+">");
					}
				} // code lines of the kernel
			} // while kernel loop
		}

		catch (Exception e) {
			String errorstr = "Error at line " + lineNbr + ": <" + line + ">: " + e;
			System.err.println(errorstr);
			e.printStackTrace();
			errorMessage += errorstr + "\n";
		}
		System.out.println("Instructions of these kernels: "+ptxInstructions);
		return iGraphs;
	}

	public static ArrayList<InstructionGraph> readJGCFromFile(boolean fillLambdas) {
		File file = FileReader.chooseFile("Instruction graph file", "txt");
		return readJGCFromFile(file, fillLambdas);
	}
	
	public static ArrayList<InstructionGraph> readJGCFromFile(File file, boolean fillLambdas) {
		ArrayList<String> all_lines = File2String.readFile(file);
		return readJGC(all_lines, file.getName(), fillLambdas);
	}

	/**
	 * Read from a resource located relative to this class. The graph is named
	 * after the file name without path and extension.
	 */
	public static ArrayList<InstructionGraph> readJGCFromLocalFile(String local_file, boolean fillLambdas) {
		// The resource is resolved relative to this class's package.
		InputStream inputStream = InstructionGraph.class.getResourceAsStream(local_file);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		ArrayList<String> all_lines = File2String.readAllLines(reader);
		
		// The name is cut after the last backslash or slash and before the last dot. Example:
		// 'rodinia\\nw_kernel1.txt' gives 'nw_kernel1'. A dot at index 0 is kept.
		int idx = Math.max(local_file.lastIndexOf('\\'), local_file.lastIndexOf('/'));
		if(idx > 0) {
			local_file = local_file.substring(idx + 1);
		}
		idx = local_file.lastIndexOf('.');
		if(idx > 0) {
			// cut away extension
			local_file = local_file.substring(0,idx);
		}
		return readJGC(all_lines, local_file, fillLambdas);
	}

	public static ArrayList<InstructionGraph> readJGC(StandardDatabase db, String algorithm,
			String kernelName, int kernel_id, int device_id, boolean fillLambdas) {
		String query = "SELECT graph FROM simulations WHERE kernel_id = '" + kernel_id
				+ "' AND device_id = '" + device_id + "'";
		String ptx = db.queryFirst(query);
		String[] lines = ptx.split("\r\n");
		List<String> all_lines = Arrays.asList(lines);
		return readJGC(all_lines, db.name(), fillLambdas);
	}

	
	/**
	 * Maps an instruction number to the instruction numbers it depends on. Repeated calls append,
	 * so duplicates are kept.
	 */
	static void addDependency (Map<Integer,List<Integer>> instructionDependencies, int instr, int depInstr) {
		if(instructionDependencies.containsKey(instr)) {
			List<Integer> deps = instructionDependencies.get(instr);
			deps.add(depInstr);
		} else {
			List<Integer> deps = new ArrayList<Integer>();
			deps.add(depInstr);
			instructionDependencies.put(instr, deps);
		}
		
	} 
	
	/** Read a JGC graph into a single instruction graph. Each line is either
	 * 'LOOP n', 'END' or an instruction line:
	 * &lt;nbr&gt; &lt;subsystem&gt; &lt;small lambda&gt; &lt;big lambda&gt; &lt;forward deps&gt; ... ;... &lt;type&gt;
	 * where the forward dependencies list the instruction numbers that depend
	 * on this instruction. Loops are unrolled, at most 2 levels deep.
	 */
	public static ArrayList<InstructionGraph> readJGC (List<String> all_lines, String sourcename, 
			 boolean fillLambdas) {
		
		ArrayList<InstructionGraph> iGraphs = new ArrayList<InstructionGraph>();
		InstructionGraph current_graph = new InstructionGraph(sourcename);
		iGraphs.add(current_graph);
		
		errorMessage = "";

		// Mapping from instruction types in JGC to microbenchmark types
		Map<String,String> instructionConversion = new HashMap<String,String>();
		instructionConversion.put("ld.global|s32", "MEMORY/Global/Float/MainMemory");
		instructionConversion.put("ld.global.f32.cached", "MEMORY/Global/Float/CacheLevel2");
		instructionConversion.put("st.global|s32", "MEMORY/Global/Float/MainMemory");
		instructionConversion.put("st.global.f32.cached", "MEMORY/Global/Float/CacheLevel2");
		instructionConversion.put("ld.global.u32", "MEMORY/Global/Float/MainMemory");
		instructionConversion.put("st.global.u32", "MEMORY/Global/Float/MainMemory");
		instructionConversion.put("ld.const|f32", "MEMORY/Global/Float/MainMemory");
		instructionConversion.put("ld.local|s32", "MEMORY/Local/Float/MainMemory");
		instructionConversion.put("st.local|s32", "MEMORY/Local/Float/MainMemory");
		instructionConversion.put("st.LOC|s32", "MEMORY/Local/Float/MainMemory");
		instructionConversion.put("ld.LOC|s32", "MEMORY/Local/Float/MainMemory");
		instructionConversion.put("ld.shared.u32", "MEMORY/Local/Float/MainMemory");
		instructionConversion.put("st.shared.u32", "MEMORY/Local/Float/MainMemory");
		instructionConversion.put("ld.shared.f32", "MEMORY/Local/Float/MainMemory");
		instructionConversion.put("st.shared.f32", "MEMORY/Local/Float/MainMemory");
		instructionConversion.put("mad|s32", "COMP/MADD/1");		
		instructionConversion.put("mad|f32", "COMP/MADD/1");
		instructionConversion.put("mad|f64", "COMP/MADD/1");
		instructionConversion.put("mul|f64", "COMP/MADD/1");
		instructionConversion.put("sqrt|f32", "COMP/MADD/1");
		instructionConversion.put("rcp|f64", "COMP/MADD/1");
		instructionConversion.put("add|s32", "COMP/SP/1");
		instructionConversion.put("add|f32", "COMP/SP/1");
		instructionConversion.put("add|f64", "COMP/DP/1");
		instructionConversion.put("or|s32", "COMP/DP/1");
		instructionConversion.put("sub|s32", "COMP/SP/1");
		instructionConversion.put("and|s32", "COMP/SP/1");
		instructionConversion.put("max|s32", "COMP/SP/1");
		instructionConversion.put("neg|s32", "COMP/SP/1");
		instructionConversion.put("shl|s32", "COMP/SP/1");
		instructionConversion.put("branch|n/a", "COMP/SP/1");
		instructionConversion.put("mul|f32", "COMP/SP/1");
		instructionConversion.put("mul|s32", "COMP/SP/1");
		instructionConversion.put("sub|f32", "COMP/SP/1");
		instructionConversion.put("div|f32", "COMP/SP/1"); 

		Map<Integer, List<Integer>> instructionDependencies = new HashMap<Integer, List<Integer>>();
		// instruction numbers in the JGC file mapped to node ids in the graph
		Map<Integer, Integer> local2globalIDs = new HashMap<Integer, Integer>();
		
		int lineNbr = 0;
		
		final int NO_LOOP = -1;
		
		int outer_loop_iterations = NO_LOOP;
		int outer_loop_ctr = 0;
		int outer_loop_line_nbr = NO_LOOP;

		int inner_loop_iterations = NO_LOOP;
		int inner_loop_ctr = 0;
		int inner_loop_line_nbr = NO_LOOP;
		
		String line = null;
		InstructionNode inode = null;
		
		try {
			for (; lineNbr < all_lines.size(); lineNbr++) {
				
				if (lineNbr == 264) {
					line = ""; // debugging hook
				}
				
				line = all_lines.get(lineNbr);

				System.out.println("["+lineNbr+"] "+line);
				
				String[] tokens_in = line.split(" ");
				
				String token0 = tokens_in[0].charAt(0) == ';'? tokens_in[0].substring(1, tokens_in[0].length()) : tokens_in[0]; // the first token may start with ';'
				if (token0.startsWith("LOOP")) {

					if (outer_loop_line_nbr >= 0) {
						if (inner_loop_line_nbr >= 0) {
							System.err.println("Nested loop level 3 not supported... On line "+lineNbr+".");
						}
						// start of inner loop: close the current block
						current_graph.barrier(true);
						inner_loop_iterations = Integer.parseInt(tokens_in[1]);
						inner_loop_ctr = 0;
						inner_loop_line_nbr = lineNbr;
					} else {
						outer_loop_iterations = Integer.parseInt(tokens_in[1]);
						outer_loop_ctr = 0;
						outer_loop_line_nbr = lineNbr;
					}
					// A fresh dependency map is made at the start and at each LOOP line. A jump back resumes
					// after that line, so the map persists across iterations of the same loop but
					// is replaced at the next LOOP line. Instruction lines need the map to exist.
					instructionDependencies = new HashMap<Integer, List<Integer>>();
				} else if (token0.startsWith("END")) {
					
					// Every END closes the block with a branch barrier, whether or not the loop
					// repeats; the result, possibly null, becomes inode for a following SYN.
					inode = current_graph.barrier(true);

					if (inner_loop_line_nbr >= 0) {
						System.out.println("IT OUTER "+outer_loop_ctr+" / " + outer_loop_iterations +
						                 " <> INNER "+inner_loop_ctr+" / "+inner_loop_iterations);
						// Jumping to the LOOP line lets the for loop's increment resume on the
						// first body line. Example: LOOP 2 runs its body twice.
						if((++inner_loop_ctr) < inner_loop_iterations) {
							// go back to loop start
							lineNbr = inner_loop_line_nbr;
						} else {
							// end this loop
							inner_loop_line_nbr = NO_LOOP;
						}
					} else {
						if (outer_loop_line_nbr < 0) {
							System.err.println("END without beginning (Loop statement)");
						}
						if((++outer_loop_ctr) <  outer_loop_iterations) {
							// go back to loop start
							lineNbr = outer_loop_line_nbr;
						} else {
							// end this loop
							outer_loop_line_nbr =  NO_LOOP;
						}
					}
				} else {

					if(instructionDependencies == null) {
						System.err.println("Expected instructionDependencies to be non-null");
					}

					final int instr_nbr = Integer.parseInt(token0);
				    final String subsystem = tokens_in[1];
				    if (!(subsystem.equals("SYN") || subsystem.equals("ALU") || subsystem.equals("MEM")
				    		|| subsystem.equals("LOC")
				    		)) {
				    	System.err.println("Unknown subsystem: " + subsystem);
				    }
	                final float small_lambda = Float.parseFloat(tokens_in[2]);
	                final float big_lambda = Float.parseFloat(tokens_in[3]);
	                String[] tokens_deps = tokens_in[4].split(",");
	                // the listed instructions depend on this one
	                for (String token_dep : tokens_deps) {
	                	if (token_dep.length() > 0) {
	                		int instr_nbr_forward = Integer.parseInt(token_dep);
	                		addDependency(instructionDependencies, instr_nbr_forward, instr_nbr);
	                	}
	                }

	                // the instruction type follows the token starting with ';'
	                int i = 5;
	                // The type is the token after the first token starting with ';', searched from
	                // the sixth token on. A line without such a token throws and ends the read.
	                while (tokens_in[i].length() == 0 || tokens_in[i].charAt(0) != ';') {
	                	++i;
	                }
	                String instr_type = tokens_in[i + 1];

				    if (subsystem.equals("SYN")) {
				    	// A SYN line becomes a synchronization barrier carrying the line's type
				    	// and lambdas, even when fillLambdas is false.
				    	BarrierNode inode_new = current_graph.barrier(false);
				    	if(inode_new != null) {
				    		inode = inode_new;
				    		inode_new.type = instr_type;
				    		inode_new.setLambdas(small_lambda, big_lambda);
				    		continue;
				    	}
				    	// With no leaves after the last barrier, the last branch barrier is turned
				    	// into a synchronization barrier instead of adding a new one.
				    	if(inode != null && inode instanceof BarrierNode
				    			&& ! ((BarrierNode) inode).synchronization()) {
				    		// the last barrier becomes a synchronization barrier
				    		((BarrierNode) inode).setBarrierType(BarrierNode.TYPE.SYNCHRONIZATION);
				    		if(fillLambdas) {
				    			System.out.println("Changed barrier into SYNC");
				    			inode.type = instr_type;
				    			inode.setLambdas(small_lambda, big_lambda);
				    		}
				    	}
				    	continue;
				    }

				    int[] depInstructions = null;
					if(instructionDependencies.containsKey(instr_nbr)) {
				    	List<Integer> deps = instructionDependencies.get(instr_nbr);
				    	depInstructions = new int[deps.size()];
		                for (int j = 0; j < deps.size(); j++) {
					    	// local2globalIDs keeps the node from the latest pass, so in an
					    	// unrolled loop a dependency links to the most recent instance.
					    	Integer global_node_id = local2globalIDs.get(deps.get(j));
				    	    if(global_node_id == null) {
                            	System.err.println("Cannot find global id of local instruction id " + deps.get(j));
                            	depInstructions[j] = -1;
				    	    } else {
	                    	    depInstructions[j] = global_node_id;
				    	    }
				        }
					}
					String ubType = instructionConversion.get(instr_type);
					if (ubType == null) {
						System.err.println("Unknown conversion for instruction: " + instr_type);
						// An unconverted type skips the node, and instructions depending on it
						// later report a missing global id.
						continue;
					}
					int new_i = current_graph.addInstruction(ubType, depInstructions);
				    inode = (InstructionNode) current_graph.getNode(new_i);

				    // Only with fillLambdas does the node get the JGC type and the file's lambdas;
				    // otherwise the converted microbenchmark type stays.
				    if(fillLambdas) {
				    	inode.type = instr_type;
				    	inode.setLambdas(small_lambda, big_lambda);
				    }
				    local2globalIDs.put(instr_nbr, new_i);
				}
			} // for each line
		} catch (Exception e) {
			// Any parse error stops reading, but the partly built graph is still returned.
			System.err.println("Error with line "+lineNbr+": "+line);
			System.err.println("Exception "+e);
			e.printStackTrace();
		}


		// The graph is marked latency-based only when lambdas came from the file, bypassing the
		// type/latency check.
		current_graph.haveLatencies = fillLambdas;
		return iGraphs;
	}
	
	/**
	 * Write the graph in the text format of {@link #read(Reader, String, String)}:
	 * a GRAPH line, then per instruction its id, its type (or pipeline and
	 * latencies) and the ids of its parent instructions; barriers are written
	 * as 'barrier'.
	 */
	public String toText() {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("GRAPH ");
		strbuf.append(name());
		strbuf.append('\n');
		for (Node n : nodes()) {
			if (n instanceof InstructionNode) {
				InstructionNode inode = (InstructionNode) n;
				if (inode instanceof BarrierNode) {
					// This is written in lower case; read compares with equalsIgnoreCase, so it
					// reads back as BARRIER.
					strbuf.append("barrier\n");
					continue;
				}
				// The node id serves as label; read maps labels to newly assigned ids, so ids may
				// differ after reading back.
				strbuf.append(inode.id());
				strbuf.append(' ');
				if (haveLatencies) {
					strbuf.append(inode.pipeline().toString().toLowerCase());
					strbuf.append(' ');
					strbuf.append(inode.issueLatency());
					strbuf.append(' ');
					strbuf.append(inode.completionLatency());
					strbuf.append(' ');
				} else {
					strbuf.append(inode.type);
					strbuf.append(' ');
				}
				// A space follows every parent, even a skipped barrier parent, and read ignores
				// the resulting empty tokens.
				for (Node p : n.parents()) {
					if (p instanceof InstructionNode
							&& !(p instanceof BarrierNode)) {
						strbuf.append(p.id());
					}
					strbuf.append(' ');
				}
				strbuf.append('\n');
			}
		}
		return strbuf.toString();
	}
	
	@Override
	public InstructionGraph clone() {
		InstructionGraph o = null;
		o = (InstructionGraph) super.clone();
		
		// The collections are copied, so the clone can gain leaves or thread links without
		// changing the original's lists; their elements are shared.
		o.leaveNodes = new LinkedList<InstructionNode>(leaveNodes);
		o.threadLinks = threadLinks == null ? null : new ArrayList<Link>(threadLinks);
		o.usedLambdas = usedLambdas == null ? null : new TreeSet<uB>(usedLambdas);
		o.unknownLambdas = unknownLambdas == null ? null : new TreeSet<uB>(
				unknownLambdas);
		
		return o;
	}
}
