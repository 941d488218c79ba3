package com.mivorio.dev736739.app830899;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void a(GlideBuilder glideBuilder) {
        // Glide decodes in full 32-bit ARGB colour instead of its smaller default format.
        glideBuilder.decodeFormat = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
