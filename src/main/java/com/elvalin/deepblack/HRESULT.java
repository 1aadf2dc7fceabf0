/*
 * Treats every non-negative native result code as success, including S_FALSE (1).
 */
package com.elvalin.deepblack;

public final class HRESULT {
    public static boolean succeeded(int hr) {
        return hr >= 0;
    }
}
