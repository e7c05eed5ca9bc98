package com.nordetix.livewp.bean;

/**
 * Common part of the attribute beans: the program type of a config entry (see ProgramType).
 */
public class AttrBase {
    private int programType;

    public int getProgramType() {
        return programType;
    }

    public void setProgramType(int programType) {
        this.programType = programType;
    }
}
