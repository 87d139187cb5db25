package be.ac.garvevex.ir.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Renders a {@link JComponent} to a PNG image and allows to store the result to file, like
 * SaveJpgImageAction does for JPG.
 * The chosen directory is remembered as the default save location.
 **/
public class SavePngImageAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private JComponent comp;

	public SavePngImageAction(JComponent component) {
		super("Save as PNG Image...");
		if (component == null) {
			throw new NullPointerException("Component must not be null.");
		}
		this.comp = component;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		JFileChooser jfc = SaveObjectAction.getJFileChooser();
		jfc.addChoosableFileFilter(SaveObjectAction.getFileFilter("png", "png image"));
		int result = jfc.showSaveDialog(comp);

		// nothing selected, e.g. the dialog was cancelled
		if (result != JFileChooser.APPROVE_OPTION || jfc.getSelectedFile() == null) {
			return;
		}
		String filename = jfc.getSelectedFile().getName();
		if (!filename.endsWith(".png")) {
			filename += ".png";
		}
		File outfile = new File(jfc.getCurrentDirectory(), filename);

		// remember this location as default location
		UserPreferences.saveFileSaveLocation(outfile.getParent());

		Dimension size = comp.getSize();
		BufferedImage myImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics g2 = myImage.getGraphics();
		comp.paint(g2);
		try {
			ImageIO.write(myImage, "png", outfile);
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
	}
}
