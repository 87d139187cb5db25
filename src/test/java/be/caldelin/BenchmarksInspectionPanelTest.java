package be.caldelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.caldelin.http.GPUPerfDB;
import be.caldelin.http.StandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J18 browse performance data in the inspection window, on a local SQLite performance file */
class BenchmarksInspectionPanelTest {

	@AfterEach
	void close() {
		for (Window w : Window.getWindows())
			w.dispose();
		StandIn.reset();
		BenchmarksInspectionPanel.GUI_Selection_frame = null;
	}

	@Test
	void choosingADeviceShowsItsResults(@TempDir Path dir) throws Exception {
		GPUPerfDB.setDatabase(StandIn.sqlite(dir, StandIn.TWO_DEVICES).getPath());
		BenchmarksInspectionPanel.BenchmarksInspectionApp(2, WindowConstants.DISPOSE_ON_CLOSE);

		JFrameContents chooser = new JFrameContents(BenchmarksInspectionPanel.GUI_Selection_frame);
		JComboBox<?> combo = chooser.find(JComboBox.class).get(0);
		assertEquals(2, combo.getItemCount());
		assertEquals("Tesla C2050", combo.getItemAt(0));
		assertEquals("Tahiti", combo.getItemAt(1));

		SwingUtilities.invokeLater(() -> combo.setSelectedItem("Tahiti"));
		Frame inspect = null;
		for (int i = 0; i < 200 && inspect == null; i++) {
			Thread.sleep(50);
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f.getTitle().equals("Inspect Tahiti"))
					inspect = f;
		}
		assertNotNull(inspect, "no window for the chosen device");
		boolean shown = false;
		for (JLabel l : new JFrameContents(inspect).find(JLabel.class))
			shown |= l.getText().trim().startsWith("3700");
		assertTrue(shown, "performance of Tahiti not shown");
	}

	/** the components of a window, of one kind */
	static class JFrameContents {
		final Container root;

		JFrameContents(Container root) {
			this.root = root;
		}

		<T> List<T> find(Class<T> kind) {
			List<T> found = new ArrayList<>();
			collect(root, kind, found);
			return found;
		}

		private static <T> void collect(Component c, Class<T> kind, List<T> found) {
			if (kind.isInstance(c)) found.add(kind.cast(c));
			if (c instanceof Container)
				for (Component child : ((Container) c).getComponents())
					collect(child, kind, found);
		}
	}
}
