/*
 * Names the machine mode codes, maintenance and trade, and falls back to UNKNOWN_MODE for any
 * other value; StatusSM uses it for its mode field.
 */
package snack.machine.model.code;

public class SMM {
    public final static int MAINTENANCE = 1;
    public final static int TRADE = 2;

    public static String getString(int code) {
        String string = null;
        switch (code) {
            case MAINTENANCE:
                string = "MAINTENANCE";
                break;
            case TRADE:
                string = "TRADE";
                break;
            default:
                string = "UNKNOWN_MODE";
        }
        return string;
    }

}
