/*
 * Mixes a second texture into the image with an overlay blend on the GPU; its strength is the
 * opacity uniform, kept in mOpacity and re-sent in onInit once its location is known.
 */
package com.pellevan.inmage.gpu;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

// Grain: the texture (setBitmap, stretched over the image) overlay-blended at an opacity:
//   o = c < 0.5 ? 2 c g : 1 - 2 (1 - c)(1 - g);  c = mix(c, o, opacity * grain alpha)
public class MyGPUBlendFilter extends GPUImageTwoInputFilter {
    /**
     * step(0.5, c) picks the second branch where a channel is at least 0.5. Mid-grey grain is
     * neutral: c 0.25 with g 0.5 gives 0.25, c 0.75 gives 1 - 2 * 0.25 * 0.5 = 0.75. Transparent
     * grain leaves a pixel unchanged.
     */
    public static final String BLEND_FRAGMENT_SHADER = "precision mediump float;\n" +
        "varying vec2 textureCoordinate;\n" +
        "varying vec2 textureCoordinate2;\n" +
        "\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform sampler2D inputImageTexture2;\n" +
        "uniform float opacity;\n" +
        "\n" +
        " void main()\n" +
        " {\n" +
        "     vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
        "     vec4 grain = texture2D(inputImageTexture2, textureCoordinate2);\n" +
        "     vec3 o = mix(2.0 * source.rgb * grain.rgb, 1.0 - 2.0 * (1.0 - source.rgb) * (1.0 - grain.rgb), step(0.5, source.rgb));\n" +
        "     gl_FragColor = vec4(mix(source.rgb, o, opacity * grain.a), source.a);\n" +
        " }";
    private int mOpacityLocation;

    /**
     * At 1 the overlay applies fully wherever the grain is opaque.
     */
    private float mOpacity = 1.0f;

    public MyGPUBlendFilter() {
        super(BLEND_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mOpacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
        setOpacity(mOpacity);
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
        setFloat(mOpacityLocation, mOpacity);
    }
}
