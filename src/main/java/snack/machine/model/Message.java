/*
 * Bundles one outgoing request: its command code, the number of answer bytes to expect, and the
 * request bytes.
 */
package snack.machine.model;

public class Message {
    private int command;
    private int answerBytesSize;
    private byte[] request;

    /**
     * Stores the array reference as given, so later changes to that array show through getRequest.
     */
    public Message(int command, int answerBytesSize, byte[] request) {
        this.command = command;
        this.answerBytesSize = answerBytesSize;
        this.request = request;
    }

    public int getCommand() {
        return command;
    }

    public int getAnswerBytesSize() {
        return answerBytesSize;
    }

    public byte[] getRequest() {
        return request;
    }
}
