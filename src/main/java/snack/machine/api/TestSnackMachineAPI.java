/*
 * Interactive console driver that connects a SnackMachine, then reads one integer command code per
 * line from standard input. For each code it runs the matching SnackMachine call with fixed
 * arguments for cell 1, until -1 is entered.
 */
package snack.machine.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import snack.machine.model.code.Command;

public class TestSnackMachineAPI {

    public static void main(String[] args) {
        SnackMachine snackMachine = new SnackMachine();
        try {
            snackMachine.connect();
            // If connect fails it throws into the handlers below, so this check only skips the
            // loop when a connected socket reports otherwise.
            if (snackMachine.isConnected()) {
                BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
                // A non-numeric line or end of input makes parseInt throw NumberFormatException,
                // which the generic handler catches, ending the program.
                int command = Integer.parseInt(br.readLine());
                while (command != -1) {
                    switch (command) {

                        case Command.GetStatusSM:
                            System.out.println("----getStatusSM");
                            snackMachine.getStatus();
                            break;
                        case Command.GetSnackCount:
                            System.out.println("----getSnackCount(1)");
                            snackMachine.getSnackCount(1);
                            break;
                        case Command.SetSnackCount:
                            System.out.println("----setSnackCount(1, 16)");
                            snackMachine.setSnackCount(1, 16);
                            break;
                        case Command.DispenseSnack:
                            System.out.println("----snackMachine.dispenseSnack(1, 1)");
                            snackMachine.dispenseSnack(1, 1);
                            break;
                        // Only prints a label, because dispenseSnack already reads the machine's
                        // follow-up report itself.
                        case Command.DispenseResult:
                            System.out.println("----запрос от SM после выдачи");
                            break;
                        case Command.GetSnackInfo:
                            System.out.println("----getSnackInfo(1)");
                            snackMachine.getSnackInfo(1);
                            break;
                        // Unknown codes print a separator and the loop continues reading.
                        default:
                            System.out.println("----");
                            break;
                    }
                    command = Integer.parseInt(br.readLine());
                }
            }
        } catch (IOException ex) {
            System.out.println(">>> IOException: " + ex.getMessage());
        } catch (Exception ex) {
            System.out.println(">>> Exception: " + ex.getMessage());
        }
    }
}
