/*
 * Keeps a snapshot of the machine status copied from a StatusSMAnswer. It renders that snapshot as
 * readable text by turning its codes into names through SMS, SMM and SME.
 */
package snack.machine.model;

import snack.machine.model.Answer.StatusSMAnswer;
import snack.machine.model.code.SME;
import snack.machine.model.code.SMM;
import snack.machine.model.code.SMS;

public class StatusSM {
    private int mode; // 1 byte
    private int status; // 1 byte
    private int statusError; // 1 byte
    private int snackAmount; // 2 bytes UInt16

    public StatusSM(StatusSMAnswer statusSMAnswer) {
        this.mode = statusSMAnswer.getModeSM();
        this.status = statusSMAnswer.getStatusSM();
        this.statusError = statusSMAnswer.getErrorSM();
        this.snackAmount = statusSMAnswer.getSnackAmount();
    }

    public int getMode() {
        return mode;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusError() {
        return statusError;
    }

    public int getSnackAmount() {
        return snackAmount;
    }

    @Override
    public String toString() {
        // Builds one tab-indented line per field; codes with no known name print as the lookup's
        // UNKNOWN_ text, and e.g. status 1, mode 2 and error 0 give WAIT, TRADE and NO_ERROR.
        StringBuilder sb = new StringBuilder("StatusSM\n");
        sb.append("\tstatus: ").append(SMS.getString(status)).append("\n");
        sb.append("\tmode: ").append(SMM.getString(mode)).append("\n");
        sb.append("\tstatusError: ").append(SME.getString(statusError)).append("\n");
        sb.append("\tsnackAmount: ").append(snackAmount).append("\n");
        return sb.toString();
    }
}
