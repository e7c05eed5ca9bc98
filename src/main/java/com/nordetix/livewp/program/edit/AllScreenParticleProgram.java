package com.nordetix.livewp.program.edit;

import android.content.Context;

import com.nordetix.livewp.bean.ParticlesAttr;
import com.nordetix.livewp.manager.ProgramType;
import com.nordetix.livewp.program.ParticleShaderProgram;

/**
 * The full-screen effect of the DIY editor: particles from the emitter of its config, which by
 * default covers the whole screen.
 */
public class AllScreenParticleProgram extends ParticleShaderProgram {

    public AllScreenParticleProgram(Context context) {
        super(context);
    }

    /**
     * A config of the editor; its texture is an asset path.
     */
    public void initProgram(Context context, ParticlesAttr attr) {
        initProgram(context, "", attr, 0);
    }

    public void initZipProgram(Context context, String name, ParticlesAttr attr, int type) {
        initProgram(context, name, attr, type);
    }

    @Override
    public int getProgramType() {
        return ProgramType.ALLSCREENPARTICLE_TYPE;
    }
}
