package be.ac.garvevex.ir.util;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Contains static functions and members for GUI related task;
 * The static members control how dialogs are shown.
 */

public class GUI
{

	// ===== CONTROLLING THE APPEARANCE OF MESSAGES ========

	/**
	 * If true, child windows are not shown as different windows, the
	 * components are placed in one central window.
	 */
	public static boolean showInOneFrame = true;
	
	/**
	 * If true, children may be added to the right of the main frame
	 */
	public static boolean appendFrames = true;

	/**
	 * The central frame where all child panels are added
	 */
	public static JFrame centralFrame = null;

	/**
	 * If displaying in one frame, components can be placed next
	 * to the central frame.
	 */
	public static int NBR_PANELS_PER_ROW = 4;

	/**
	 * Influences the way the program stops when a frame is closed.
	 */
	public static int FrameDefaultCloseOperation = JFrame.EXIT_ON_CLOSE;

	// ===== SHOWING COMPONENTS =======

	static JPanel containerPanel = null;

	/**
	 * verticalPanel stacks the rows top to bottom. containerPanel is the current row, laid out
	 * left to right. Both are replaced when a new central frame starts.
	 */
	static JPanel verticalPanel = null;

	/**
	 * Counts the components in the current central frame. Together with NBR_PANELS_PER_ROW it
	 * decides where rows break.
	 */
	static int nbrComponents = 0;

	/**
	 * Displays the component in a JFrame. The frame is trimmed around
	 * the component and is then centered.
	 */
	public static JFrame showInFrame(Container component, String title)
	{
		return showInFrame(component, title, false);
	}


	/**
	 * If <code>true</code> the frame is supplied with a "Quit" button,
	 * which acts according to the frame's default close operation.
	 * If <code>false</code> the frame must be stopped otherwise
	 * (press its "close" button or quit the application).
	 * <p>
	 * Notice that the static members control how dialogs are shown.
	 */
	public static JFrame showInFrame(Container component, String title, boolean exitButton)
	{
		// In one-frame mode only the first component builds a JFrame below. Every later one goes
		// into centralFrame, and its title and exitButton are then ignored.
		if (showInOneFrame)
		{
			// A central frame that is hidden or disposed is dropped, so the next component opens a
			// fresh one.
			if (centralFrame != null && !centralFrame.isVisible()) // centralFrame is disposed of
				centralFrame = null;
			if (centralFrame != null) // older frames ==> append component
			{
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				Dimension frameSize = centralFrame.getSize();
				Dimension containerSize = containerPanel.getSize();
				Dimension componentSize = component.getPreferredSize();

				// A new row starts after every NBR_PANELS_PER_ROW components, or when this
				// component would leave less than 20 pixels of screen width in the current row.
				if(nbrComponents % NBR_PANELS_PER_ROW == 0
						|| screenSize.width - containerSize.width - componentSize.width < 20)
				{ // start a new horizontal row of panels				
					containerPanel = new JPanel();
					containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.X_AXIS));

					// If another row would leave less than 20 pixels of screen height, the
					// recursive call takes the first-component branch and opens a new central
					// frame.
					if(screenSize.height - frameSize.height - componentSize.height < 20)
					{ // start with a new centralFrame
						centralFrame = null;
						return showInFrame(component, title, exitButton);
					}
					else
					{ JPanel floating_panel=new JPanel();
					floating_panel.add(containerPanel);
					verticalPanel.add(floating_panel);
					}

				}
				// Without appendFrames the newest component goes to the left end of the row.
				if(!appendFrames)  containerPanel.add(component, 0);
				else containerPanel.add(component);
				if (nbrComponents % NBR_PANELS_PER_ROW == 0 && !appendFrames) containerPanel.add(new JPanel());
				// Repacks so the frame grows to fit the new component, then recenters it.
				showCentered(centralFrame); // to accomodate for the new size
				nbrComponents++;
				return centralFrame;
			}
			else // first component
			{
				// Wraps the first component in a vertical panel holding one horizontal row, so
				// later components can go into either.
				containerPanel = new JPanel();
				containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.X_AXIS));
				containerPanel.add(component);
				verticalPanel = new JPanel();
				verticalPanel.setLayout(new BoxLayout(verticalPanel, BoxLayout.Y_AXIS));
				verticalPanel.add(containerPanel);				
				component = verticalPanel;

				nbrComponents = 1;
			}
		}

		final JFrame frame = new JFrame(title);

		if(exitButton)
		{
			JPanel p = new JPanel(new BorderLayout());
			p.add(component, BorderLayout.CENTER);
			JJButton b = new JJButton("Quit") {
				protected void buttonClicked() 
				{
					// The close operation is read at click time, so the button follows a close
					// operation set after creation.
					int op = frame.getDefaultCloseOperation();
					if(op == JDialog.DO_NOTHING_ON_CLOSE) return;
					if(op == JDialog.EXIT_ON_CLOSE) 
					{
						frame.setVisible(false);
						System.exit(0);
					}
					else if(op == JDialog.DISPOSE_ON_CLOSE) 
					{
						frame.setVisible(false);
						frame.dispose();
					}
					else if(op == JDialog.HIDE_ON_CLOSE) 
					{
						frame.setVisible(false);						
					}
				}
			};
			b.setAlignmentX(0.5f);
			JPanel pb = new JPanel();
			pb.add(b);
			p.add(pb, BorderLayout.SOUTH);
			frame.setContentPane(p);
		}
		else
			frame.setContentPane(component);

		// Taken from the static field when the frame is built; changing the field later does not
		// affect existing frames.
		frame.setDefaultCloseOperation(FrameDefaultCloseOperation);
		showCentered(frame);
		if(showInOneFrame) centralFrame = frame;
		return frame;
	}

	public static JDialog showInDialog(JFrame owner, Component component, String title, boolean exitButton)
	{
		final JDialog dialog = new JDialog(owner);
		dialog.setTitle(title);

		if(exitButton)
		{
			JPanel p = new JPanel(new BorderLayout());
			p.add(component, BorderLayout.CENTER);
			JJButton b = new JJButton("Finished") {
				protected void buttonClicked() 
				{
					dialog.setVisible(false);
					dialog.dispose();
				}
			};
			b.setAlignmentX(0.5f);
			JPanel pb = new JPanel();
			pb.add(b);
			p.add(pb, BorderLayout.SOUTH);
			dialog.setContentPane(p);
		}
		else
			dialog.getContentPane().add(component);

		// Closing the window only hides the dialog; the Finished button disposes of it.
		dialog.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		showCentered(dialog);
		return dialog;
	}

	/**
	 * Shows window in the middle of the screen
	 */
	public static Window showCentered(Window window)
	{
		// Must run before getSize, which otherwise reports the unpacked size.
		window.pack(); // so everything will be shown
		Dimension frameSize = window.getSize();
		// Example: an 800x600 window on a 1920x1080 screen lands at (560, 240).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Center the frame/dialog on the screen
		window.setLocation((screenSize.width / 2) - (frameSize.width / 2), 
				(screenSize.height / 2) - (frameSize.height / 2));
		window.setVisible(true);
		return window;
	}

	public static void positionInScreen(JFrame frame, boolean atTop, boolean atLeft)
	{
		frame.pack();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Puts the frame flush against the chosen corner. A 400-pixel-wide frame on a 1920-pixel
		// screen with atLeft false gets x = 1520.
		int x = (atLeft ? 0 : screenSize.width - frameSize.width);
		int y = (atTop ? 0: screenSize.height - frameSize.height);
		frame.setLocation(x, y);
		frame.setVisible(true);
	}

	/** Positions reasonably the frames given in the window */
	public static void positionFrames(JFrame... frames)
	{
		int nbr_frames = frames.length;
		int max_height = 0;
		int total_width = 0;
		for(JFrame frame : frames)
		{
			Dimension frame_size = frame.getSize();			
			if(frame_size.height > max_height) max_height = frame_size.height;
			total_width += frame_size.width;
		}

		Dimension screen_size = Toolkit.getDefaultToolkit().getScreenSize();
		// A total width that fits the screen still counts as one column.
		int nbr_columns_possible = (total_width < screen_size.width ? 1 : total_width / screen_size.width);
		int nbr_rows_possible = (max_height > screen_size.height ? 1 : screen_size.height / max_height);

		int nbr_rows_needed = nbr_rows_possible;
		int x0 = 0;
		int width_overlap_per_frame = 0;
		int y0;

		// When the frames cannot all fit, each is shifted left by an equal share of the excess
		// width, so they overlap.
		if(nbr_columns_possible * nbr_rows_possible < nbr_frames) 
		{
			System.out.println("Frames do not fit on the screen...");
			int width_overlap = total_width - (nbr_rows_possible * screen_size.width);
			width_overlap_per_frame = width_overlap / nbr_frames;			
		}
		else
		{
			nbr_rows_needed = Math.max(1, nbr_frames / nbr_columns_possible);
			x0 = (screen_size.width - (total_width / nbr_rows_needed)) / 2;
		}

		y0 = (screen_size.height - (max_height * nbr_rows_needed)) / 2;

		int x = x0;
		int y = y0;

		int max_height_of_row = 0;
		int y_row_start = y0;

		for(JFrame frame : frames)
		{
			Dimension frame_size = frame.getSize();
			// A frame starts a new row once more than half its width would pass the right screen
			// edge. The new row drops by the tallest frame of the previous row.
			if(x + frame_size.getWidth()/2.0 > screen_size.width) // overlap a bit...
			{
				x = x0;
				y_row_start += max_height_of_row;
				y = y_row_start;
				max_height_of_row = 0;
			}
			frame.setLocation(x, y);

			if(max_height_of_row < frame_size.getHeight())
				max_height_of_row = (int)frame_size.getHeight(); 

			x += frame_size.getWidth();
			if(width_overlap_per_frame > 0)
			{
				x -= width_overlap_per_frame;
				y +=  0;
			}
		}
	}

	/** The windows seen as children */
	static Vector<Window> windows = null;

	/**
	 * Tries to arrange this and other (given) frames in the middle of the screen.
	 */
	public static void arrangeWithOtherWindows(Window window)
	{
		// The list keeps every window ever passed in; none is removed here.
		if(windows == null) windows = new Vector<Window>();
		windows.add(window);

		// ====== try to arrange in the middle vertically ======

		Dimension windowSize = window.getSize();
		// All windows are placed using the size of the newest one.
		int W = windowSize.width;
		int H = windowSize.height;
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		final int SCR_W = screenSize.width;
		final int SCR_H = screenSize.height;

		if(windows.size() == 1) // single window
		{
			window = windows.get(0);
			window.setLocation(SCR_W / 2 - W / 2, SCR_H / 2 - H / 2);
		}
		else if (windows.size() == 2)
		{
			for (int i = 0; i < 2; i++)
			{
				window = windows.get(i);
				// Two windows sit side by side and meet at the horizontal center of the screen.
				window.setLocation(SCR_W / 2 - W + W * i, SCR_H / 2 - H / 2);
			}
		}
		else
		{
			int N = windows.size();
			// At most two rows of MAX windows are placed; windows beyond that keep their position.
			// Example: screen width 1920 and W 600 give MAX 3. With N 5, three windows go above
			// the center line starting at x 60, and two go below it.
			int MAX = (int) (SCR_W / W);
			if (N > 2 * MAX) N = 2 * MAX;
			final int NBR_COL = (N + 1) / 2;

			// first row:
			for (int i = 0; i < NBR_COL; i++)
			{
				window = windows.get(i);
				window.setLocation(SCR_W / 2 - NBR_COL * W / 2 + W * i, SCR_H / 2 - H);
			}

			// second row:
			for (int i = NBR_COL; i < N; i++)
			{
				window = windows.get(i);
				window.setLocation(SCR_W / 2 - NBR_COL * W / 2 + W * (i - NBR_COL), SCR_H / 2);
			}
		}
	}

	// =================================================================================
	// ================== Methods to find certain components ===========================
	// =================================================================================

	public static JFrame getFrame(Component comp)
	{
		while(comp != null && !(comp instanceof JFrame)) comp = comp.getParent();
		// Returns null when comp is null or has no JFrame ancestor.
		if(comp != null && comp instanceof JFrame) return (JFrame)comp;
		return null;
	}

	/**
	 * comp must not be null.
	 */
	public static Component getTopComponent(Component comp)
	{
		while(comp.getParent() != null) comp = comp.getParent();
		return comp;
	}

	/**
	 * Returns null when the climb stops at an Applet or at a top component that is not a Window.
	 */
	public static Window getTopWindowComponent(Component comp)
	{
		while(comp.getParent() != null && !(comp instanceof Window) && !(comp instanceof Applet)) comp = comp.getParent();
		if (comp instanceof Window) return (Window) comp;
		return null;
	}

	public static void setFrameTitle(Component comp, String title)
	{
		JFrame f = getFrame(comp);
		if(f != null) f.setTitle(title);
	}

	public static void appendFrameTitle(Component comp, String text)
	{
		JFrame f = getFrame(comp);
		if(f != null) f.setTitle(f.getTitle() + text);
	}

	/**
	 * Enables or disables the given container and all its components, recursively.
	 */
	public static void setEnabled(Container container, boolean isEnabled)
	{
		// Every Swing component is a Container, so the recursion reaches the whole component tree.
		if(container == null) return;
		container.setEnabled(isEnabled);
		for(int i = 0; i < container.getComponentCount(); i++)
		{
			Component c = container.getComponent(i);
			c.setEnabled(isEnabled);
			if(c instanceof Container)
				setEnabled((Container)c, isEnabled);
		}
	}
}
