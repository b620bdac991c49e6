package app.common;

/**
 * A state of the sender registration spinner; the spinner shows its name.
 */
public class StateItem {
    public String stateCode;
    public String stateName;

    public StateItem(String stateCode, String stateName) {
        this.stateCode = stateCode;
        this.stateName = stateName;
    }

    @Override
    public String toString() {
        // Spinners built on ArrayAdapter show toString(), so the name appears and the code stays
        // hidden.
        return this.stateName;
    }
}
