/*
 * Decodes a parsed reply of five fields into a result, a snack number and a snack count, with the
 * command code kept by the base class.
 */
package snack.machine.model.Answer;

/**
 * Комманды, которые возвращают
 * 1) Результат (1)
 * 2) Товар (2)
 * 3) Кол-во (2)
 * <p>
 * GetSnackCount
 * SetSnackCount
 * DispenseSnack
 * DispenseResult
 */
public class ResNumCntAnswer extends Answer {
    private int result;
    private int snackNumber;
    private int snackCount;

    /**
     * Expects the fields in answer-format order, with each element an Integer; index 1 is not
     * read, and a non-Integer element throws ClassCastException when unboxed.
     */
    public ResNumCntAnswer(Object[] answer) {
        super((Integer) answer[0]);
        this.result = (int) answer[2];
        this.snackNumber = (int) answer[3];
        this.snackCount = (int) answer[4];
    }

    public int getResult() {
        return result;
    }

    public int getSnackNumber() {
        return snackNumber;
    }

    public int getSnackCount() {
        return snackCount;
    }

    @Override
    public String toString() {
        return "Answer{" +
                "result = " + result +
                ", snackNumber = " + snackNumber +
                ", snackCount = " + snackCount +
                '}';
    }
}
