package com.nordetix.livewp.program;

import android.content.Context;

import com.nordetix.livewp.manager.ProgramType;

/**
 * The picture a touch shows (TouchAlphaShowProgram): it fades in to maxAlphaValue and out to
 * minAlphaValue once.
 */
public class AlphaChangeForTouchProgram extends AlphaChangeProgram {

    public AlphaChangeForTouchProgram(Context context) {
        super(context);
        isRepeat = false;
    }

    @Override
    public int getProgramType() {
        return ProgramType.TOUCHALPHASHOW_TYPE;
    }
}
