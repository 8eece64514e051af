/*
 * Decodes a parsed snack-info reply into a result code, a cost and three text fields, with the
 * command code kept by the base class.
 */
package snack.machine.model.Answer;

public class SnackInfoAnswer extends Answer {
    private int result;
    private double cost;
    private String shortName; // max 50
    private String longName; // max 50
    private String description; // max 50

    /**
     * Reads the command at index 0, skips index 1, and takes the result at 2, a Double cost at 3
     * and strings at 4 to 6. The strings are trimmed, so leading and trailing whitespace from the
     * fixed 50-byte fields is dropped; a null string there throws NullPointerException.
     */
    public SnackInfoAnswer(Object[] command) {
        super((Integer) command[0]);
        this.result = (Integer) command[2];
        this.cost = (Double) command[3];
        this.shortName = ((String) command[4]).trim();
        this.longName = ((String) command[5]).trim();
        this.description = ((String) command[6]).trim();
    }

    public int getResult() {
        return result;
    }
    public String getDescription() {
        return description;
    }

    public double getCost() {
        return cost;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    @Override
    public String toString() {
        return "Answer{" +
                "result = " + result +
                ", cost = " + cost +
                ", shortName = " + shortName +
                ", longName = " + longName +
                ", description = " + description +
                '}';
    }
}
