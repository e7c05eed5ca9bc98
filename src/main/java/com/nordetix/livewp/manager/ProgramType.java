/*
 * Integer codes for the program kinds named in the JSON configs, which ProgramManager.getProgram
 * switches on.
 */
package com.nordetix.livewp.manager;

public class ProgramType {
	public static final int DRAWBITMAP_TYPE = 0;
	public static final int MOVEBITMAP_TYPE = 1;
	public static final int MOVEGIF_TYPE = 2;
	public static final int PARTICLE_TYPE = 3;
	public static final int TOUCHGIF_TYPE = 4;
	public static final int PARTPARTICLE_TYPE = 5;
	public static final int ALLSCREENPARTICLE_TYPE = 6;
	public static final int ALPHACHANGE_TYPE = 7;
	public static final int MOVECONTROL_TYPE = 8;
	/**
	 * Codes from 100 up mark touch programs, which putProgramData files under the touch-effect
	 * slot.
	 */
	public static final int MOVEPARTICLE_TYPE = 100;
	public static final int TOUCHALPHASHOW_TYPE = 101;
	public static final int TOUCHMOVE_TYPE = 102;
}
