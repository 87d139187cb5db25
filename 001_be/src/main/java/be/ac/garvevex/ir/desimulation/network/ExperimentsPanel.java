/*
 * Builds a Swing panel that simulates message traffic on a chosen network topology. The network,
 * the communication pattern, the node count, the operation count and the parameter are kept in
 * fields that the combo boxes and the number fields update. simulate() reads those fields at call
 * time, builds a Graph, converts it with Graph2Network into a GraphModel and runs a QueueSimulator
 * until no events remain. The result goes to the text area and to two charts. When "Simulate
 * immediately" is checked, every change to an input runs a new simulation.
 */
package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.data.Chart;
import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.ConstantGenerator;
import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.QueueSimulator;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.GraphPanel;
import be.ac.garvevex.ir.graph.regular.CompleteGraph;
import be.ac.garvevex.ir.graph.regular.Hypercube;
import be.ac.garvevex.ir.graph.regular.Line;
import be.ac.garvevex.ir.graph.regular.Mesh;
import be.ac.garvevex.ir.graph.regular.Mesh2D;
import be.ac.garvevex.ir.graph.regular.RandomBipartiteGraph;
import be.ac.garvevex.ir.graph.regular.RandomGraph;
import be.ac.garvevex.ir.graph.regular.Ring;
import be.ac.garvevex.ir.graph.regular.Star;
import be.ac.garvevex.ir.graph.regular.Wheel;
import be.ac.garvevex.ir.util.Chrono;
import be.ac.garvevex.ir.util.GUI;
import be.ac.garvevex.ir.util.IntTextField;
import be.ac.garvevex.ir.util.JJButton;
import be.ac.garvevex.ir.util.JJCheckBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExperimentsPanel extends JPanel implements ActionListener {
  
  /**
   * Number of runs behind each Average Out result. With 20, the logged value is the sum of 20
   * simulated times divided by 20.
   */
  final int NBR_EXPERIMENTS = 20;
	
	public static void main(String[] s) {
		GUI.showInFrame(new ExperimentsPanel(), "Network Simulation Experiments", true).setSize(900,860);;
	}
	
	JComboBox mNetworkSelector;
	JComboBox mCommOpSelector;
	
	/**
	 * These defaults must match the numbers the IntTextFields are built with, because each field's
	 * setValue only acts when the new value differs from the stored one.
	 */
	int mNbrNodes = 4;
	int mNetworkPar2;
	int mNbrOps = 1;
	int mCommOpsPar1 = 1;
	int mCommOpsPar2;
	String mNetwork;
	String mCommOp;
	/**
	 * Only the two checkboxes set these flags. printDetails adds timing lines, and
	 * simImmediateally makes every input change call simulate().
	 */
	boolean printDetails;
	boolean simImmediateally;
	GraphPanel mGraphPanel;
	JTextArea mTextArea;
	Chart chartPanel1;
	Chart chartPanel2;	
	
	public ExperimentsPanel() {
		
		// Network Selector Box
		Box b1 = Box.createHorizontalBox();
		b1.add(new JLabel("Network:"));
		b1.add(Box.createGlue());
		//TODO avoid these strings for network types
		final String NetworkTypes[] = {"Ring", "Line", "Star", "Wheel", "Hypercube", "Mesh", "2D Mesh", "Complete Graph", "Random Graph", "Random BipartiteGraph"};
		mNetworkSelector = new JComboBox(NetworkTypes);
		// The current choice starts as the first item, so pressing Simulate before any selection
		// uses a Ring and nShift.
		mNetwork = (String) mNetworkSelector.getItemAt(0);
		mNetworkSelector.addActionListener(this);
		b1.add(mNetworkSelector);
		b1.add(new JLabel(" #nodes:"));
		// The override stores the number only when it changes, so re-entering the same count
		// neither rewrites the field nor starts another run.
		b1.add(new IntTextField(mNbrNodes,4) {
			public void setValue(int value) {
				if (mNbrNodes != value) {
					super.setValue(value);
					mNbrNodes = value;
					if (simImmediateally) simulate();
				}
			}
		});
		
		// CommOp Selector Box
		Box b2 = Box.createHorizontalBox();
		b2.add(new JLabel("CommOp:"));
		b2.add(Box.createGlue());
		final String CommOpsTypes[] = {"nShift", "Broadcast", "All2All", "All2One", "Random"};
		mCommOpSelector = new JComboBox(CommOpsTypes);
		mCommOp = (String) mCommOpSelector.getItemAt(0);
		mCommOpSelector.addActionListener(this);
		b2.add(mCommOpSelector);
		b2.add(Box.createHorizontalStrut(3));
		b2.add(new JLabel("#:"));
		b2.add(Box.createHorizontalStrut(3));
		b2.add(new IntTextField(mNbrOps,4) {
			public void setValue(int value) {
				if (mNbrOps != value) {
					super.setValue(value);
					mNbrOps = value;
					if (simImmediateally) simulate();
				}
			}
		});
		b2.add(Box.createHorizontalStrut(3));
		b2.add(new JLabel("parameter:"));
		b2.add(Box.createHorizontalStrut(3));
		// This value reaches createCommOps as its parameter, which only the nShift branch uses, as
		// the shift count.
		b2.add(new IntTextField(mCommOpsPar1,4) {
			public void setValue(int value) {
				if (mCommOpsPar1 != value) {
					super.setValue(value);
					mCommOpsPar1 = value;
					if (simImmediateally) simulate();
				}
			}
		});
		
		mGraphPanel = new GraphPanel();
		mGraphPanel.setPreferredSize(new Dimension(400,300));

		mTextArea = new JTextArea();
		mTextArea.setText("Simulation Results:\n");
		mTextArea.setLineWrap(true);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(new Dimension(420,350));
	  scrollPane.getViewport().add(mTextArea);
	  
		Box vBox = Box.createVerticalBox();
		// network selector
		vBox.add(b1);
		vBox.add(Box.createVerticalStrut(5));
		// commOps selector
		vBox.add(b2);
		vBox.add(Box.createVerticalStrut(5));
		// simulate button
		Box hBox = Box.createHorizontalBox();
		hBox.add(new JJButton("Simulate") {
			protected void buttonClicked() {
				simulate();
        ExperimentsPanel.this.repaint();
			}
		});
		hBox.add(Box.createHorizontalStrut(5));
		hBox.add(new JJButton("Average Out") {
			protected void buttonClicked() {
        // Builds one graph and reuses it for all NBR_EXPERIMENTS runs, so random topologies stay
        // fixed and only the generated traffic varies. A run that builds no model returns -1, and
        // that -1 is added to the sum like any other time.
        float simtime = 0;
        Graph g = createGraph(mNetwork, mNbrNodes);
        mGraphPanel.setGraph(g);
        ExperimentsPanel.this.repaint();
        for (int i=0; i<NBR_EXPERIMENTS; i++) {
            float t = simulate(g);
            simtime += t;
        }
        System.out.println("Simtime="+simtime/NBR_EXPERIMENTS);
        mTextArea.append(mCommOp+" on "+mNetwork+" ("+mNbrNodes+") => "
        		+ simtime/NBR_EXPERIMENTS +"T (#"+NBR_EXPERIMENTS+")"+"\n");
        ExperimentsPanel.this.repaint();
			}
		});
		hBox.add(Box.createHorizontalStrut(5));
		hBox.add(new JJCheckBox("Details") {
			protected void checked(boolean isChecked) {
				printDetails = isChecked;
			}
		});
		hBox.add(Box.createHorizontalStrut(5));
		hBox.add(new JJCheckBox("Simulate immediately") {
			protected void checked(boolean isChecked) {
				simImmediateally = isChecked;
			}
		});
		vBox.add(hBox);
		vBox.add(Box.createVerticalStrut(5));
		vBox.add(mGraphPanel);
		vBox.add(Box.createVerticalStrut(5));
		Box vBox2 = Box.createVerticalBox();
		vBox2.add(scrollPane);
		JJButton b = new JJButton("Clear Text") {
			protected void buttonClicked() {
				mTextArea.setText("");
			}			
		};
		b.setAlignmentX(.5f);
	  vBox2.add(b);
	  
	  // simulate(Graph) replaces both charts after each run. The left chart shows hop counts, and
	  // the right one shows travel time together with queue time.
	  chartPanel1 = new Chart(new Dimension(300,300));
	  vBox.add(chartPanel1);
	  chartPanel2 = new Chart(new Dimension(300,300));
	  vBox2.add(chartPanel2);

		add(vBox);
		add(vBox2);
	}

	/**
	 * Both combo boxes share this listener, so it reads both selections. JComboBox returns the
	 * same String objects taken from the arrays, so a reference comparison is enough to tell
	 * whether the selection changed before the choice is stored and the simulation is rerun.
	 */
	public void actionPerformed(ActionEvent e) {
		String sn = (String) mNetworkSelector.getSelectedItem();
		String sc = (String) mCommOpSelector.getSelectedItem();
		if (sn != mNetwork || sc != mCommOp) {
			mNetwork = (String) mNetworkSelector.getSelectedItem();
			mCommOp = (String) mCommOpSelector.getSelectedItem();
			if (simImmediateally) simulate();
		}
	}
	
	/**
	 * Maps a selector label to a traffic generator. The == tests match because the labels are
	 * string literals, which Java interns. A ShiftOperation constructor can throw
	 * IllegalArgumentException, for example for fewer than 2 nodes or a shift that is a multiple
	 * of the node count, and that exception propagates out of simulate. An unknown label prints a
	 * message and returns null, and simulate then skips the run.
	 */
	public static CommOperationsGenerator createCommOps(String type, int nbrNodes, int nbrOps, int parameter) {
		if(type == "nShift")
			return new ShiftOperation(nbrNodes, parameter, nbrOps);
		else if(type == "Broadcast")
			return new Broadcast(nbrNodes, nbrOps);
		else if(type == "All2All")
			return new All2AllOperation(nbrNodes, nbrOps);
		else if(type == "All2One")
			return new All2OneOperation(nbrNodes, nbrOps);
		else if (type == "Random")
		  return new RandomCommOperation(nbrNodes, nbrOps);
		else {
			System.err.println("Unknown communication scheme: "+type);
			return null;
		}
	}

	/**
	 * Maps a selector label to a Graph of nbrNodes nodes, using the same by-reference matching as
	 * createCommOps. An unknown label returns null, which makes simulate(Graph) return -1 without
	 * touching the log or the charts.
	 */
	public static Graph createGraph(String network, int nbrNodes) {
		if(network == "Ring")
			return new Ring(nbrNodes, 120);
		else if(network == "Line")
			return new Line(nbrNodes, 120);
		else if(network == "Star")
			return new Star(nbrNodes, 120);
		else if(network == "Wheel")
			return new Wheel(nbrNodes, 120);
		else if(network == "Hypercube")
		  return new Hypercube(nbrNodes, 120);
		else if(network == "Mesh")
      return new Mesh(3, nbrNodes, 120);
		else if(network == "2D Mesh")
		  return new Mesh2D(nbrNodes, 120);
		else if(network == "Complete Graph")
		  return new CompleteGraph(nbrNodes, 120);
		else if (network == "Random Graph")
		  return new RandomGraph(nbrNodes, 300);
    else if (network == "Random BipartiteGraph")
      return new RandomBipartiteGraph(nbrNodes, 0.5f, 0.2f);
    else {
			System.err.println("Unknown network type: "+network);
			return null;
		}
	}

	/**
	 * Builds a fresh graph on every call, so random topologies change from one click to the next,
	 * and shows it before the run.
	 */
	public float simulate() {
		Graph g = createGraph(mNetwork, mNbrNodes);
		mGraphPanel.setGraph(g);
		repaint();
		return simulate(g);
	}
	
	/**
	 * Returns the simulated time. It returns -1 when the traffic generator, the graph or the
	 * converted model is null. A new CommStatistics is created for every run, so the charts show
	 * only this run.
	 */
	public float simulate(Graph g) {
    float simtime = -1;
    Chrono chronoInit = new Chrono("");
		CommOperationsGenerator commOps = createCommOps(mCommOp, mNbrNodes, mNbrOps, mCommOpsPar1);
		if (commOps != null && g != null) {
		  CommStatistics commStatistics = new CommStatistics();
			// Every link gets latency 0.5 and bandwidth 2.0, in the order that Graph2Network's
			// constructor takes them.
			Graph2Network g2n = new Graph2Network(commOps, new ConstantGenerator(0.5), new ConstantGenerator(2.0), commStatistics);
	    GraphModel m = (GraphModel) g2n.convert(g);
      if (m != null) {
	      QueueSimulator simulator = new QueueSimulator();
	      // chronoInit is stopped here, so it covers building the traffic generator and the model
	      // but not the simulation itself.
	      chronoInit.stop();
	      mTextArea.append("" + mCommOp+" CS on "+mNetwork+" ("+mNbrNodes+")");
	      Chrono chrono = new Chrono("");
	
				simtime = simulator.simulateUntilNoMoreEvents(m);
				
				chrono.stop();
				System.out.println("Simtime="+simtime);
		    mTextArea.append(" => "+ simtime + "T, " + simulator.nbrSimulationSteps() + "\n");
	      if (printDetails) {
		      mTextArea.append("Init exp in "+chronoInit+", init sim in "
		      		+ simulator.initTime() +"ms\n");
		      // Turns elapsed real time into a cost per event. For example, 50 elapsed over 10000
		      // steps gives 1000*50/10000 = 5 per event, using long integer division.
		      mTextArea.append("realTime "+chrono+", "
		      		+ (1000L*chrono.elapsedtime()/simulator.nbrSimulationSteps())
		      		+ "us/event.\n");
	      }
	      chartPanel1.setChartOptions(new ChartOptions(commStatistics.nbrHops));
	      ChartOptions opt = new ChartOptions(commStatistics.travelTime);
	      opt.AddData(commStatistics.queueTime);
	      chartPanel2.setChartOptions(opt);
      }      
		}
		return simtime;
	}
}
