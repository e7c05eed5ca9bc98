package com.nordetix.livewp.control;

/**
 * Older program list of the renderer, kept as the type of its unused programsControl field;
 * EffectProgramsControl does this work.
 */
public class ProgramsControl {
}
