/*
 * Adjusts each pixel's colour on the GPU with seven parameters, each a float uniform of the
 * fragment shader. Each setter stores its values in fields and passes them to setFloat at the
 * uniform locations. onInit runs once the program is built, looks the locations up and re-sends
 * all stored values through the setters, so values set before initialisation still take effect.
 */
package com.pellevan.inmage.gpu;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

// Per pixel, colours in [0, 1] (the native effect in src/main/cpp uses the same formulas):
//   c = c + brightness;  c = c * 2^exposure;  c = (c - 0.5) * contrast + 0.5
//   L = 0.299 r + 0.587 g + 0.114 b;  c = c * (1 + shadows * (1 - L)^2 - 0.5 * highlights * L^2)
//   f = fade * 0.025;  c = f + c * (1 - f)
//   r = r + 0.1 * tone;  b = b - 0.1 * tone;  c = clamp(c, 0, 1)
public class MyGPUAdjustFilter extends GPUImageFilter {
    /**
     * Brightness and exposure act before contrast, and the shadow and highlight weight L comes
     * from the adjusted colour, not the source; alpha passes through. With contrast 1.2, c 0.7
     * becomes (0.7 - 0.5) * 1.2 + 0.5 = 0.74.
     */
    public static final String ADJUST_FRAGMENT_SHADER = "precision highp float;\n" +
        "varying vec2 textureCoordinate;\n" +
        "\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "\n" +
        "uniform float brightness;\n" +
        "uniform float contrast;\n" +
        "uniform float exposure;\n" +
        "uniform float fade;\n" +
        "uniform float highlights;\n" +
        "uniform float shadows;\n" +
        "uniform float tone;\n" +
        "\n" +
        " void main()\n" +
        " {\n" +
        "     vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
        "     vec3 c = (source.rgb + brightness) * pow(2.0, exposure);\n" +
        "     c = (c - 0.5) * contrast + 0.5;\n" +
        "     float l = dot(c, vec3(0.299, 0.587, 0.114));\n" +
        "     c = c * (1.0 + shadows * (1.0 - l) * (1.0 - l) - 0.5 * highlights * l * l);\n" +
        "     float f = fade * 0.025;\n" +
        "     c = f + c * (1.0 - f);\n" +
        "     c = c + vec3(0.1, 0.0, -0.1) * tone;\n" +
        "     gl_FragColor = vec4(clamp(c, 0.0, 1.0), source.a);\n" +
        " }";
    /**
     * Valid only after onInit has looked them up in the built program.
     */
    private int mBrightnessLocation;
    private int mContrastLocation;
    private int mExposureLocation;
    private int mFadeLocation;
    private int mHighlightsLocation;
    private int mShadowsLocation;
    private int mToneLocation;

    /**
     * Identity values: exposure 0 gives factor 2^0 = 1, and with contrast 1 and every other value
     * 0 the shader returns the input colour.
     */
    private float mBrightness = 0.0f;
    private float mContrast = 1.0f;
    private float mExposure = 0.0f;
    private float mFade = 0.0f;
    private float mHighlights = 0.0f;
    private float mShadows = 0.0f;
    private float mTone = 0.0f;

    public MyGPUAdjustFilter() {
        super(NO_FILTER_VERTEX_SHADER, ADJUST_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mBrightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        mContrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        mExposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
        mFadeLocation = GLES20.glGetUniformLocation(getProgram(), "fade");
        mHighlightsLocation = GLES20.glGetUniformLocation(getProgram(), "highlights");
        mShadowsLocation = GLES20.glGetUniformLocation(getProgram(), "shadows");
        mToneLocation = GLES20.glGetUniformLocation(getProgram(), "tone");
        setAdjust(mBrightness, mContrast, mExposure);
        setFade(mFade);
        setHiglightsShadows(mHighlights, mShadows);
        setTone(mTone);
    }

    public void setAdjust(float brightness, float contrast, float exposure) {
        mBrightness = brightness;
        mContrast = contrast;
        mExposure = exposure;
        setFloat(mBrightnessLocation, mBrightness);
        setFloat(mContrastLocation, mContrast);
        setFloat(mExposureLocation, mExposure);
    }

    /**
     * Fade is scaled by 0.025, so fade 10 gives f 0.25: black becomes 0.25 while white stays 1.
     */
    public void setFade(float fade) {
        mFade = fade;
        setFloat(mFadeLocation, mFade);
    }

    /**
     * Shadows lift dark pixels: L 0.2 with shadows 0.5 gives factor 1 + 0.5 * 0.64 = 1.32;
     * highlights 1 halves a pixel at L 1.
     */
    public void setHiglightsShadows(float highlights, float shadows) {
        mHighlights = highlights;
        mShadows = shadows;
        setFloat(mHighlightsLocation, mHighlights);
        setFloat(mShadowsLocation, mShadows);
    }

    /**
     * Each unit of tone adds 0.1 to red and takes 0.1 from blue; a negative tone does the reverse.
     */
    public void setTone(float tone) {
        mTone = tone;
        setFloat(mToneLocation, mTone);
    }
}
