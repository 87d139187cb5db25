/*
 * Runs network-communication simulation experiments. Each driver method builds graphs and
 * communication-operation generators and passes them to simulate. simulate converts the graph into
 * a GraphModel through Graph2Network and runs a QueueSimulator until no events remain. It then
 * returns the simulated run time and, when a recorder is set, stores graph and message statistics
 * in expRec. The drivers share the expRec, db and flag fields, so a driver must set them before
 * calling simulate: writing to the database needs both expRec and db.
 */
package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.data.ConstantGenerator;
import be.ac.garvevex.ir.data.FrequencyTable;
import be.ac.garvevex.ir.database.StandardDatabase;
import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.QueueSimulator;
import be.ac.garvevex.ir.epda.ExpRecorder;
import be.ac.garvevex.ir.epda.ExpVariable;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.regular.NeighbourGraph;
import be.ac.garvevex.ir.graph.regular.RandomGraph;
import be.ac.garvevex.ir.util.Chrono;
import be.ac.garvevex.ir.util.DataUtils;
import be.ac.garvevex.ir.util.Functor;

import edu.cmu.tetrad.data.MixedDataSet;

import flanagan.math.Fmath;

public class Experiments {
    /**
     * Shared recorder that simulate fills. While it is null, simulate skips all variable
     * recording, as in experiments3, which never assigns it.
     */
    ExpRecorder expRec;
    
    /**
     * Simulates every generator it is handed on one fixed graph and adds up the returned run
     * times. The += into an int truncates each float, so a run of 12.7 adds 12, and a size
     * mismatch (-1) subtracts 1.
     */
    class commOpsSimulateFunctor implements Functor<CommOperationsGenerator> {

        int simtime = 0;
        Graph graph;
        
        commOpsSimulateFunctor(Graph graph) {
            this.graph = graph;
        }
        
        public CommOperationsGenerator execute(CommOperationsGenerator commOps) {
            this.simtime += simulate(this.graph, commOps);
            return commOps;
        }
    }
    
    MixedDataSet dataSet = new MixedDataSet();
    /**
     * When true, simulate ends by calling expRec.writeToDB(db), so both fields must already be
     * assigned. experiments2 and experiments3 set this to false before simulating.
     */
    boolean WRITE_TO_DB = true;
    boolean PRINT_EXP = true;
    
    ////////////////////////////
    // instantie om een database te verkrijgen
    StandardDatabase db;

    /**
     * Only experiments3 runs from here; the other drivers must be called separately.
     */
    public static void main(String args[]){
    	  Experiments experiments = new Experiments();
    	  
    	  experiments.experiments3();
    }
    
    ///////////////
    // CS x NT //
    public void experiments1() {
        // Database credentials come from the epda.user and epda.password system properties,
        // falling back to the given defaults.
        db = new StandardDatabase(System.getProperty("epda.user", "EPPAUser"), System.getProperty("epda.password", ""), "EPDA_CSxNT");
        expRec = new ExpRecorder("expuser", "CSxNT", "simulation", "v4");
        
        // For each graph, runs every communication pattern that Broadcast produces for the graph's
        // node count, so simulate's node-count check passes.
        Functor<Graph> gsim = new Functor<Graph>() {
            public Graph execute(Graph graph) {
                Broadcast.doForCommOperations(new commOpsSimulateFunctor(graph), graph.nbrNodes(), expRec);
                return graph;
        }};

        // Random graphs are processed first, then neighbour graphs, all recorded into the same
        // expRec.
        RandomGraph.doForAllGraphs(expRec, gsim);
        NeighbourGraph.doForAllGraphs(expRec, gsim);
        System.out.println("*** CS x NT Experiments finished ***");
    }

    /**
     * Returns the simulated time at which the event queue empties, or -1 without simulating when
     * the graph and the operations disagree on node count. Graph variables are recorded before the
     * run, and message statistics afterwards from the CommStatistics the converter fills.
     */
    public float simulate(Graph g, CommOperationsGenerator commOps) {
        if (g.nbrNodes() != commOps.nbrNodes()) {
            System.err.println("Number nodes is not conform for " + g + " (" + g.nbrNodes() + 
                                ") and " + commOps + " (" + commOps.nbrNodes() + ")");
            return -1;
        }
         
        if (expRec!=null) {
            expRec.setExperimentVariable("nbrNodes", g.nbrNodes(), "Number of nodes of the network");
            expRec.setExperimentVariable("nbrLinks", g.nbrLinks(), "Number of links of the network");
            // Each link touches two nodes, hence the factor 2: 30 links on 10 nodes gives 6.0
            // links per node.
            expRec.setExperimentVariable("avgLinksPerNode", 2.0*g.nbrLinks() / g.nbrNodes(), "Average number of links per node");
            // Stored as a fraction of the N(N-1)/2 possible links, not multiplied by 100: 30 links
            // on 10 nodes gives 60/90 ≈ 0.667.
            expRec.setExperimentVariable(
            				"pctLinked", 
            				2.0*g.nbrLinks() / ((g.nbrNodes()) * (g.nbrNodes()-1)), 
            				"Percentage of the nodes that is linked");
            expRec.setExperimentVariable("avgDistance", g.averageDistance(), "Average distance between the nodes of the network");
            expRec.setExperimentVariable("maxDistance",g.maxDistance(), "Maximum distance between the nodes of the network");
        }
        
        
        if (this.PRINT_EXP) {
        	// The printed percentage uses int arithmetic and is truncated: 200*30/(10*9) = 6000/90
        	// prints 66.
        	System.out.print("Simulation '"+commOps+"' communication on '"+
        				g+"' ("+g.nbrNodes()+" nodes, "+g.nbrLinks()+" links, "+
        				Fmath.truncate(2f*g.nbrLinks()/g.nbrNodes(),1)+" links/node, " + 
        					(200*g.nbrLinks() / (g.nbrNodes() * (g.nbrNodes()-1)))+"%) ... ");
        	System.out.flush();
        }
        // convert graph to network
        CommStatistics commStats = new CommStatistics();
        // commStats is passed in so the converted network can fill it during the run; it is read
        // back after the simulator finishes.
        Graph2Network g2n = new Graph2Network(commOps,
                                              new ConstantGenerator(0.5),
                                              new ConstantGenerator(2.0),
                                              commStats);
        GraphModel m = (GraphModel)g2n.convert(g);
        QueueSimulator simulator = new QueueSimulator();
        // The wall-clock timer wraps only the event loop, not the graph conversion.
        Chrono chrono = new Chrono("");
        float runTime = simulator.simulateUntilNoMoreEvents(m);
        chrono.stop();
        
        if (this.PRINT_EXP) {
        	// Real cost per event is 1000 × elapsed time over the number of events, for example 50
        	// ms over 10000 events gives 5 us/event.
        	System.out.println(" => "+
        			runTime+"T, "+
        			simulator.nbrSimulationSteps()+" events, in "+
        			chrono+", "+(1000l*chrono.elapsedtime()/simulator.nbrSimulationSteps())+"us/event.");
        }
        if (expRec!=null) {            // sla experimentele info op in database
          expRec.setExperimentVariable("runTime",runTime,"Total simulation time");
          // The per-node message average casts to double first, so 250 messages on 100 nodes gives
          // 2.5 rather than 2.
          expRec.setExperimentVariable("nbrMessages",commStats.nbrMessages(),"Total number of messages");
          expRec.setExperimentVariable("msgsPerNode",(double)commStats.nbrMessages()/g.nbrNodes(),"Average number of messages per node");
          expRec.setExperimentVariable("nbrHops",simulator.nbrSimulationSteps(),"Total number of hops that the messages did");
          expRec.setExperimentVariable("realTime",ExpVariable.TYPE.UNKNOWN,chrono.elapsedtime(),"ms","Real simulation time");
          expRec.setExperimentVariable("realTimePerEvent",ExpVariable.TYPE.UNKNOWN,1000l*chrono.elapsedtime()/simulator.nbrSimulationSteps(),"us","Real simulation time per event");
          
          // Hops, travel time and queue time each get the same six values: average, standard
          // deviation, maximum and maxXPct at 0.02, 0.05 and 0.10.
          expRec.setExperimentVariable("avgHops",commStats.nbrHops.avg(),"Average number hops of message");
          expRec.setExperimentVariable("stddevHops",commStats.nbrHops.stdDev(),"Standard deviation number hops of message");
          expRec.setExperimentVariable("maxHops",commStats.nbrHops.maxValue(),"Maximal number hops of message");
          expRec.setExperimentVariable("maxHops2Pct",commStats.nbrHops.maxXPct(0.02f),"Maximal number hops of message (2%)");
          expRec.setExperimentVariable("maxHops5Pct",commStats.nbrHops.maxXPct(0.05f),"Maximal number hops of message (5%)");
          expRec.setExperimentVariable("maxHops10Pct",commStats.nbrHops.maxXPct(0.10f),"Maximal number hops of message (10%)");

          expRec.setExperimentVariable("avgTravelTime",commStats.travelTime.avg(),"Average message travel time");
          expRec.setExperimentVariable("stddevTravelTime",commStats.travelTime.stdDev(),"Standard message travel time");
          expRec.setExperimentVariable("maxTravelTime",commStats.travelTime.maxValue(),"Maximal message travel time");
          expRec.setExperimentVariable("maxTravelTime2Pct",commStats.travelTime.maxXPct(0.02f),"Maximal message travel time (2%)");
          expRec.setExperimentVariable("maxTravelTime5Pct",commStats.travelTime.maxXPct(0.05f),"Maximal message travel time (5%)");
          expRec.setExperimentVariable("maxTravelTime10Pct",commStats.travelTime.maxXPct(0.10f),"Maximal message travel time (10%)");

          expRec.setExperimentVariable("avgQueueTime",commStats.queueTime.avg(),"Average message queue time");
          expRec.setExperimentVariable("stddevQueueTime",commStats.queueTime.stdDev(),"Standard message queue time");
          expRec.setExperimentVariable("maxQueueTime",commStats.queueTime.maxValue(),"Maximal message queue time");
          expRec.setExperimentVariable("maxQueueTime2Pct",commStats.queueTime.maxXPct(0.02f),"Maximal message queue time (2%)");
          expRec.setExperimentVariable("maxQueueTime5Pct",commStats.queueTime.maxXPct(0.05f),"Maximal message queue time (5%)");
          expRec.setExperimentVariable("maxQueueTime10Pct",commStats.queueTime.maxXPct(0.10f),"Maximal message queue time (10%)");
        }

        // Depends on expRec and db being set by the calling driver.
        if (this.WRITE_TO_DB) {
        	expRec.writeToDB(db);
        }
        return runTime; 
     }

    ////////////////////////
    // RANDOM x RANDOM //
    public void experiments1b() {
    	db = new StandardDatabase(System.getProperty("epda.user", "EPPAUser"),System.getProperty("epda.password", ""),"EPDA_CSxNT");

    	// Graph type and operation type are set once, because every iteration below uses random
    	// graphs and random operations.
    	expRec = new ExpRecorder("expuser","randomXrandom","simulation","v3");
    	expRec.setExperimentVariable("graphType","random","Type of the graph (regularity)");
    	expRec.setExperimentVariable("commOp","random","Type of communication (regularity)");

    	// Draws 400 independent configurations and records each one through simulate.
    	for (int i=0;i<400;i++) {
          // een graph genereren
          float linkProbability = (float)(0.1f + Math.random()*0.85);
          // The int cast of 170*random gives 0..169, so the node count is 30..199.
          int nbrNodes = 30+(int)(170.0*Math.random());
          expRec.setExperimentVariable("linkProbability",linkProbability,"Probability of having a link");
          Graph graph = new RandomGraph(linkProbability, nbrNodes);

          // een communicatie patroon genereren
          int nbrOps = 30+(int)(70.0*Math.random());
          expRec.setExperimentVariable("nbrOperations",nbrOps,"Number of communication operations");
          CommOperationsGenerator commOps = new RandomCommOperation(nbrNodes,nbrOps);

          // simulatie uitvoeren
          simulate(graph,commOps);
    	}
    }
    
    /**
     * Sweeps 10 node counts against 9 link probabilities, with 50 random graph and operation runs
     * per cell. It keeps the mean and standard deviation of the run times in matrices and prints
     * them. Printing and database writes are turned off so that only the matrices appear.
     */
    public void experiments2() {
    	WRITE_TO_DB = false;
    	PRINT_EXP = false;
    	db = new StandardDatabase(System.getProperty("epda.user", "EPPAUser"), System.getProperty("epda.password", ""),"EPDA_CSxNT");
    	expRec = new ExpRecorder("expuser","graphChar","simulation","v3");

        int nbrExps = 50;
        int nbrMessagesPerNode = 20;
    	int NBR_NODES = 10;
    	int NBR_LINK_PROBS = 9;
        float[][] runtimes = new float[NBR_NODES][NBR_LINK_PROBS];
        float[][] stddev =  new float[NBR_NODES][NBR_LINK_PROBS];
        String[] rowNames = new String[NBR_NODES];
        String[] colNames = new String[NBR_LINK_PROBS];
        
    	System.out.print("10 experiments for varying nodes: ");
    	// 20 to 200 in steps of 20 gives exactly the 10 rows allocated by NBR_NODES.
    	for (int nbrNodes = 20, nidx = 0; nbrNodes <= 200; nbrNodes += 20, nidx++) {
    		rowNames[nidx] = ""+nbrNodes;
    		System.out.print(nbrNodes+", ");
    		
    		int lidx = 0;
    		// With the 0.91f bound the loop yields nine values, about 0.1 to 0.9, even though
    		// repeated 0.1f additions drift slightly off the exact tenths. This count must equal
    		// NBR_LINK_PROBS, or lidx overruns the arrays.
    		for (float linkProbability = 0.1f; linkProbability <= 0.91f; linkProbability +=0.1f) {
    			
    			// Column labels are taken only during the first node count, because the
    			// probabilities are the same on every row.
    			if (nidx == 0) colNames[lidx] = ""+linkProbability;
    			FrequencyTable avgRuntime = new FrequencyTable("avgRuntime for "+nbrNodes+ " nodes, "+linkProbability+" linkProbability", 
    					0f, 100f, 100);

    			for (int i=0; i < nbrExps; i++) {

    				// A new random graph is drawn on every repetition, so each cell averages over
    				// graphs as well as over communication patterns.
    				Graph g = new RandomGraph(linkProbability, nbrNodes);
    				expRec.setExperimentVariable("graphType","random","Type of the graph (regularity)");
    				expRec.setExperimentVariable("linkProbability",linkProbability,"Probability of having a link");

    				CommOperationsGenerator commOps = new RandomCommOperation(nbrNodes,nbrMessagesPerNode);
    				expRec.setExperimentVariable("commOp","random","Type of communication (regularity)");
    				expRec.setExperimentVariable("nbrOperations",nbrMessagesPerNode,"Number of communication operations");

    				// simulatie uitvoeren
    				float time = simulate(g,commOps);            	
    				// A -1 from a node-count mismatch would be counted as a run time here; it does
    				// not occur, because both sides use nbrNodes.
    				avgRuntime.PointAdded(time);
    			}
    			runtimes[nidx][lidx] = avgRuntime.avg();
    			stddev[nidx][lidx] = avgRuntime.stdDev();
    			lidx++;
    		}

    		// Both matrices are printed after every node count, so rows not yet computed still
    		// show the default 0.0.
    		System.out.println();
    		System.out.println("Random x Random with 20 messages per node");
    		System.out.println("Average runtime:");
    		DataUtils.printMatrix(runtimes, rowNames, colNames);
    		System.out.println("Standard deviation:");
    		DataUtils.printMatrix(stddev, rowNames, colNames);
    	}
    }
    
    /**
     * Keeps one random graph of 25 nodes at link probability 0.3. It simulates 1000 random
     * operation sets of 25 operations on it, prints each run time, and summarises them in a
     * FrequencyTable.
     */
    public void experiments3() {
    	WRITE_TO_DB = false;
    	PRINT_EXP = false;

    	float linkProbability = 0.3f;
    	int nbrNodes = 25;
    	// The graph is built once, outside the loop, so the spread in run times comes only from
    	// the varying operation sets.
    	Graph g = new RandomGraph(linkProbability, nbrNodes);
    	FrequencyTable runtime = new FrequencyTable("runtime for "+nbrNodes+ " nodes, "+linkProbability+" linkProbability", 
    			0f, 140f, 70);
    	int nbrExps = 1000;
        int nbrMessagesPerNode = 25;
        for (int j = 0; j < nbrExps; j++) {
	        CommOperationsGenerator commOps = new RandomCommOperation(nbrNodes,nbrMessagesPerNode);

	        float totalTime = simulate(g,commOps);
	        runtime.PointAdded(totalTime);
	        System.out.print(totalTime+ ", ");
        }
        
        System.out.println();
        System.out.println("========="+nbrNodes+" nodes, "+linkProbability+" linkProbability ==========");
        System.out.println("Average runtime   : "+ runtime.avg());
        System.out.println("Standard deviation: "+ runtime.stdDev());
        // The 80% label comes from the difference between the 0.9 and 0.1 arguments given to
        // maxXPct.
        System.out.println("80% lies between  : "+ runtime.maxXPct(0.9f) + " - " + runtime.maxXPct(0.1f));
        System.out.println("=======================================================");
        // Closing the histogram window ends the whole JVM.
        runtime.show().setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
    }
}
