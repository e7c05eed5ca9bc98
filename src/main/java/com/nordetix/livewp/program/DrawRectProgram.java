package com.nordetix.livewp.program;

/**
 * Type of the renderer's drawRectProgram field, which is never assigned or drawn.
 */
public class DrawRectProgram {
}
