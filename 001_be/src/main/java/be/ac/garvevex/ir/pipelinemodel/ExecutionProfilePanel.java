/*
 * Swing panel that paints one simulation run: optionally the instruction graph on the left, then a
 * time grid, a bold header line summarizing the run, and the per-thread pipeline timeline drawn by
 * the model. The constructor and setModel choose the panel height from whether the graph uses
 * local memory. Each panel takes a sequence id from a static counter and shows it in the header.
 * paintComponent shifts the Graphics origin in stages so the model can draw in its own
 * coordinates, and setScale stretches time horizontally and repaints.
 */
package be.ac.garvevex.ir.pipelinemodel;

import be.ac.garvevex.ir.data.Chart;
import be.ac.garvevex.ir.graph.GraphPanel;
import be.ac.garvevex.ir.pipelinemodel.sim.GUIelements;
import be.ac.garvevex.ir.util.StandardGraphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class ExecutionProfilePanel extends JPanel {
    private static final int BORDER_THICKNESS=5;
    int HEIGHT =250;
    private ExecutionModel mModel;
    /**
     * Shared by all panels: each constructor copies it into id and then increments it, so ids run
     * 0, 1, 2 in creation order.
     */
    public static int counter=0;
    int id;
    boolean showGrid = true;
    float scale=1f;
    GraphPanel igpanel;
    boolean drawIGraph = true;

    public ExecutionProfilePanel(ExecutionModel model){
        super(null);
        mModel = model;
        // A graph using local memory needs a third lane, hence 250 pixels instead of 195; the grid
        // heights in paintComponent (248 versus 183) follow the same choice.
        HEIGHT = mModel.instructionGraph.usingLocalMemory() ? 250 : 195;
        setPreferredSize(new Dimension(1000, HEIGHT));
        setBackground(Color.white);
        id = counter;
        counter++;
        igpanel = new GraphPanel(model.instructionGraph);
        igpanel.doNotPrintMoveText();
    }

    public void setDrawIGraph(boolean drawIGraph){
        this.drawIGraph = drawIGraph;
    }

    /**
     * Right edge of the graph's visible area in pixels, which is where the timeline begins once
     * the 50-pixel gap in paintComponent is added.
     */
    public int widthOfIGraph(){
        return igpanel.visualArea.x+igpanel.visualArea.width;
    }


    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2 = (Graphics2D) g;
        if(drawIGraph) {
            int width = widthOfIGraph();
            int height = igpanel.visualArea.height;
            // Centres the graph vertically in the panel; for example HEIGHT 250, area height 150
            // and area y 20 give (250-150)/2-20 = 30.
            int translate_y = (HEIGHT - height) / 2 - igpanel.visualArea.y;
            g.translate(0, translate_y);
            igpanel.paintComponent(g);
            // Undoes the vertical shift and moves the origin right past the graph plus a 50-pixel
            // gap, so everything after this is drawn beside the graph.
            g.translate(width+50, -translate_y);
        }
        // A further 33-pixel left margin, applied whether or not the graph was drawn.
        g.translate(33, 0);
        // draw grid
        if (showGrid) {
            // time_unit is pixels per cycle; minimum_interval is how many cycles span 50 pixels,
            // e.g. TIME_FACTOR 30 at scale 1 gives 50/30 ≈ 1.67 cycles, which
            // Chart.CalculateMarkInterval turns into the spacing of labelled marks.
            double time_unit = ExecutionThread.TIME_FACTOR * scale;
            double minimum_interval = 50 / time_unit;
            float mark_interval = Chart.CalculateMarkInterval((float) minimum_interval);

            if(mModel.instructionGraph.usingLocalMemory())
                StandardGraphics.drawGridX(g2, 0, 22, super.getWidth(), 248, mark_interval * time_unit, time_unit);
            else
                StandardGraphics.drawGridX(g2, 0, 22, super.getWidth(), 183, mark_interval * time_unit, time_unit);
        }
        Font old_font = g.getFont();
        g.setFont(new Font("Dialog", Font.BOLD, 14));
        // A positive totalTime means a simulation result is present; otherwise only the graph name
        // and the warp and work-group counts are shown.
        if(mModel.totalTime>0f) {
            // Beginner level gets a shorter line in cycles; other levels also show runtime in
            // microseconds, work-group counts, total time and number of runs.
            if(mModel.expertLevel== GUIelements.EXPERT_LEVEL.Beginner)
                g2.drawString("(" + id + ")  time of 1 run = " + (int) mModel.timeOfOneRun
                        + " cycles for <" + mModel.instructionGraph.name() + "> with " + mModel.nbrThreads + " threads and scheduler = " + mModel.scheduler, 20, 16);
            else
                g2.drawString("(" + id + ")  runtime = " + (int) mModel.runTime
                        + " us for " + mModel.instructionGraph.name() + ": " + mModel.nbrThreads + " warps - "
                        + mModel.nbrConcWorkGroups + " conc work groups" + (mModel.totalNbrWorkgroups > mModel.nbrConcWorkGroups ? " / " + mModel.totalNbrWorkgroups + "WGs" : "")
                + " - time of 1 run = " + (int) mModel.timeOfOneRun
                + "c - total runtime = " + (int) mModel.totalTime
                + "c - nbr runs = " + mModel.nbrRuns
                + " - scheduler = " + mModel.scheduler, 20, 16);
        } else
            g2.drawString("(" + id + ")  " + mModel.instructionGraph.name()+": " + mModel.nbrThreads+" warps - "+mModel.nbrConcWorkGroups+" work groups", 20, 16);
        g.setFont(old_font);
        // Only x is scaled, and only after the header text is drawn, so text keeps its size while
        // time stretches; scale is also passed on so thread drawing can compensate stroke widths.
        g2.scale(scale,1f);
        if(mModel.totalTime>0f)
            mModel.draw(g2, scale);
        g2.setStroke(new BasicStroke(BORDER_THICKNESS));
    }

    public void setScale(float scale){
        this.scale = scale;
        this.repaint();
    }

    public void setModel(ExecutionModel m) {
        mModel = m;
        // A null instruction graph also yields 250 here.
        HEIGHT = mModel.instructionGraph!=null && !mModel.instructionGraph.usingLocalMemory() ? 210 : 250;
        // Preferred width is 30 pixels per runTime unit, capped at 200000 pixels.
        setPreferredSize(new Dimension(Math.min(200000,(int)(mModel.runTime*30)), HEIGHT));
    }
}
