// Stand-in for GPUImage's GPUImageLookupFilter (colour lookup table filter, GL): keeps the table and the intensity.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
    private float mIntensity = 1.0f;

    // no GL renderer here, so no lookup shader: the image stays as it is
    public GPUImageLookupFilter() {
        super("");
    }

    /**
     * Only stored; no shader uniform is set, unlike GPUImage.
     */
    public void setIntensity(float intensity) {
        mIntensity = intensity;
    }
}
