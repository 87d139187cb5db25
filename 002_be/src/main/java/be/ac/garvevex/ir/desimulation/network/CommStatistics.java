/*
 * Collects per-packet histograms of hop count, travel time, queue time and pure channel time.
 * CommProcess feeds it each time a packet reaches its receiver, if it was given statistics, and
 * the histograms are printed or charted afterwards.
 */
package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.FrequencyTable;

/**
 * <p>Title: DESimulation</p>
 */
public class CommStatistics {
    FrequencyTable nbrHops;
    FrequencyTable travelTime;
    FrequencyTable queueTime;
    FrequencyTable hopTime;
    int nbrMessages;

    public CommStatistics() {
	nbrHops = new FrequencyTable("nbrHops", 0.0F, 20.0F, 20);
	travelTime = new FrequencyTable("travelTime", 0.0F, 50.0F, 50);
	queueTime = new FrequencyTable("queueTime", 0.0F, 50.0F, 50);
	hopTime = new FrequencyTable("hopTime", 0.0F, 20.0F, 20);
	nbrMessages = 0;
    }

    public void packetHasArrived(CommPacket commPacket) {
	nbrHops.PointAdded(commPacket.nbrHops());
	travelTime.PointAdded(commPacket.totalTravelTime());
	queueTime.PointAdded(commPacket.totalQueueTime());
	// CommPacket rounds both totals separately, so a travel time of 7 and a queue time of 3 give a
	// hop time of 4.
	hopTime.PointAdded(commPacket.totalTravelTime() - commPacket.totalQueueTime());
	nbrMessages++;
    }

    public int nbrMessages() {
	return nbrMessages;
    }

    public void print() {
	nbrHops.printHistogram();
	travelTime.printHistogram();
	queueTime.printHistogram();
	hopTime.printHistogram();
    }

    public void show() {
	new ChartOptions(nbrHops).show();
	ChartOptions opt = new ChartOptions(travelTime);
	opt.AddData(queueTime);
	opt.AddData(hopTime);
	opt.show();
    }
}
