/*
 * Decodes a parsed machine-status reply into status, mode, error code and snack amount, which
 * StatusSM copies for display.
 */
package snack.machine.model.Answer;

/**
 * Команда GetStatusSM возвращает
 * 1) Результат (1)
 * 2) Статус авт-ва (1)
 * 3) Режим автомата (1)
 * 4) Код ошибки (1)
 * 5) Кол-во снеков (2)
 */
public class StatusSMAnswer extends Answer{
    private int statusSM;  // 1 byte
    private int modeSM; // 1 byte
    private int errorSM; // 1 byte
    private int snackAmount; // 2 bytes(UInt16)

    /**
     * Takes the fields in the six-field GetStatusSM answer order and reads indexes 0 and 2 to 5;
     * index 1 is skipped, and every element it reads must be an Integer.
     */
    public StatusSMAnswer(Object[] answer) {
        super((Integer) answer[0]);
        this.statusSM = (Integer) answer[2];
        this.modeSM = (Integer) answer[3];
        this.errorSM = (Integer) answer[4];
        this.snackAmount = (int) answer[5];
    }

    public int getStatusSM() {
        return statusSM;
    }

    public int getModeSM() {
        return modeSM;
    }

    public int getErrorSM() {
        return errorSM;
    }

    public int getSnackAmount() {
        return snackAmount;
    }
}
