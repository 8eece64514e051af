/*
 * Base of decoded replies, holding the command code each reply answers.
 */
package snack.machine.model.Answer;

public class Answer {
    private int command;

    public Answer(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
