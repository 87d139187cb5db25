package be.ac.garvevex.ir.graph.regular;

/** Two-dimensional mesh: the nodes on a square grid, row by row, each linked to its
    neighbours to the right and below.
*/
public class Mesh2D extends Mesh
{
	private static final long serialVersionUID = 1L;

	/** 2D mesh of nbrNodes nodes drawn within 2*size pixels (more when the nodes would come
	    closer than 50 pixels).
	**/
	public Mesh2D(int nbrNodes, int size)
	{
		super(2, nbrNodes, size);
	}
}
