package snack.machine.api;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

import snack.machine.model.Answer.ResNumCntAnswer;
import snack.machine.model.Answer.SnackInfoAnswer;
import snack.machine.model.Answer.StatusSMAnswer;
import snack.machine.model.Snack;
import snack.machine.model.StatusSM;

public class SnackMachine {
	/**
	 * Null until setDefaultInstance is called; getDefaultInstance returns it unchanged.
	 */
	private static SnackMachine instance;
	private SnackMachineAPI api;
	private Logger log = Logger.getLogger("snack-machine");

	public SnackMachine() {
		api = new SnackMachineAPI("127.0.0.1", 2180);
	}

	public static SnackMachine getDefaultInstance() {
		return instance;
	}

	public static void setDefaultInstance(SnackMachine instance) {
		SnackMachine.instance = instance;
	}

	public synchronized boolean isConnected() {
		return api.isConnected();
	}

	public synchronized void connect() throws IOException {
		api.connect();
	}

	public synchronized StatusSM getStatus() throws Exception {
		if (!isConnected())
			connect();
		// The cast holds because the API's result mapping builds a StatusSMAnswer for GetStatusSM.
		StatusSM status = new StatusSM((StatusSMAnswer)api.getStatus());
		log.info("Current status: " + status);
		return status;
	}

	public synchronized ResNumCntAnswer getSnackCount(final int snackNumber)
			throws Exception {
		if (!isConnected())
			connect();
		ResNumCntAnswer result = (ResNumCntAnswer)api.getSnackCount(snackNumber);
		log.info("Count of snack #" + result.getSnackNumber() + " is: "
				+ result.getSnackCount());
		return result;
	}

	public synchronized ResNumCntAnswer setSnackCount(final int snackNumber,
			final int snackCount) throws Exception {
		if (!isConnected())
			connect();
		ResNumCntAnswer result = (ResNumCntAnswer)api.setSnackCount(snackNumber, snackCount);
		log.info("Result of set snackcount for snack #" + snackNumber + " to "
				+ snackCount + " is: " + result.getResult());
		return result;
	}

	public synchronized ResNumCntAnswer[] dispenseSnack(final int snackNumber,
			final int snackCount) throws Exception {
		if (!isConnected())
			connect();
		ResNumCntAnswer result =(ResNumCntAnswer) api.dispenseSnack(snackNumber, snackCount);
		// Blocks on the same socket for the machine's follow-up dispense report. If that read
		// times out, the answer is marked as an error. The method returns the pair as {command
		// answer, dispense report}.
		ResNumCntAnswer dispAns = (ResNumCntAnswer) api.waitAndAnswerOnDispense();
		log.debug(">>> result=" + result);
		log.debug(">>> dispAns=" + dispAns);
		ResNumCntAnswer[] res = { result, dispAns };
		log.info("Result of dispense " + snackCount + " of snack #"
				+ snackNumber + " is: " + result.getResult());
		log.info("Request on result of dispense snack is: "
				+ dispAns.getResult() + ", dropstate: "
				+ dispAns.getSnackNumber());
		return res;
	}

	public synchronized HashMap<String, Snack> getSnacks() throws Exception {
		if (!isConnected())
			connect();
		HashMap<String, Snack> snacks = new HashMap<String, Snack>();
		Snack snack;
		// A fresh status request tells how many cells exist.
		StatusSM status = new StatusSM((StatusSMAnswer)api.getStatus());
		int snacksAmount = status.getSnackAmount();

		// Cells are numbered from 1 up to the reported amount, so an amount of 0 yields an empty
		// map. Each cell costs two bridge round trips: one for the count and one for the info.
		for (int i = 1; i <= snacksAmount; i++) {
			ResNumCntAnswer c = (ResNumCntAnswer)api.getSnackCount(i);
			snack = new Snack(c);
			snack.setSnackInfo((SnackInfoAnswer)api.getSnackInfo(i));
			// Keys are the snack id as a decimal string, so a repeated id overwrites the earlier
			// entry.
			snacks.put(snack.getId() + "", snack);
		}
		return snacks;
	}

	public synchronized SnackInfoAnswer getSnackInfo(int SnackNumber) throws Exception {
		if (!isConnected())
			connect();
		SnackInfoAnswer result = (SnackInfoAnswer)api.getSnackInfo(SnackNumber);
		log.info("Snack detail result: " + result.toString());
		return result;
	}

}
