package app.common;

import java.io.Serializable;

/**
 * Telecom circle (region) with its server id; passed to SelectCircle through Serializable.
 */
public class Circle implements Serializable {
    public String id;
    public String name;

    public Circle(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The dropdown shows the name, while the id stays out of view.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
