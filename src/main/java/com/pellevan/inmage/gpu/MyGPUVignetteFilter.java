/*
 * Darkens or tints an image toward a color according to each pixel's distance from a center point,
 * as a GPUImage filter. The constructor supplies a pass-through vertex shader and the fragment
 * shader below. onInit looks up each uniform's location in the linked program, then pushes the
 * stored values through the public setters. Each setter also keeps its value in a field, so values
 * set before onInit are sent again once the locations exist.
 */
package com.pellevan.inmage.gpu;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyGPUVignetteFilter extends GPUImageFilter {
    /**
     * For each pixel, d is the distance from vignetteCenter in texture coordinates. smoothstep
     * gives 0 when d is at or below vignetteStart and 1 when it is at or above vignetteEnd, and
     * the result is scaled by vignetteIntensity. With the defaults 0.3, 0.7 and 1.0, d = 0.5 gives
     * t = 0.5 and smoothstep 3t²−2t³ = 0.5, so the pixel is mixed halfway toward vignetteColor.
     * Alpha is always kept from the source.
     */
    public static final String VIGNETTE_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
        "precision mediump float;\n" +
        "\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "\n" +
        "uniform lowp vec2 vignetteCenter; \n" +
        "uniform lowp vec3 vignetteColor; \n" +
        "uniform highp float vignetteStart; \n" +
        "uniform highp float vignetteEnd; \n" +
        "uniform highp float vignetteIntensity; \n" +
        "\n" +
        " void main()\n" +
        " {\n" +
        "     lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
        "     \n" +
        "     lowp float d = distance(textureCoordinate, vec2(vignetteCenter.x, vignetteCenter.y)); \n" +
        "     lowp float percent = smoothstep(vignetteStart, vignetteEnd, d) * vignetteIntensity; \n" +
        " \n" +
        "     gl_FragColor = vec4(mix(source.rgb, vignetteColor, percent), source.a);\n" +
        " }";
    /**
     * These uniform locations hold 0 until onInit assigns them from the compiled program.
     */
    private int mVignetteCenterLocation;
    private int mVignetteColorLocation;
    private int mVignetteStartLocation;
    private int mVignetteEndLocation;
    private int mVignetteIntensityLocation;

    /**
     * A new PointF is (0, 0), so the default center is the texture-coordinate origin, not the
     * middle of the image. The default color is black.
     */
    private PointF mVignetteCenter = new PointF();
    private float[] mVignetteColor = {0.0f, 0.0f, 0.0f};
    private float mVignetteStart = 0.3f;
    private float mVignetteEnd = 0.7f;
    private float mVignetteIntensity = 1.0f;

    public MyGPUVignetteFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", VIGNETTE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        // super.onInit must run first so that getProgram returns the linked program the locations
        // are read from.
        super.onInit();
        mVignetteCenterLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteCenter");
        mVignetteColorLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteColor");
        mVignetteStartLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
        mVignetteEndLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd");
        mVignetteIntensityLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteIntensity");
        setVignetteCenter(mVignetteCenter);
        setVignetteColor(mVignetteColor);
        setVignetteStart(mVignetteStart);
        setVignetteEnd(mVignetteEnd);
        setVignetteIntensity(mVignetteIntensity);
    }

    public void setVignetteCenter(PointF vignetteCenter) {
        mVignetteCenter = vignetteCenter;
        setPoint(mVignetteCenterLocation, mVignetteCenter);
    }

    public void setVignetteColor(float[] vignetteColor) {
        mVignetteColor = vignetteColor;
        setFloatVec3(mVignetteColorLocation, mVignetteColor);
    }

    public void setVignetteStart(float vignetteStart) {
        mVignetteStart = vignetteStart;
        setFloat(mVignetteStartLocation, mVignetteStart);
    }

    public void setVignetteEnd(float vignetteEnd) {
        mVignetteEnd = vignetteEnd;
        setFloat(mVignetteEndLocation, mVignetteEnd);
    }

    public void setVignetteIntensity(float vignetteIntensity) {
        mVignetteIntensity = vignetteIntensity;
        setFloat(mVignetteIntensityLocation, mVignetteIntensity);
    }
}
