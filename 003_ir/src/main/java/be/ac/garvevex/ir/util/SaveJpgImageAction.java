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
 * Renders a {@link JComponent} to a JPG image and allows
 * to store the result to file. The class itself does not keep
 * the exported image in memory.
 * The chosen directory is remembered as the default save location.
 **/
public class SaveJpgImageAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private JComponent comp;

	public SaveJpgImageAction(JComponent component) {
		super("Save as JPG Image...");
		if (component == null) {
			throw new NullPointerException("Component must not be null.");
		}
		this.comp = component;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {

		JFileChooser jfc = getJFileChooser();
		int result = jfc.showSaveDialog(comp);

		// nothing selected, e.g. the dialog was cancelled
		if (result != JFileChooser.APPROVE_OPTION || jfc.getSelectedFile() == null) {
			return;
		}
		String filename = jfc.getSelectedFile().getName();
		if (!filename.endsWith(".jpg")) {
			filename += ".jpg";
		}
		File outfile = new File(jfc.getCurrentDirectory(), filename);
		
		// remember this location as default location
		UserPreferences.saveFileSaveLocation(outfile.getParent());

		Dimension size = comp.getSize();
		BufferedImage myImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_BYTE_INDEXED);
		Graphics g2 = myImage.getGraphics();
		comp.paint(g2);
		try {
			ImageIO.write(myImage, "jpg", outfile);
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}

	}

	private JFileChooser getJFileChooser() {
		JFileChooser chooser = new JFileChooser();
		chooser.addChoosableFileFilter(SaveObjectAction.getFileFilter("jpg", "jpeg image"));
		String saveLocation = UserPreferences.getFileSaveLocation();
		chooser.setCurrentDirectory(new File(saveLocation));
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		return chooser;
	}

}
