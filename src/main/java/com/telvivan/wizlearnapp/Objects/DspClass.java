package com.telvivan.wizlearnapp.Objects;

/**
 * A class of a level; its childPUID names the class's students.
 */
public class DspClass {
    private final String childPUID;
    private final String name;

    public DspClass(String childPUID, String name) {
        this.childPUID = childPUID;
        this.name = name;
    }

    public String getChildPUID() {
        return childPUID;
    }

    public String getName() {
        return name;
    }
}
