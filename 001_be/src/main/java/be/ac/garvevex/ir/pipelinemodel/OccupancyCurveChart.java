/*
 * Builds a Swing panel that lets the user pick analytical performance models and plot warps per
 * cycle against occupancy for one instruction graph and device. The constructor fills a
 * toggle-select list with every PerformanceModels.MODEL, preselects ROOFLINE, VOLKOV and PIPELINE,
 * and adds a button. On click, the selected indices are mapped back to models and handed to
 * PerformanceModels.occupancyRoofline. The graph and device can be set later, but the graph must
 * be non-null before the button is pressed, since showCurves reads its name.
 */
package be.ac.garvevex.ir.pipelinemodel;

import be.ac.garvevex.ir.util.GUI;
import be.ac.garvevex.ir.util.JJButton;
import be.caldelin.http.GPUPerfDB;
import be.caldelin.uB;

import java.util.ArrayList;
import java.util.Set;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Chart for producing occupancy curves (warp per cycle in function of the occupancy)
 *
 */
public class OccupancyCurveChart {

  /**
   * Demo: shows occupancy curves for an instruction graph / model
   */
  public static void main(String[] args) {
    InstructionGraph igraph = null;

    ArrayList<InstructionGraph> graphs = InstructionGraph.readJGCFromFile(false);
    // Only the first graph read is used; an empty list makes get(0) throw
    // IndexOutOfBoundsException.
    igraph = graphs.get(0);

    // Init parameters in GPUPerfDB
    GPUPerfDB.source = GPUPerfDB.SOURCE.HARDCODED;
    // The same name selects the lambdas and appears in the chart title.
    String deviceName = "Latencies_1_and_4_slower_memory";
    // The returned set holds each uB whose lambdas were applied, printed here for inspection.
    Set<uB> used_lambdas = igraph.setLambdas(deviceName);
    for (uB ub : used_lambdas)
      System.out.println(ub + ": " + ub.lambdas);

    OccupancyCurveChart occChart = new OccupancyCurveChart(igraph, deviceName);
    GUI.showInFrame(occChart.parameterPanel, "Occupancy curves", false);
  }

  public JPanel parameterPanel = new JPanel();

  /**
   * List indices are positions in this array, so idxOfModel and showCurves depend on jlist being
   * built from this same array.
   */
  PerformanceModels.MODEL[] allmodels = PerformanceModels.MODEL.values();

  JList<PerformanceModels.MODEL> jlist;
  InstructionGraph igraph;
  String deviceName;

  public OccupancyCurveChart() {
    // Leaves graph and device null; call setiGraph and setDevice before showCurves.
    this(null, null);
  }

  public OccupancyCurveChart(InstructionGraph igraph, String deviceName) {
    this.igraph = igraph;
    this.deviceName = deviceName;

    jlist = new JList<PerformanceModels.MODEL>(allmodels);
    // clicking toggles the selection of an item
    jlist.setSelectionModel(new DefaultListSelectionModel() {
      @Override
      public void setSelectionInterval(int index0, int index1) {
        // Only index0 is tested, and an unselected item is added to the existing selection rather
        // than replacing it, so several models can be picked with plain clicks.
        if (isSelectedIndex(index0))
          super.removeSelectionInterval(index0, index1);
        else
          super.addSelectionInterval(index0, index1);
      }
    });
    // idxOfModels turns the three default models into their positions in allmodels.
    jlist.setSelectedIndices(idxOfModels(new PerformanceModels.MODEL[]{PerformanceModels.MODEL.ROOFLINE, PerformanceModels.MODEL.VOLKOV, PerformanceModels.MODEL.PIPELINE}));
    jlist.setToolTipText("Analytical models for estimating the performance of a kernel-GPU combination.");
    JScrollPane listPane = new JScrollPane(jlist);
    parameterPanel.add(listPane);

    parameterPanel.add(new JJButton("Curves",
            "Shows Warps Per Cycle (WPC) in function of the occupancy (number of concurrent warps) for the chosen models.") {
              @Override
              protected void buttonClicked() {
                showCurves();
              }

            });
  }

  public void setiGraph(InstructionGraph igraph) {
    this.igraph = igraph;
  }

  public void setDevice(String deviceName) {
    this.deviceName = deviceName;
  }

  int[] idxOfModels(PerformanceModels.MODEL[] models) {
    // Each entry comes from idxOfModel, so a model absent from allmodels would give -1.
    int[] idxs = new int[models.length];
    for (int i = 0; i < models.length; i++)
      idxs[i] = idxOfModel(models[i]);
    return idxs;
  }

  /**
   * Inefficient - only for internal use
   */
  int idxOfModel(PerformanceModels.MODEL m) {
    // A linear scan; it cannot miss for an enum value, because allmodels is the full values()
    // array.
    for (int i = 0; i < allmodels.length; i++)
      if (allmodels[i] == m)
        return i;
    return -1;
  }

  public void showCurves() {
    // JList returns selected indices in ascending order, so the models follow list order, not
    // click order.
    int[] idxs = jlist.getSelectedIndices();
    PerformanceModels.MODEL[] models = new PerformanceModels.MODEL[idxs.length];
    for (int i = 0; i < idxs.length; i++)
      models[i] = allmodels[idxs[i]];
    showCurves(models);
  }

  public void showCurves(PerformanceModels.MODEL[] models) {
    int issueLimit = 4;
    // The graph and the fixed issue limit feed the model, and the title combines the graph name
    // with the device name.
    PerformanceModels perfModel = new PerformanceModels(igraph, issueLimit);
    perfModel.occupancyRoofline(
            "Performance of " + igraph.name() + " with " + deviceName,
            40, false, models);
  }

}
