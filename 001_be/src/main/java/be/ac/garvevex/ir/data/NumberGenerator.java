package be.ac.garvevex.ir.data;

/**
 * A source of numbers, random or not, in the forms of java.util.Random.
 */
public interface NumberGenerator {

	boolean nextBoolean();

	int nextInt();

	long nextLong();

	float nextFloat();

	double nextDouble();
}
