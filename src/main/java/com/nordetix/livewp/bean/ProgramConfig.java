package com.nordetix.livewp.bean;

import java.util.ArrayList;

/**
 * Index of a wallpaper folder: its programs in drawing order.
 */
public class ProgramConfig {
    private ArrayList<ProgramConfigAttr> programConfigList;

    public ArrayList<ProgramConfigAttr> getProgramConfigList() {
        return programConfigList;
    }

    public void setProgramConfigList(ArrayList<ProgramConfigAttr> programConfigList) {
        this.programConfigList = programConfigList;
    }

    /**
     * One program: its attribute file in the wallpaper folder and its type.
     */
    public class ProgramConfigAttr {
        private String filename;
        private int programType;

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public int getProgramType() {
            return programType;
        }

        public void setProgramType(int programType) {
            this.programType = programType;
        }
    }
}
