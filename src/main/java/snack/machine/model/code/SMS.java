/*
 * Names the machine status codes, waiting and dispensing, and falls back to UNKNOWN_STATUS for any
 * other value; StatusSM uses it for its status field.
 */
package snack.machine.model.code;

public class SMS {

    public final static int WAIT = 1;
    public final static int DISPENSE = 2;

    public static String getString(int code) {
        String string = null;
        switch (code) {
            case WAIT:
                string = "WAIT";
                break;
            case DISPENSE:
                string = "DISPENSE";
                break;
            default:
                string = "UNKNOWN_STATUS";
        }
        return string;
    }
}
