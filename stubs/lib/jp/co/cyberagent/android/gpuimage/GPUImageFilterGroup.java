// Stand-in for GPUImage's GPUImageFilterGroup (GL filters run one after the other): keeps the filters in order.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> mFilters = new ArrayList<>();

    /**
     * Null is added here; GPUImage skips a null filter.
     */
    public void addFilter(GPUImageFilter filter) {
        mFilters.add(filter);
    }
}
