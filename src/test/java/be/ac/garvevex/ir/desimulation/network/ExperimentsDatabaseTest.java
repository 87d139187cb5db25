package be.ac.garvevex.ir.desimulation.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import be.ac.garvevex.ir.database.StandardDatabase;
import be.ac.garvevex.ir.pipelinemodel.Windows;

/**
 * J06, Experiments (002) writing to MySQL: needs the local MariaDB of .ci (database EPDA_CSxNT
 * with the EPDA tables, user EPPAUser without password).
 */
class ExperimentsDatabaseTest {

	@BeforeAll
	static void pointAtThisMachine() {
		System.setProperty("standarddatabase.server", "127.0.0.1");
	}

	@AfterAll
	static void reset() {
		System.clearProperty("standarddatabase.server");
	}

	@Test
	void csxntExperimentsWriteOneBroadcastRunPerGraph() throws Exception {
		StandardDatabase db = new StandardDatabase("EPPAUser", "", "EPDA_CSxNT", "127.0.0.1");
		String app = "SELECT ID FROM Applications WHERE name = 'CSxNT' AND version = 'v4'";
		int before = db.queryFirstInteger(app) < 0 ? 0
				: db.queryFirstInteger("SELECT COUNT(*) FROM Experiments WHERE appID = (" + app + ")");

		Windows.printed(() -> new Experiments().experiments1());

		// 9 random and 9 neighbour graphs of 10, 30 and 50 nodes, one broadcast on each
		List<Integer> nodes = db.queryFirstIntegers("SELECT nbrNodes FROM Experiments WHERE appID = (" + app
				+ ") ORDER BY ID DESC LIMIT 18");
		List<Integer> messages = db.queryFirstIntegers("SELECT nbrMessages FROM Experiments WHERE appID = ("
				+ app + ") ORDER BY ID DESC LIMIT 18");
		assertEquals(before + 18, db.queryFirstInteger("SELECT COUNT(*) FROM Experiments WHERE appID = (" + app + ")"));
		assertEquals(List.of(50, 50, 50, 30, 30, 30, 10, 10, 10, 50, 50, 50, 30, 30, 30, 10, 10, 10), nodes);
		// a broadcast delivers one message to every other node
		for (int i = 0; i < 18; i++)
			assertEquals(nodes.get(i) - 1, messages.get(i));
		// each neighbour graph records its own link probability: its share of all possible links
		List<Float> probability = db.queryFirstFloats("SELECT linkProbability FROM Experiments WHERE appID = (" + app
				+ ") ORDER BY ID DESC LIMIT 9");
		List<Float> linked = db.queryFirstFloats("SELECT pctLinked FROM Experiments WHERE appID = (" + app
				+ ") ORDER BY ID DESC LIMIT 9");
		for (int i = 0; i < 9; i++)
			assertEquals(linked.get(i), probability.get(i), 1e-6);
	}
}
