package snack.machine.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Manual console driver: type a command code per line; -1 ends the loop.
 */
public class TestSnackMachineAPI {

    public static void main(String[] args) {
        SnackMachine snackMachine = new SnackMachine();
        try {
            snackMachine.connect();
            if (snackMachine.isConnected()) {
                BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
                int command = Integer.parseInt(br.readLine());
                while (command != -1) {
                    switch (command) {

                        case 101:
                            System.out.println("----getStatusSM");
                            snackMachine.getStatus();
                            break;
                        case 102:
                            System.out.println("----getSnackCount(1)");
                            snackMachine.getSnackCount(1);
                            break;
                        case 103:
                            System.out.println("----setSnackCount(1, 16)");
                            snackMachine.setSnackCount(1, 16);
                            break;
                        case 104:
                            System.out.println("----snackMachine.dispenseSnack(1, 1)");
                            snackMachine.dispenseSnack(1, 1);
                            break;
                        // No call is made, because the 105 exchange already happens inside
                        // dispenseSnack.
                        case 105:
                            System.out.println("----запрос от SM после выдачи");
                            break;
                        case 106:
                            System.out.println("----getSnackInfo(1)");
                            snackMachine.getSnackInfo(1);
                            break;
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
