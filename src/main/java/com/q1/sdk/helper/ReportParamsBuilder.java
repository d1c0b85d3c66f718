/*
 * A fluent builder over one insertion-ordered map; build hands back that same map, not a copy.
 */
package com.q1.sdk.helper;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReportParamsBuilder {
    private final Map<String, Object> params = new LinkedHashMap<>();

    public static ReportParamsBuilder create() {
        return new ReportParamsBuilder();
    }

    public ReportParamsBuilder put(String key, Object value) {
        // A repeated key keeps its first position but takes the new value, as LinkedHashMap does.
        params.put(key, value);
        return this;
    }

    public Map<String, Object> build() {
        // Later put calls on the same builder change a map that was already returned.
        return params;
    }
}
