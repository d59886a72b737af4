package com.ixlerel.dev17714.app1085604;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {

    @Override
    public final void a(f_2 builder) {
        // PREFER_ARGB_8888 keeps full colour and alpha at four bytes per pixel.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }

}
