package be.ac.garvevex.ir.desimulation.network;

import java.io.Serializable;

/**
 * <p>Title: DESimulation</p>
 */
public interface CommOperationsGenerator extends Serializable {

    /**
     * int nbrNodes()
     *
     * Will return the number of virtual nodes that need to be mapped on the
     *  graph.  This number is constant.
     *
     * @returns int
     */
    int nbrNodes();


    /**
     * CommOperations generateCommOpsList(node_id)
     *
     * Will return an ordered List describing the complete communication
     * operations.  The node_id-th node should perform all the described
     * operations in this order. For every operation, the ID and the
     * messageSize is given.
     *
     * @param int node_id
     *
     * @returns CommOperations
     */
    CommOperations generateCommOpsList(int node_id);


}
