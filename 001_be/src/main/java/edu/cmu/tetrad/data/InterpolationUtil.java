package edu.cmu.tetrad.data;

/**
 * Lookups in discretized (cumulative) probability arrays.
 */
public class InterpolationUtil {

    /**
     * The index of the first element of the non-decreasing array accumulated that is at least p
     * (an inverse cumulative distribution lookup), clamped to the array: 0 when p is at most the
     * first element, the last index when p exceeds every element.
     */
    public static int accProbabilityIndex(float p, float[] accumulated) {
        int lo = 0, hi = accumulated.length - 1;
        if (hi < 0) return 0;
        if (p > accumulated[hi]) return hi;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (accumulated[mid] >= p) hi = mid;
            else lo = mid + 1;
        }
        return lo;
    }
}
