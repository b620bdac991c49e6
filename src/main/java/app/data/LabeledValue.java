package app.data;

/**
 * A label and its value, written one after the other when shown (for example "Amount: " and
 * "100").
 */
public class LabeledValue {
    public final String label;
    public final String value;

    public LabeledValue(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Both getters return the fields unchanged. The label carries its own separator, as in
     * "Amount: ".
     */
    public String getFirstPart() {
        return label;
    }

    public String getSecondPart() {
        return value;
    }
}
