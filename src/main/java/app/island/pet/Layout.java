package app.island.pet;

/**
 * The pet owner a supplement goes to (PetSupplementPanel.owner): its id, its love value, which
 * caps the amount that may be fed, and its state, which is reset to 0 when a supplement is sent.
 */
public class Layout {
    private int id;
    private int loveValue;
    private int state;

    public int getId() {
        return this.id;
    }

    public int getLoveValue() {
        return this.loveValue;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
