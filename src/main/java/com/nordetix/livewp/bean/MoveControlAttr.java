package com.nordetix.livewp.bean;

/**
 * A 3D effect (MOVECONTROL_TYPE_1.cfg): textures that fly into the distance. TouchMoveAttr holds
 * the same members.
 */
public class MoveControlAttr extends TouchMoveAttr {
}
