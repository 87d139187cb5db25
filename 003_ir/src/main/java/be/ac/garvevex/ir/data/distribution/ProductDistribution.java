/*
 * Builds a joint distribution from a list of univariate marginals by assuming they are
 * independent. Point probabilities are products of the marginal values, and entropies are sums.
 * The 2D grid methods probability() and pointCoordinates() walk the same nested loops, so their
 * outputs line up entry for entry. The dimension count is fixed at construction from the list
 * size. The list itself is kept by reference, not copied.
 */
package be.ac.garvevex.ir.data.distribution;

import be.ac.garvevex.ir.data.ZChartOptions;
import be.ac.garvevex.ir.data.functions.GaussFunction1D;

import edu.cmu.tetrad.data.FloatColumn;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class ProductDistribution implements MultiVariateDistribution {


	/**
	 * Entry d is the marginal for dimension d; distribution(d) casts it to UniVariateDistribution.
	 */
	List univariateDistributions;
	
	int mNbrDimensions;
	
	public ProductDistribution(UniVariateDistribution distr1, UniVariateDistribution distr2){
		this(constructList(distr1, distr2));
	}
	
	public ProductDistribution(List univariateDistributions){
		this.univariateDistributions = univariateDistributions;
		this.mNbrDimensions = univariateDistributions.size();
	}
	
	/**
	 * Builds the two-element list that the list constructor needs, since the this(...) call must
	 * come first in the constructor.
	 */
	private static List constructList(Object distr1, Object distr2){
		List l = new ArrayList();
		l.add(distr1);
		l.add(distr2);
		return l;
	}
	
	public UniVariateDistribution distribution(int dimension){
		return (UniVariateDistribution)univariateDistributions.get(dimension);
	}
	
	
	
	public float probability(float[] v) {
		if (v.length!=mNbrDimensions) throw new IllegalArgumentException("Length of coordinates do not correspond with dimension of distribution");
		float p = 1.0f;
		// Independence: the joint value is the product of the marginals; for example 0.2 * 0.5
		// gives 0.1.
		for(int i=0; i<mNbrDimensions; i++) p *= distribution(i).probability1D(v[i]);
		
		return p;
	}

	public FloatColumn probability() {
		if (2 != mNbrDimensions) throw new UnsupportedOperationException("Only supported for 2 dimensional distributions");
		
		UniVariateDistribution distr1 = distribution(0);
		UniVariateDistribution distr2 = distribution(1);
		// Grid of n1*n2 cells, with the dimension 0 index a outer and the dimension 1 index b
		// inner, so cell i = a*n2 + b. For n1=3 and n2=2, i=3 is a=1, b=0.
		float p[] = new float[distr1.sampleSize() * distr2.sampleSize()];
		
		int i = 0;
		for (int a = 0; a < distr1.sampleSize(); a++)
			for (int b = 0; b < distr2.sampleSize(); b++){
				float x = distr1.min() + a * distr1.step();
				float y = distr2.min() + b * distr2.step();
				p[i] = distr1.probability1D(x) * distr2.probability1D(y);
				i++;
			}
		return new FloatColumn("P(X, Y)", "", p);
	}

	public List pointCoordinates() {
		if (2 != mNbrDimensions) throw new UnsupportedOperationException("Only supported for 2 dimensional distributions");
		
		UniVariateDistribution distr1 = distribution(0);
		UniVariateDistribution distr2 = distribution(1);
		// Same loop order as probability(), so xs[i] and ys[i] are the coordinates of probability
		// value i.
		float xs[] = new float[distr1.sampleSize() * distr2.sampleSize()];
		float ys[] = new float[distr1.sampleSize() * distr2.sampleSize()];
		
		int i = 0;
		for (int a = 0; a < distr1.sampleSize(); a++)
			for (int b = 0; b < distr2.sampleSize(); b++){
				xs[i] = distr1.min() + a * distr1.step(); ys[i] = distr2.min() + b * distr2.step();
				i++;
			}

		List l = new ArrayList();
		l.add(new FloatColumn("X", "", xs));
		l.add(new FloatColumn("Y", "", ys));
		return l;
	}

	/**
	 * For independent marginals the joint entropy is the sum of the marginal entropies; the three
	 * methods below sum the same way.
	 */
	public float entropy() {
		float entropy = 0.0F;
		for(int i=0; i<mNbrDimensions; i++)
			entropy += distribution(i).entropy();	
		return entropy;
	}

	public float maxEntropy() {
		float maxEntropy = 0.0F;
		for(int i=0; i<mNbrDimensions; i++)
			maxEntropy += distribution(i).maxEntropy();	
		return maxEntropy;
	}

	public float differentialEntropy() {
		float differentialEntropy = 0.0F;
		for(int i=0; i<mNbrDimensions; i++)
			differentialEntropy += distribution(i).differentialEntropy();	
		return differentialEntropy;
	}

	public float maxDifferentialEntropy() {
		float maxDifferentialEntropy = 0.0F;
		for(int i=0; i<mNbrDimensions; i++)
			maxDifferentialEntropy += distribution(i).maxDifferentialEntropy();	
		return maxDifferentialEntropy;
	}

	public float[] minArray() {
		throw new UnsupportedOperationException("");
	}

	/**
	 * Delegates to the marginal for that dimension; an index outside 0..dimCount-1 throws from
	 * List.get.
	 */
	public float min(int dimension) {
		return distribution(dimension).min();
	}

	public float[] maxArray() {
		throw new UnsupportedOperationException("");
	}

	public float max(int dimension) {
		return distribution(dimension).max();
	}


	public int dimCount() {
		return mNbrDimensions;
	}
	
	public float[] accProbabilityPoint(float accProbability) {
		float p[] = new float[mNbrDimensions];
		for(int i=0; i<mNbrDimensions; i++) {
			// Each dimension takes the current value, then the next uses the digits two places
			// further on: 0.1234 gives 0.1234 for dimension 0, then 12.34 minus its int part,
			// about 0.34, for dimension 1.
			p[i] = distribution(i).accumulatedProbability1D(accProbability);
			accProbability *= 100.0F;
			accProbability -= (int)accProbability;
		}
		return p;
	}

	public DiscretizationProps discretizationProps() {
		// Only min and max per dimension are passed; the step and sample size of the marginals are
		// not included.
		float[] min = new float[mNbrDimensions];
		float[] max = new float[mNbrDimensions];
		for(int i=0; i<mNbrDimensions;i++) {
			min[i] = distribution(i).min();
			max[i] = distribution(i).max();
		}
		return new DiscretizationProps(min, max);
	}

	
	/**
	 * Demo: two Gaussian marginals on 0..100, centered at 50, combined into a 2D product and
	 * charted.
	 */
	public static void main(String[] args) {

		Distribution1DwFunction dist1 = new Distribution1DwFunction(0f, 100f, new GaussFunction1D(50.0, 10.0));
		Distribution1DwFunction dist2 = new Distribution1DwFunction(0f, 100f, new GaussFunction1D(50.0, 10.0));
		ProductDistribution dist = new ProductDistribution(dist1, dist2);
		
		ZChartOptions chart = new ZChartOptions("Gauss 2D", dist);
		JFrame frame = chart.show();
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
