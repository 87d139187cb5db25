package be.ac.garvevex.ir.data;

/**
 * Records a measured series during a simulation (PlainProbe, FrequencyTable, ProbDistrProbe).
 */
public interface Probe {

	/** Forgets what a run has recorded, where there is anything to forget. */
	void Reset();
}
