package be.caldelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ac.garvevex.ir.pipelinemodel.Windows;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J17: the microbenchmark catalogue and the lambdas, offline. */
class CatalogueTest {

	/** uBType main prints the whole tree (every node can be built, memory access kinds included) and finds COMP/MADD */
	@Test
	void treeOfMicrobenchmarks() throws Exception {
		String out = Windows.printed(() -> uBType.main(new String[0]));
		assertTrue(out.contains("COMP/SP/1: single precision floating point performance without independent instructions  (uB)"), out);
		assertTrue(out.contains("MEMORY/Global/All2AllUncoalesced: global memory performance with all2all uncoalesced access  (uB)"), out);
		assertTrue(out.contains("FEATURE/MEMORY_PATTERNS: Memory pattern analysis  (uB)"), out);
		assertTrue(out.contains("Node found: COMP/MADD - single precision floating point multiply-add performance (class be.caldelin.uBType)"), out);
	}

	/** uB main: the default memory benchmark, then COMP/LALA, which names no benchmark */
	@Test
	void parsingBenchmarks() {
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Windows.printed(() -> uB.main(new String[0])));
		assertTrue(e.getMessage().contains("'LALA'"), e.getMessage());
		uB sp = uB.parseBenchmark("COMP/SP/2");
		assertTrue(sp instanceof uBComp);
		assertEquals("independent2sp", ((uBComp) sp).kernelName());
		assertEquals(uBMem.DATA_TYPE.Float, sp.dataType);
		uB id = uB.parseBenchmark("COMP/SPECIAL/GLOBALID");
		assertEquals(uBComp.INSTRUCTION_TYPE.GLOBALID, ((uBComp) id).instrType);
		assertEquals("special_globalid", ((uBComp) id).kernelName());
		assertEquals(uBMem.DATA_TYPE.Int, uB.parseBenchmark("COMP/INT/4").dataType);
		assertEquals(uBMem.DATA_TYPE.Double, uB.parseBenchmark("COMP/DP/1").dataType);
		assertTrue(uB.parseBenchmark("MEMORY/Global/All2All") instanceof uBMem);
		assertThrows(IllegalArgumentException.class, () -> uB.parseBenchmark("COMP/SP"));
	}

	@Test
	void lambdas() throws Exception {
		String out = Windows.printed(() -> Lambdas.main(new String[0]));
		assertEquals("Lambdas : peak =5.4GOps l=45000.0c L=145.0c ridge=200", out.trim());
	}

	/** LambdasSetPanel of the hard-coded lambdas of a GPU: editing a field writes the value into the lambdas of that benchmark */
	@Test
	void lambdasSetPanel() {
		List<uB> mbs = Lambdas.getAllHardcodedLambdas("Tesla C2050").toListOfMicrobenchmarks();
		LambdasSetPanel panel = new LambdasSetPanel(mbs, "Tesla C2050", "demo", true);
		uB sp = uB.findInList(mbs, "COMP/SP/1");
		LambdasSetPanel.LambdasField field = null;
		for (java.awt.Component c : panel.getComponents())
			if (c instanceof LambdasSetPanel.LambdasField && ((LambdasSetPanel.LambdasField) c).lambdas == sp.lambdas && ((LambdasSetPanel.LambdasField) c).smallLambda)
				field = (LambdasSetPanel.LambdasField) c;
		assertEquals(1.2, field.getValue(), 1e-9);
		field.setValue(2.5);
		assertEquals(2.5, sp.lambdas.smallLambda, 1e-9);
	}
}
