package com.telvivan.wizlearnapp.Objects;

/**
 * A teacher who can be told of a discipline entry.
 */
public class Teacher {
    private final String teacherPUID;
    private final String teacher;

    public Teacher(String teacherPUID, String teacher) {
        this.teacherPUID = teacherPUID;
        this.teacher = teacher;
    }

    public String getTeacherPUID() {
        return teacherPUID;
    }

    public String getTeacher() {
        return teacher;
    }
}
