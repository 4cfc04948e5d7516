package com.telvivan.wizlearnapp.Objects;

/**
 * A school level of the discipline module.
 */
public class Level {
    private final String id;
    private final String name;

    public Level(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
