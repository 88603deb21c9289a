/*
 * Replaces each pixel's colour with its luminance on the GPU, keeping alpha.
 */
package com.pellevan.inmage.gpu;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

// Greyscale: L = 0.2125 r + 0.7154 g + 0.0721 b
public class MyGPUImageGrayscaleFilter extends GPUImageFilter {
    /**
     * The weights add up to 1, so white stays white and grey levels keep their value.
     */
    public static final String GRAYSCALE_FRAGMENT_SHADER = "precision mediump float;\n" +
        "varying vec2 textureCoordinate;\n" +
        "\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "\n" +
        " void main()\n" +
        " {\n" +
        "     vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
        "     float l = dot(source.rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
        "     gl_FragColor = vec4(vec3(l), source.a);\n" +
        " }";

    public MyGPUImageGrayscaleFilter() {
        super(NO_FILTER_VERTEX_SHADER, GRAYSCALE_FRAGMENT_SHADER);
    }
}
