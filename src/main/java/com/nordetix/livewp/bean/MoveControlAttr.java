package com.nordetix.livewp.bean;

/**
 * A 3D effect (MOVECONTROL_TYPE_1.cfg): textures flying into the distance. TouchMoveAttr holds
 * the same members; maxSize is the number of textures in the air and oneTimes the seconds
 * between two of them.
 */
public class MoveControlAttr extends TouchMoveAttr {
}
