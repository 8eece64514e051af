/*
 * Describes the protocol commands: each code maps to a request layout and an answer layout, given
 * as the byte widths of their fields. Static helpers look a code up in the Commands enum and
 * derive sizes from those layouts, while getString names a code without using the enum. Lookups
 * through the enum throw IllegalArgumentException on an unknown code, whereas getString falls back
 * to UNKNOWN_COMMAND.
 */
package snack.machine.model.code;

public class Command {
    public final static int GetStatusSM = 101;
    public final static int GetSnackCount = 102;
    public final static int SetSnackCount = 103;
    public final static int DispenseSnack = 104;
    public final static int DispenseResult = 105;
    public final static int GetSnackInfo = 106;

    interface Encodable {
        int getCode();
    }

    /**
     * Each constant lists its request field widths and its answer field widths in bytes; the int
     * constants above repeat the same codes so they can be used in a switch.
     */
    enum Commands implements Encodable {
        GetStatusSM(101, "GetStatusSM", new int[]{}, new int[]{1, 1, 1, 1, 1, 2}),
        GetSnackCount(102, "GetSnackCount", new int[]{2}, new int[]{1, 1, 1, 2, 2}),
        SetSnackCount(103, "SetSnackCount", new int[]{2, 2}, new int[]{1, 1, 1, 2, 2}),
        DispenseSnack(104, "DispenseSnack", new int[]{2, 2}, new int[]{1, 1, 1, 2, 2}),
        DispenseResult(105, "DispenseResult", new int[]{}, new int[]{1, 1, 1, 2, 2}),
        GetSnackInfo(106, "GetSnackInfo", new int[]{2}, new int[]{1, 1, 1, 8, 50, 50, 50});

        private int code;
        private String name;
        private int[] request;
        private int[] answer;

        Commands(int code, String name, int[] req, int[] ans) {
            this.code = code;
            this.name = name;
            this.request = req;
            this.answer = ans;
        }

        @Override
        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public int[] getRequestFormat() {
            return request;
        }

        public int[] getAnswerFormat() {
            return answer;
        }
    }

    /**
     * Scans the constants in order and returns the first one whose code matches.
     */
    private static <T extends Enum<T> & Encodable> T getCommandOf(Class<T> enumClass, int code) {
        for (T enum_ : enumClass.getEnumConstants()) {
            if (enum_.getCode() == code) {
                return enum_;
            }
        }
        throw new IllegalArgumentException("No enum const " + enumClass.getName() + " for code '" + code + "'");
    }

    public static String getString(int code) {
        switch (code) {
            case GetStatusSM:
                return "GetStatusSM";
            case GetSnackCount:
                return "GetSnackCount";
            case SetSnackCount:
                return "SetSnackCount";
            case DispenseSnack:
                return "DispenseSnack";
            case DispenseResult:
                return "DispenseResult";
            case GetSnackInfo:
                return "GetSnackInfo";
            default:
                return "UNKNOWN_COMMAND";
        }
    }

    /**
     * Public entry for the enum lookup; getRequestDataFormat and getAnswerFormat return the enum's
     * own arrays, so a caller that modifies them changes the shared layout.
     */
    public static Commands getCommandOf(int code) {
        return getCommandOf(Commands.class, code);
    }

    public static int[] getRequestDataFormat(int code) {
        return getCommandOf(code).getRequestFormat();
    }

    public static int[] getAnswerFormat(int code) {
        return getCommandOf(code).getAnswerFormat();
    }

    /**
     * Adds two header bytes to the data size, e.g. SetSnackCount with fields {2, 2} gives 4 data
     * bytes and a request of 6.
     */
    public static int getRequestSize(int code) {
        return getRequestDataByteSize(code) + 2; // header
    }

    public static int getRequestDataByteSize(int code) {
        return sumArrayItems(getCommandOf(code).getRequestFormat());
    }

    // number of fields in answer
    public static int getAnswerSize(int code) {
        // For GetSnackInfo this is 7, while getAnswerDataByteSize sums the same layout to 161
        // bytes.
        return getCommandOf(code).getAnswerFormat().length;
    }

    public static int getAnswerDataByteSize(int code) {
        return sumArrayItems(getCommandOf(code).getAnswerFormat());
    }
    /**
     * Returns 0 for an empty layout, as with the requests of GetStatusSM and DispenseResult.
     */
    private static int sumArrayItems(int[] arr){
        int itemsSum = 0;
        for (int i = 0; i < arr.length; i++) {
            itemsSum += arr[i];
        }
        return itemsSum;
    }
}
