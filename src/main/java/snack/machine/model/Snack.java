/*
 * Holds the state of one snack slot, built either from full info or from a count reply and then
 * filled by setSnackInfo from an info reply. Costs arrive in raw units and are divided by 100 on
 * every entry path, so a raw 250 is stored as 2.5. The dispense count and the availability flag
 * are set only through their setters and start as 0 and false.
 */
package snack.machine.model;

import java.io.Serializable;

import snack.machine.model.Answer.ResNumCntAnswer;
import snack.machine.model.Answer.SnackInfoAnswer;

public class Snack implements Serializable {
        int id;
        double cost;
        int count;
        int countToDispense;
        String snackName;
        String snackFullName;
        String description;
        boolean available;


        public Snack(int id, double cost, String snackName, String fullSnackName, String description) {
            this.id = id;
            this.cost = cost / 100.0;
            this.snackName = snackName;
            this.snackFullName = fullSnackName;
            this.description = description;
        }

    /**
     * Sets only id and count; cost and the names stay 0 and null until setSnackInfo is called with
     * the matching info reply.
     */
    public Snack(ResNumCntAnswer answer) { // for snackCount only
        this.id = answer.getSnackNumber();
        this.count = answer.getSnackCount();
    }

    /**
     * Overwrites cost and all three names but leaves id, count and availability untouched.
     */
    public void setSnackInfo(SnackInfoAnswer sia){
            this.cost = sia.getCost() / 100;
            this.snackName = sia.getShortName();
            this.snackFullName = sia.getLongName();
            this.description = sia.getDescription();
    }
    public int getId() {
        return id;
    }

    public double getCost() {
        return cost;
    }

    public int getCount() {
        return count;
    }

    public int getCountToDispense() {
        return this.countToDispense;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getSnackName() {
        return snackName;
    }

    public String getSnackFullName() {
        return snackFullName;
    }

    public String getDescription() {
        return description;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Expects the raw value, like the constructor and setSnackInfo; passing a cost that is already
     * divided divides it again, e.g. 2.5 becomes 0.025.
     */
    public void setCost(double cost) {
        this.cost = cost / 100;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCountToDispense(int countToDispense) {
        this.countToDispense = countToDispense;
    }

    public void setSnackName(String snackName) {
        this.snackName = snackName;
    }

    public void setSnackFullName(String fullSnackName) {
        this.snackFullName = fullSnackName;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    @Override
    public String toString() {
        return "Snack{" +
                "id=" + id +
                ", cost=" + cost +
                ", count=" + count +
                ", countToDispense=" + countToDispense +
                ", snackName=" + snackName +
                ", snackFullName=" + snackFullName +
                ", description=" + description +
                '}';
    }
}
