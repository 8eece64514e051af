/*
 * Names the machine error codes and shows any unlisted code as UNKNOWN_ERROR; StatusSM uses it to
 * print its error field.
 */
package snack.machine.model.code;

public class SME {
    public final static int NO_ERROR = 0; // нет ошибки
    public final static int SM_CONNECTION_ERROR = 1; // нет связи с автоматом


    /**
     * Never returns null, because the default branch assigns a name.
     */
    public static String getString(int code) {
        String string = null;
        switch (code) {
            case NO_ERROR:
                string = "NO_ERROR";
                break;
            case SM_CONNECTION_ERROR:
                string = "SM_CONNECTION_ERROR";
                break;
            default:
                string = "UNKNOWN_ERROR";
        }
        return string;
    }
}
