package be.ac.garvevex.ir.desimulation.network;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>Title: DESimulation</p>
 *
 * Describes the complete, ordered communication operations for a node.
 */
public class CommOperations implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The head of the list is the next operation, so insertion order is execution order.
     */
    protected List<CommOperation> mList = new LinkedList<CommOperation>();

    /**
     * A single communication operation of a node.
     * Every entry has a 'mIsSending' true or false, an ID (the ID from/to whom
     * something is sent/received) and a MessageSize (in Bytes)
     */
    class CommOperation implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	boolean mIsSending;
	int mNodeID;
	int mMessageSize;

	CommOperation(boolean isSending, int nodeID, int messageSize) {
	    mIsSending = isSending; mNodeID = nodeID; mMessageSize = messageSize;
	}
	/**
	 * If cloning fails, this prints the error and returns null.
	 */
	public Object clone() {
	    try {
		return super.clone();
	    } catch (Exception e) {
		System.err.println("Error in clone of CommOperation in CommOperations");
		e.printStackTrace();
		return null;
	    }
	} //clone

    } //class CommOperation

    // end Inner Class
    //________________________________________________________________________
    // start of CommOperations public interface

    public void addSendOperation(int receiver, int messageSize) {
	mList.add(new CommOperation(true, receiver, messageSize));
    }
    public void addReceiveOperation(int sender) {
	// Receives store size 0; only sends use the message size.
	mList.add(new CommOperation(false, sender, 0));
    }
    /**
     * An empty list gives false, so send loops stop. nextNodeID and nextMessageSize read index 0
     * and throw on an empty list.
     */
    public boolean nextIsSend() {
	if (mList.size() != 0) return mList.get(0).mIsSending;
	return false;
    }
    public int nextNodeID() {
	return mList.get(0).mNodeID;
    }
    public int nextMessageSize() {
	return mList.get(0).mMessageSize;
    }
    public void removeOperation() {
	mList.remove(0);
    }
    /**
     * This removes the first matching receive anywhere in the list, not only at the head, so
     * arrivals may come out of list order. If nothing matches, the list is unchanged.
     */
    public void removeReceiveOperation(int from) {
	for(int i=0; i < mList.size(); i++) {
	    if (!mList.get(i).mIsSending) {
		if (from == mList.get(i).mNodeID) {
		    mList.remove(i);
		    return;     //first found one is removed
		}
	    }
	}
    }
    /**
     * This counts only the sends before the first receive.
     */
    public int nbrConsecutiveSends() {
	int n = 0;
	while (n < mList.size() && mList.get(n).mIsSending)
	    n++;
	return n;
    }
    /**
     * Each entry is cloned, so consuming the copy leaves this list intact.
     */
    public Object clone() {
	CommOperations copy = new CommOperations();
	for(int i=0; i < mList.size(); i++)
	    copy.mList.add((CommOperation) mList.get(i).clone() );
	return copy;
    }

} //class CommOperations
