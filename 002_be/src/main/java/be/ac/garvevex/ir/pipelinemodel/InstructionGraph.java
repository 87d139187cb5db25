package be.ac.garvevex.ir.pipelinemodel;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.GraphPanel;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;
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
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This class represents a partial order of instructions. A directed link between 
 * node A and node B means that instruction A needs to be executed before instruction
 * B. B can only be executed when all its parents are executed. 
 * 
 * An instruction either uses the computation pipeline or the communication pipeline.
 * 
 * This graph also supports a special barrier node: any instruction that succeeds a barrier
 * needs to be issued after all preceding instructions are completed.
 * 
 * Dependencies are checked with {@link #link(int, int)}: 
 * a link from i1 to i2 is not allowed when i1 precedes the last barrier.
 */
public class InstructionGraph extends Graph implements Cloneable {
    
    private static final long serialVersionUID = 1L;

    /**
     * Reads instruction graphs from a chosen file and shows the first one in a frame.
     */
    public static void main(String[] args) {
        Vector<InstructionGraph> v = null;
        v = InstructionGraph.readFromFile(" ");                      // delimiter = space
        if ( v == null || v.isEmpty() )
            return;
        
        // layout
        InstructionGraph igraph = v.get(0);
        igraph.arrangeLeft2Right(800,10);
        
        GraphPanel igpanel = new GraphPanel(igraph);
        igpanel.setPreferredSize(new Dimension(800,500));
        GUI.showInFrame(igpanel, "Test graph parsing", true);
    }

    /** Counter used to give each graph an id. */
    static int graphCounter = 0;
    final int id;
    
    /** Whether the nodes were defined with instruction types or with latencies.
     * Initially set to false. The add methods do not allow mixing both. */
    public boolean haveInstructionTypes = false;
    public boolean haveLatencies = false;

    /** Used microbenchmarks with their lambda values. */
    public Set<uB> usedLambdas = null;
    /** All nodes for which the corresponding uB has no set of lambdas. */
    public Set<uB> unknownLambdas = null;
    
    /** Set of leave nodes: nodes that have no children. */
    public LinkedList<InstructionNode> leaveNodes = new LinkedList<InstructionNode>();
    /** Links from the threads to the instruction nodes. */
    List<Link> threadLinks;
    
    /**
     * Create an instruction graph.
     */
    public InstructionGraph(String name) {
        super(name);
        id = graphCounter;
        ++graphCounter;
        // The node counter is static and shared by all graphs. barrier() refuses to run while it
        // is 0, so creating any new graph re-arms that check even for a graph that is still being
        // built.
        InstructionNode.NodeCounter = 0;
    }

    /**
     * @return number of computation instructions in this graph.
     */
    public int nbrCompInstructions() {
        return nbrInstructionsOfSubsystem(Instruction.PIPELINE.COMP);
    }
    
    /**
     * @return number of memory (global/constant) instructions in this graph.
     */
    public int nbrCommInstructions() {
        return nbrInstructionsOfSubsystem(Instruction.PIPELINE.MEMORY);
    }
    
    /**
     * Returns true if the graph contains instructions using local memory.
     */
    public boolean usingLocalMemory() {
        if ( nbrInstructionsOfSubsystem(Instruction.PIPELINE.LOCAL) > 0 )
            return true;
        return false;
    }
    
    /**
     *
     * @param pipeline
     * @return the number of instructions using the specified subsystem.
     */
    public int nbrInstructionsOfSubsystem(Instruction.PIPELINE pipeline) {
        int ctr = 0;
        for (Node n : nodes()) {
            if ( n instanceof InstructionNode )
                if ( ((InstructionNode)n).pipeline == pipeline )
                    ++ctr;
        }
        return ctr;
    }
    
    /**
     * This is null until the first barrier(). Every node added afterwards is ordered after it.
     */
    InstructionNode last_barrier = null;
    
    /**
     * Add an instruction to this graph. The instruction depends on all instructions
     * that were added last to the graph. This excludes the instructions before the barriers
     * 
     * @param iType 
     */
    public int addInstruction(String iType) { // add dependency
        haveInstructionTypes();

        InstructionNode i = new InstructionNode(this, iType);
        return addNode(i);
    }
    
    /**
     * @see #addInstruction(String) 
     * @param iType
     * @param dependentInstr 
     */
    public int addInstruction(String iType, int dependentInstr) { // add dependency
        haveInstructionTypes();

        InstructionNode i = new InstructionNode(this, iType);
        return addNode(i, dependentInstr);
    }
    
    /**
     * @see #addInstruction(String) 
     * @param iType
     * @param dependentInstr1
     * @param dependentInstr2
     */
    public int addInstruction(String iType, int dependentInstr1, int dependentInstr2) { // add dependency
        return addInstruction(iType, new int[]{dependentInstr1, dependentInstr2});
    }
    
    /**
     * @see #addInstruction(String) 
     * @param iType
     * @param dependentInstructions 
     */
    public int addInstruction(String iType, int[] dependentInstructions) { // add dependency
        haveInstructionTypes();

        InstructionNode i = new InstructionNode(this, iType);
        return addNode(i, dependentInstructions);
    }

    /**
     * Add an instruction to this graph. The instruction depends on all instructions
     * that were added last to the graph. This excludes the instructions before the barriers
     * 
     * @param issueLatency issue latency measured in clock cycles 
     * @param completionLatency completion latency measured in clock cycles
     */
    public int addComp(float issueLatency, float completionLatency) { // add dependency
        haveLatencies();

        InstructionNode i = new InstructionNode(this, Instruction.PIPELINE.COMP, issueLatency, completionLatency);
        return addNode(i);
    }

    /**
     * @see #addComp(float,float) Add an instruction to this graph. The instruction depends on the parent with id <code>dependentInstr</code>
     * @param dependentInstr the id of the parent instruction.
     */
    public int addComp(float issueLatency, float completionLatency, int dependentInstr) { // add dependency
        haveLatencies();

        InstructionNode i = new InstructionNode(this, Instruction.PIPELINE.COMP, issueLatency, completionLatency);
        return addNode(i, dependentInstr);
    }

    /**
     * @see #addComp(float,float)
     * @param dependentInstructions the ids of the parent instructions.
     */
    public int addComp(float issueLatency, float completionLatency, int[] dependentInstructions) { // add dependency
        haveLatencies();

        InstructionNode i = new InstructionNode(this, Instruction.PIPELINE.COMP, issueLatency, completionLatency);
        return addNode(i, dependentInstructions);
    }
    
    /**
     * Add an instruction to this graph. The instruction depends on all instructions
     * that were added last to the graph. This excludes the instructions before the barriers
     * 
     * @param iType 
     */
    public int addComp(uBComp.INSTRUCTION_TYPE iType) { // add dependency
        haveInstructionTypes();

        InstructionNode i = new InstructionNode(this, iType);
        return addNode(i);
    }
    
    /**
     * @see #addComp(uBComp.INSTRUCTION_TYPE) Add an instruction to this graph. The instruction depends on the parent with id <code>dependentInstr</code>
     */
    public int addComp(uBComp.INSTRUCTION_TYPE iType, int dependentInstr) { // add dependency
        haveInstructionTypes();

        InstructionNode i = new InstructionNode(this, iType);
        return addNode(i, dependentInstr);
    }
    
    public int addComp(uBComp.INSTRUCTION_TYPE iType, int dependentInstr1, int dependentInstr2) { // add dependency
        return addComp(iType, new int[]{dependentInstr1, dependentInstr2});
    }

    /**
     * @see #addComp(uBComp.INSTRUCTION_TYPE)
     */
    public int addComp(uBComp.INSTRUCTION_TYPE iType, int[] dependentInstructions) { // add dependency
        haveInstructionTypes();

        InstructionNode i = new InstructionNode(this, iType);
        return addNode(i, dependentInstructions);
    }
    
    /**
     * Add an instruction to this graph. The instruction depends on all instructions
     * that were added last to the graph. This excludes the instructions before the barriers
     * 
     * @param issueLatency issue latency measured in clock cycles 
     * @param completionLatency completion latency measured in clock cycles
     */
    public int addComm(float issueLatency, float completionLatency) { // add dependency
        haveLatencies();

        InstructionNode i = new InstructionNode(this, Instruction.PIPELINE.MEMORY, issueLatency, completionLatency);
        return addNode(i);
    }

    /**
     * @see #addComm(float,float) Add an instruction to this graph. The instruction depends on the parent with id <code>dependentInstr</code>
     * @param dependentInstr the id of the parent instruction.
     */
    public int addComm(float issueLatency, float completionLatency, int dependentInstr) { // add dependency
        haveLatencies();

        InstructionNode i = new InstructionNode(this, Instruction.PIPELINE.MEMORY, issueLatency, completionLatency);
        return addNode(i, dependentInstr);
    }

    /**
     * @see #addComm(float,float)
     * @param dependentInstructions the ids of the parent instructions.
     */
    public int addComm(float issueLatency, float completionLatency, int[] dependentInstructions) { // add dependency
        haveLatencies();

        InstructionNode i = new InstructionNode(this, Instruction.PIPELINE.MEMORY, issueLatency, completionLatency);
        return addNode(i, dependentInstructions);
    }
    
    /**
     * Add an instruction to this graph. The instruction depends on all instructions
     * that were added last to the graph. This excludes the instructions before the barriers
     * 
     * @param memType 
     */
    public int addComm(uBMem.MEMORY_TYPE memType) { // add dependency
        haveInstructionTypes();

        InstructionNode i = new InstructionNode(this, memType);
        return addNode(i);
    }
    
    /**
     * @see #addComm(uBMem.MEMORY_TYPE) Add an instruction to this graph. The instruction depends on the parent with id <code>dependentInstr</code>
     */
    public int addComm(uBMem.MEMORY_TYPE memType, int dependentInstr) { // add dependency
        haveInstructionTypes();

        InstructionNode i = new InstructionNode(this, memType);
        return addNode(i, dependentInstr);
    }
    
    public int addComm(uBMem.MEMORY_TYPE memType, int dependentInstr1, int dependentInstr2) { // add dependency
        return addComm(memType, new int[]{dependentInstr1, dependentInstr2});
    }

    /**
     * @see #addComm(uBMem.MEMORY_TYPE)
     */
    public int addComm(uBMem.MEMORY_TYPE memType, int[] dependentInstructions) { // add dependency
        haveInstructionTypes();

        InstructionNode i = new InstructionNode(this, memType);
        return addNode(i, dependentInstructions);
    }

    /////////////////
    // Private helper methods for node insertion. i is the node to be added (id is already fixed and won't change).
    
    /** 
     * Add an instruction to the graph. The instruction depends on all instructions
     * in this graph that were last added. 
     */
    private int addNode(InstructionNode i) {
        // Nothing links to this node except the last barrier, if there is one. Without a barrier
        // it becomes a root.
        leaveNodes.add(i);
        
        if ( last_barrier != null )
            link(last_barrier.id(), i.id());

        return i.id();
    }
    
    /**
     * Add an instruction to this graph. The instruction depends on the parent with id <code>dependentInstr</code>.
     * When that parent precedes the last barrier, the instruction depends on the barrier instead.
     * @param dependentInstr the id of the parent instruction.
     */
    private int addNode(InstructionNode i, int dependentInstr) { // add dependency
        leaveNodes.add(i);

        // The parent was added before the last barrier, so linking it directly would fail the
        // check in link(). The barrier already orders it, so the node hangs off the barrier
        // instead. For example, with the barrier at id 5 and parent 3, the link is 5 -> i.
        if ( last_barrier != null && last_barrier.id() > dependentInstr )
            link(last_barrier.id(), i.id());
        else
            link(dependentInstr, i.id());
        
        return i.id();
    }
    
    /**
     * Add an instruction to this graph. The instruction depends on the parents with ids <code>dependentInstructions</code>.
     * @param dependentInstructions the ids of the parent instructions.
     * @see #addNode(be.ac.garvevex.ir.pipelinemodel.InstructionNode, int) 
     */
    private int addNode(InstructionNode i, int[] dependentInstructions) { // add dependency
        if ( dependentInstructions.length == 0 )
            return addNode(i);
        
        leaveNodes.add(i);
        
        // Link instruction to the dependent instructions.
        boolean has_dependency = false;
        for (int dep_instr : dependentInstructions) {
            // Negative ids, such as the -1 that read() leaves for an unresolved label, mean "no
            // dependency" and are skipped.
            if ( dep_instr >= 0 ) {
                // Parents from before the last barrier are dropped, because the barrier already
                // orders them. An id equal to the barrier's id is dropped here too, but the
                // fallback below links the barrier anyway.
                if ( last_barrier == null || last_barrier.id() < dep_instr ) {
                    link(dep_instr, i.id());
                    has_dependency = true;
                }
            }
        }

        // If no dependencies could be found then the dependent instruction
        // is prior a barrier, which implies that it should depend also on the last barrier.
        if ( !has_dependency && last_barrier != null ) {
            link(last_barrier.id(), i.id());
        }
        
        // Without a barrier and without any id >= 0, the node is left with no parent and stays a
        // root.
        return i.id();
    }

    /**
     * Latency-defined and type-defined nodes must not be mixed in one graph. The first add decides
     * the mode, and a later add of the other kind throws.
     */
    private void haveLatencies() {
        if ( haveInstructionTypes )
            throw new IllegalArgumentException("Cannot create an instruction graph with nodes defined with latencies, since other nodes where defined with instruction types.");
        haveLatencies = true;
    }

    private void haveInstructionTypes() {
        if ( haveLatencies )
            throw new IllegalArgumentException("Cannot create an instruction graph with nodes defined with instruction types, since other nodes where defined with latencies.");
        haveInstructionTypes = true;
    }
    
    /** 
     * Link a parent to a child instruction. The parent is removed from the 
     * list of leaves.
     */
    private void link(int i1, int i2) {
        // A parent may be the barrier itself or anything after it. Any lower id crosses the
        // barrier and is rejected with an IllegalArgumentException.
        if ( last_barrier != null && i1 < last_barrier.id() )
            throw new IllegalArgumentException("Because of barrier at instruction "+last_barrier.id()+" you should not link an instruction from before the barrier ("+i1+") to one after the barrier ("+i2+").");
        
        InstructionNode instr1 = (InstructionNode)getNode(i1);
        InstructionNode instr2 = (InstructionNode)getNode(i2);
        new Link(this,instr1,instr2);

        // Only childless nodes stay in leaveNodes, and these are the nodes the next barrier() will
        // link to.
        leaveNodes.remove(instr1);
    }
    
    /**
     * Add a barrier which depends on all the nodes added after the previous barrier
     * and on which all nodes added after this barrier will depend.
     */
    public void barrier() {
        // The counter is 0 until the first node of the most recently created graph exists.
        if ( InstructionNode.NodeCounter == 0 )
            throw new IllegalArgumentException("A barrier at the start of the program makes no sense. It is forbidden.");
        
        InstructionNode instrB = new BarrierNode(this);
        // The barrier depends on every node that gained no child since the previous barrier.
        for ( InstructionNode leave : leaveNodes) {
            new Link(this, leave, instrB);
        }

        last_barrier = instrB;
        // The barrier itself is not a leaf. The next barrier therefore links only to nodes added
        // after this one.
        leaveNodes = new LinkedList<InstructionNode>();
    }

    /***
     * Traverse through all instruction nodes and set the latencies of the used 
     * lambdas of their microbenchmarks.
     * When lambdas of a microbenchmark cannot be found, they are set to 1 and 4.
     * Afterwards haveLatencies is set to true.
     * @param device the device for which the lambdas are looked up
     * @return the used uBs
     */
    public Set<uB> setLambdas(OpenCLDevice device) {

        // The microbenchmark list is built once and kept on the device, so later calls reuse it.
        if ( device.mbList == null || device.mbList.size() == 0 ) {
            uBType root = GPUPerfDB.source == GPUPerfDB.SOURCE.HARDCODED ?
                                            Lambdas.getAllHardcodedLambdas(device.deviceName) :
                                            uBType.createHierarchyTree();
            device.mbList = root.toListOfMicrobenchmarks();
        }
        
        usedLambdas = new TreeSet<uB>();
        unknownLambdas = new TreeSet<uB>();
        for ( Node node : nodes() ) {
            // Thread nodes are skipped before the cast to InstructionNode.
            if ( node instanceof ThreadNode ) continue;
            
            InstructionNode inode = (InstructionNode)node;
            if ( inode instanceof BarrierNode ) continue;
            
            if ( inode.type == null ) {
                System.err.println("Empty type in microbenchmark tree: "+inode+" (InstructionGraph.setLambdas) ");
                continue;
            }

            uBType ub_type = uB.findInList(device.mbList, inode.type);

            // Lambdas found this way are set on this node only. The type is not added to
            // usedLambdas or unknownLambdas.
            if ( ub_type == null ) {
                System.err.println("Unknown type in microbenchmark tree: "+inode.type+" (InstructionGraph.setLambdas) ");
                
                // try to get the lambdas from GPUPerfDB
                Lambdas lambdas = GPUPerfDB.getLambdas(device.deviceName, inode.type);
                if ( lambdas != null )
                    inode.setLambdas(lambdas);

                continue;
            }

            // Go through the hierarchy of defaults until we have a microbenchmark.
            while ( ! (ub_type instanceof uB) ) {
                // This relies on every chain of defaultChild links ending in a uB.
                ub_type = ub_type.defaultChild;
            }
            uB ub = (uB)ub_type;
            
            // The lambdas are stored on the uB object in device.mbList. Later graphs on the same
            // device reuse them without looking them up again.
            if ( ub.lambdas == null )
                ub.lambdas = GPUPerfDB.getLambdas(device.deviceName, inode.type);

            if ( ub.lambdas == null ) {
                System.err.println("microbenchmark of ub (node "+inode.type+") unknown for "+device.deviceName + " (in InstructionGraph.setLambdas) ");
                
                // default dummy lambdas
                System.err.println("Lambdas are set to 1 and 4, consider an alternative instruction type?");
                // This fallback is also written into the shared uB, so it sticks for the device
                // until mbList is rebuilt.
                ub.lambdas = new Lambdas(1.0,4.0);
            }
            
            // collect unknown 
            if ( ub.lambdas.smallLambda == 0 || ub.lambdas.bigLambda == 0 )
                unknownLambdas.add(ub);

            inode.setLambdas( ub.lambdas );
            usedLambdas.add(ub);
        }
        
        if ( unknownLambdas.size() > 0 )
            System.err.println("The following lambdas of <"+toString()+"> are unknown for device <"+device.deviceName+"> (in InstructionGraph.setLambdas): ");
        boolean first = true;
        for (uB ub : unknownLambdas) {
            if ( first ) first = false;
            else System.err.print(", ");
            System.err.print(ub);
        }
        // This newline is printed even when no lambdas are unknown.
        System.err.println();
        
        // Types stay set, so after this call both flags are true and every add method throws.
        // toText() also switches to its latency form.
        haveLatencies = true;
        
        return usedLambdas;
    }

    /**
     * Add threads at the top of the graph, linked to the first instruction.
     *
     * @param nbrWorkGroups   the number of work groups ( if >1, then the
     * parameter nbrThreads will be the threads in each work group)
     * @param nbrThreads the number of threads
     */
    public void setThreads(int nbrWorkGroups, int nbrThreads) {
        // Get the rightmost x value
        int x_max = 0;
        for (int i = 0; i < nbrNodes(); i++) {
            if (getNode(i).x() > x_max) {
                x_max = getNode(i).x();
            }
        }

        threadLinks = new ArrayList<Link>(nbrThreads);
        for (int w = 0; w < nbrWorkGroups; w++) {
            for (int t = 0; t < nbrThreads; ++t) {
                // Threads are laid out in one row, 40 pixels apart, at y = 15. With 2 groups of 3
                // threads, thread 0 of group 1 sits at x = (0 + 3 + 1) * 40 = 160. A single group
                // passes -1 as the work group.
                ThreadNode thr = new ThreadNode(this, (t + w * nbrThreads + 1) * 40, 15, (nbrWorkGroups == 1) ? -1 : w, t);
                // Every thread starts out linked to node 0. linkThreadToInstruction() can redirect
                // a link later.
                Link l = new Link(this, thr, this.getNode(0));
                l.setColor(Color.BLACK);
                l.setSize(2);
                threadLinks.add(l);
            }
        }
    }

    /**
     * thread is the flat index t + w * nbrThreads, in creation order. Before setThreads() has run,
     * this does nothing.
     */
    public void linkThreadToInstruction(int thread, int instruction) {
        if ( threadLinks != null )
            threadLinks.get(thread).setTo(getNode(instruction));
    }
    
    /**
     *
     * @param delimiter In command line call: specify with quotes such as " "
     * @return the graphs read, or null if the file was not found
     */
    public static Vector<InstructionGraph> readFromFile(String delimiter) {
        // Choose a file
        File file = FileReader.chooseFile("Instruction graph file", "txt");
        java.io.FileReader fr = null;
        try {
            fr = new java.io.FileReader(file);
        } 
        catch (FileNotFoundException e) {
            System.err.println("File not found: "+file.getName());
            // null is returned when the file cannot be opened.
            return null;
        }

        // Read from a the file
        Vector<InstructionGraph> v = read(fr, file.getName(), delimiter);
        
        // Close
        try {
            fr.close();
        } catch (IOException ioe) { }

        return v;
    }
    
    public static Vector<InstructionGraph> readFromText(String text) {

        return read(new StringReader(text), "graph", " ");
    }
    
    public static Vector<InstructionGraph> readFromText(String text, String delimiter) {

        return read(new StringReader(text), "graph", delimiter);
    }
    
    /** The error messages collected during the latest read. */
    static String errorMessage;

    /**
     * Read instruction graphs from a reader.
     * 
     * FORMAT:
     * Comment lines start with "//".
     * A graph is defined starting with the line "GRAPH <name>"
     * Every instruction node should be defined on a new line: <label> <instruction type> <depencies>
     * A node with latencies, as toText() writes it: <label> comp|mem|memory|global|local <issue latency> <completion latency> <depencies>
     * A line starting with barrier will be interpreted as a barrier.
     * Lines between "LOOP <iterations>" and "END" are repeated.
     * 
     * @return the read instruction graphs.
     */
    public static Vector<InstructionGraph> read(Reader reader, String readername, String delimiter) {

        Vector<InstructionGraph> iGraphs = new Vector<InstructionGraph>();
        // errorMessage is static and reset on each call, so it holds only the messages of the
        // latest read.
        errorMessage = "";
        
        // Set per instruction line: true for the form toText() writes after setLambdas(),
        // <label> comp|mem|memory|global|local <issue latency> <completion latency> <dependencies>.
        boolean GRAPH_WITH_LATENCIES = false; // if false graph has instructions

        int lineNbr = 0;
        try {
            BufferedReader in = new BufferedReader(reader);
            String line=null;

            // This graph collects instruction lines that come before any GRAPH line and is named
            // after the reader.
            InstructionGraph current_graph = new InstructionGraph(readername);
            // Initialize the label->node_id map.
            Map<String, Integer> labels2nodeIDs = new HashMap<String, Integer>();

            // read the instruction types tree.
            uBType instructionTree = uBType.createHierarchyTree();
            
            //saving all lines (such that we can hop to other lines if we enter a loop)
            List<String> all_lines= new ArrayList<String>();
            // All lines are buffered, already trimmed, so that END can jump back by resetting
            // lineNbr.
            while( (line=in.readLine())!=null){
                line = line.trim();
                all_lines.add(line);
            }
            int NBR_LINES=all_lines.size();
     
            // A count of 0 means "not inside a loop at this level". A LOOP line whose count parses
            // as 0 therefore opens no loop.
            int outer_loop_its = 0, // initialisation - 0 iterations: <=> no loop
                outer_loop_ctr = 0,
                outer_loop_start = 0;
            
            int inner_loop_its = 0,
                inner_loop_ctr = 0,
                inner_loop_start = 0;
            
            while( lineNbr<NBR_LINES ){
                
                line=all_lines.get(lineNbr++);                      // Retrieve saved line      
                // String.split treats the delimiter as a regular expression. Consecutive
                // delimiters yield empty tokens, and a blank line yields one empty token. Such a
                // line is then reported as a malformed instruction line.
                String [] tokens = line.split(delimiter);           // Split on the delimiter

                // Only a first token starting with "//" makes the whole line a comment. Later in a
                // line, "//" must stand as its own token to cut off the rest.
                if ( tokens[0].startsWith("//") )                   // Comment
                    continue;
                
                else if ( tokens[0].equalsIgnoreCase("GRAPH") ) {

                    // A section that produced no nodes is dropped, as is the default graph when
                    // nothing comes before the first GRAPH line.
                    if ( current_graph.nbrNodes() > 0 )
                        iGraphs.addElement(current_graph);
                    
                    // Form the name of the graph: all "tokens" after "GRAPH" form the name
                    String name = "";
                    // The name stops at a "//" token. An unnamed graph gets the reader name plus
                    // the count of graphs stored so far, e.g. "graph2" from readFromText when two
                    // graphs are already stored.
                    for ( int i=1; i<tokens.length && ! tokens[i].equalsIgnoreCase("//"); ++i) {
                        if ( i>1 ) name += " ";
                        name += tokens[i];
                    }
                    // Give a unique name when no name was found.
                    if ( name.length() == 0 )
                        name = readername + iGraphs.size();
                    
                    current_graph = new InstructionGraph(name);
                    labels2nodeIDs.clear();
                    continue;
                }
                else if ( tokens[0].equalsIgnoreCase("BARRIER") ) {
                    // A barrier before the first node is rejected and the line is ignored.
                    try {
                        current_graph.barrier();
                    }
                    catch (IllegalArgumentException e) {
                        error("Error at line "+lineNbr+": "+e.getMessage()+" Line is ignored.");
                    }
                    continue;
                }
                else if ( tokens[0].equalsIgnoreCase("LOOP") ) {
                    
                    int tmp_loop_ctr = 0;
                    if ( tokens.length < 2 ) {
                        error("Error at line "+lineNbr+": expecting number of iterations after loop. Line is ignored");

                        continue;
                    }
                    else {  // Should be an integer for the number of iterations
                        try
                        {
                            tmp_loop_ctr=Integer.parseInt( tokens[1] );
                        }
                        catch( NumberFormatException e )
                        {
                            error("Error at line "+lineNbr+": expecting number of iterations after loop ("+(tokens[1])+") cannot be parsed into an integer. Line is ignored");

                            continue;
                        }
                    }

                    if ( tmp_loop_ctr <= 0 ) {
                        error("Error at line "+lineNbr+": number of iterations after loop should be positive. Line is ignored");

                        continue;
                    }

                    // Here lineNbr already points past the LOOP line, so a jump back resumes at
                    // the first line of the body.
                    if ( outer_loop_its == 0 ) { // a loop is not nested inside another loop
                        outer_loop_its = tmp_loop_ctr;
                        outer_loop_start = lineNbr;
                        outer_loop_ctr = 0;
                    }
                    else if ( inner_loop_its > 0 ) { //nested loop start encountered, but we currently have already 2 levels of nested loops
                        error("Error at line "+lineNbr+": more than 2 levels of nested loops are not supported yet, sorry. Line is ignored");

                        continue;
                    }
                    else{
                        // A LOOP inside the outer loop becomes the inner loop. A third level is
                        // refused above.
                        inner_loop_its = tmp_loop_ctr;
                        inner_loop_start = lineNbr;
                        inner_loop_ctr = 0;
                    }
                    continue;
                }
                
                else if ( tokens[0].equalsIgnoreCase("END") ) { // the end of a loop
                    // END closes the inner loop first. With LOOP 3, the counter reaches 1 and 2
                    // and jumps back each time, then exits at 3, so the body runs three times.
                    if ( inner_loop_its > 0 ) {
                        if( ++inner_loop_ctr == inner_loop_its ) { // inner loop until end
                            inner_loop_ctr = 0;
                            inner_loop_its = 0;
                        }
                        else {
                            lineNbr = inner_loop_start;
                        }
                    }
                    else if ( outer_loop_its <= 0 ) {
                        error("Error at line "+lineNbr+": END without a matching LOOP. Line is ignored");
                    }
                    else {
                        if( ++outer_loop_ctr == outer_loop_its ) { // outer loop until end
                            outer_loop_ctr = 0;
                            outer_loop_its = 0;
                        }
                        else {
                            lineNbr = outer_loop_start;
                        }
                    }
                    continue;
                }
                else{ // Instruction node (also means label)

                    try {

                        GRAPH_WITH_LATENCIES = tokens.length > 1 && tokens[1].matches("comp|mem|memory|global|local");
                        float issueL = 0f, complL = 0f;
                        int idx_start_dep_nodes;
                        if ( GRAPH_WITH_LATENCIES ) {
                            idx_start_dep_nodes = 4;
                            // <..> = label COMP/MEMORY issuelatency completionlatency
                            if ( tokens.length < 4 || tokens[1].equalsIgnoreCase("//") || tokens[2].equalsIgnoreCase("//") || tokens[3].equalsIgnoreCase("//") ) {
                                error("Error at line "+lineNbr+": minimally expecting <label> COMP/MEMORY <issuelatency> <completionlatency>.  Line is ignored.");
                                continue;
                            }
                            // Inside a loop, each pass re-adds the same labels, so repeats are
                            // allowed there.
                            if ( labels2nodeIDs.containsKey(tokens[0]) && outer_loop_its == 0 ) {
                                error("Error at line "+lineNbr+": instruction label <"+tokens[0]+"> already exists. Line is ignored");
                                continue;
                            }

                            try {
                                issueL = Float.parseFloat(tokens[2]);
                            }
                            catch( NumberFormatException e ) {
                                error("Error at line "+lineNbr+": issue latency ("+(tokens[2])+") cannot be parsed into a float. Line is ignored");
                                continue;
                            }

                            try {
                                complL = Float.parseFloat(tokens[3]);
                            }
                            catch( NumberFormatException e ) {
                                error("Error at line "+lineNbr+": completion latency ("+(tokens[3])+") cannot be parsed into a float. Line is ignored");
                                continue;
                            }
                        }
                        else {
                            idx_start_dep_nodes = 2;
                            if ( tokens.length < 2 || tokens[1].equalsIgnoreCase("//") ) {
                                error("Error at line "+lineNbr+": minimally expecting <label> <instruction type>.  Line is ignored.");
                                continue;
                            }
                            if ( labels2nodeIDs.containsKey(tokens[0]) && outer_loop_its == 0 ) {
                                error("Error at line "+lineNbr+": instruction label <"+tokens[0]+"> already exists. Line is ignored");
                                continue;
                            }
                            // An unknown type is only reported. The line is still added.
                            if ( instructionTree.findNode(tokens[1]) == null ) {
                                error("Error at line "+lineNbr+": instruction <"+tokens[1]+"> unknown.");
                                // can still be a gpu specific instruction... watch out
                            }
                        }

                        //Get numbers of dependent nodes.
                        int i=idx_start_dep_nodes;
                        while ( i<tokens.length && ! tokens[i].equalsIgnoreCase("//") )
                            i++;

                        // Dependencies are the tokens from idx_start_dep_nodes up to the first comment token
                        int nbrTokens = i-idx_start_dep_nodes;
                        // Entries stay -1 unless a label resolves, and addNode skips negative ids.
                        int[] depI = new int[nbrTokens]; // = if tokens.length = idx_start_dep_nodes: no dependencies
                        for (int j = 0; j < nbrTokens; j ++) {
                            depI[j]=-1;
                        }

                        for (i=idx_start_dep_nodes; i< idx_start_dep_nodes+nbrTokens; i++) {
                            String token = tokens[i];

                            token = token.trim();

                            if(token.contains("//"))
                                break;

                            else if ( token.contains("/") ) {
                                if(outer_loop_its == 0) {
                                    error("Error at line "+lineNbr+": only use '/' to seperate dependent instructions within loops: '"+token+"'. It is ignored.");
                                    continue;
                                }
                                // A token such as "x/y" uses x on the first pass and y on all
                                // later passes. An inner loop counts as on its first pass whenever
                                // inner_loop_ctr is 0, which happens again on every outer
                                // iteration. For example, with LOOP 3 and "a b/a", the first pass
                                // depends on b and the next two on the a from the previous pass.
                                if ( (outer_loop_ctr == 0 && inner_loop_its == 0) || (inner_loop_its > 0 && inner_loop_ctr == 0) ) // first time instructions are evaluated --> the instruction before the '/' are valid
                                    token = token.substring(0, token.indexOf('/'));
                                else // later iterations: only the instruction after the '/' is valid
                                    token = token.substring(token.indexOf('/')+1);
                            }
                            // An empty token, for instance from "x/" or doubled delimiters, adds
                            // no dependency.
                            if ( token.length() > 0 ) {
                                Integer i_nbr = labels2nodeIDs.get(token);
                                if ( i_nbr == null ) {
                                    error("Error at line "+lineNbr+": dependent instruction with label "+token+" cannot be found in the previous instructions. Dependency is ignored.");
                                    depI[i-idx_start_dep_nodes] = -1;
                                } 
                                else {
                                    depI[i-idx_start_dep_nodes] = i_nbr;
                                }
                            }
                        }

                        //While parsing loop all went well, add instruction
                        int new_i;
                        if ( GRAPH_WITH_LATENCIES )
                            if ( tokens[1].equalsIgnoreCase("comp") )
                                new_i = current_graph.addComp(issueL, complL, depI);
                            else if ( tokens[1].equalsIgnoreCase("memory") || tokens[1].equalsIgnoreCase("mem") )
                                new_i = current_graph.addComm(issueL, complL, depI);
                            else if ( tokens[1].equalsIgnoreCase("global") || tokens[1].equalsIgnoreCase("local") ) {
                                current_graph.haveLatencies();
                                new_i = current_graph.addNode(new InstructionNode(current_graph, Instruction.PIPELINE.valueOf(tokens[1].toUpperCase()), issueL, complL), depI);
                            }
                            else {
                                error("Error at line "+lineNbr+": unknown type '"+tokens[1]+"', expecting COMP, MEMORY, GLOBAL or LOCAL. Line is ignored.");
                                continue;
                            }
                        else 
                            // parse the instruction type
                            new_i = current_graph.addInstruction(tokens[1], depI);

                        // The label now maps to the newest node, so later references within a loop
                        // resolve to the latest pass.
                        if ( labels2nodeIDs.containsKey(tokens[0]) )
                            labels2nodeIDs.replace(tokens[0], new_i); // update the node id. Is useful when parsing a loop.
                        else
                            labels2nodeIDs.put(tokens[0], new_i);
                    }
                    catch (IllegalArgumentException e) {
                        // Errors from the add methods, such as mixing modes or crossing a barrier,
                        // drop only this line. NumberFormatException is a subclass and is caught
                        // here too.
                        error("Error at line "+lineNbr+": "+e.getMessage()+" Line is ignored.");
                    }
                }
            }

            // The last graph is added only if it has nodes, just as at a GRAPH line.
            if ( current_graph.nbrNodes() > 0) {
                iGraphs.addElement(current_graph);
            }
            
            in.close();

            // An unclosed LOOP is only reported, and the graphs read so far are still returned.
            if (outer_loop_its > 0 || inner_loop_its > 0) {
                error("Error: Missing an END terminating a LOOP.");            
            }
        }
        catch (IllegalArgumentException e) {
            // Reaching this catch stops parsing at lineNbr.
            String errorstr = "Error at line "+lineNbr+": "+e;
            System.err.println(errorstr);
            errorMessage += errorstr+"\n";
            
        } catch (IOException e) {
            
            e.printStackTrace();
        }
        
        return iGraphs;
    }

    private static void error(String errorstr) {
        System.err.println(errorstr);
        errorMessage += errorstr+"\n";
    }
    
    
    /**
     * Return a text representation of the graph that can be use to
     * recreate this graph with {@link #read(java.io.Reader, java.lang.String, java.lang.String) }
     * @return a text representation of this graph.
     */
    public String toText() {

        StringBuffer strbuf = new StringBuffer();
        strbuf.append("GRAPH ");
        strbuf.append(name());
        strbuf.append('\n');

        for ( Node n : nodes() ) {
            if ( n instanceof InstructionNode ) {
                InstructionNode inode = (InstructionNode)n;
                
                if ( inode instanceof BarrierNode ) {
                    strbuf.append("barrier\n");
                    continue;
                }
                
                // The node id serves as the label, so the parent ids written below resolve on a
                // re-read.
                strbuf.append(inode.id());
                strbuf.append(' ');

                // After setLambdas() this flag is true, so the latency form is written even for a
                // graph built from instruction types.
                if ( haveLatencies ) {
                    strbuf.append(inode.pipeline().toString().toLowerCase());
                    strbuf.append(' ');
                    strbuf.append(inode.issueLatency());    strbuf.append(' ');
                    strbuf.append(inode.completionLatency());    strbuf.append(' ');
                }
                else {
                    strbuf.append(inode.type);
                    strbuf.append(' ');
                }

                // Barrier and non-instruction parents, such as threads, are not written, but the
                // separator still is. read() ignores the resulting empty tokens. A node after a
                // barrier is linked to that barrier again through the "barrier" line.
                for ( Node p : n.parents() ) {
                    if ( p instanceof InstructionNode && !(((InstructionNode)p)instanceof BarrierNode) )
                        strbuf.append(p.id());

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
        o =  (InstructionGraph) super.clone();
        // The collections are copied, so the clone can change its lists and sets without affecting
        // this graph. The links and uBs inside them are the same objects.
        o.leaveNodes = new LinkedList<InstructionNode>(leaveNodes);
        o.threadLinks = ( threadLinks != null ) ? new ArrayList<Link>(threadLinks) : null;
        o.usedLambdas = ( usedLambdas != null ) ? new TreeSet<uB>(usedLambdas) : null;
        o.unknownLambdas = ( unknownLambdas != null ) ? new TreeSet<uB>(unknownLambdas) : null;
        return o;
    }
}
