/*
 * Holds one custom permission name as a string constant nested in a permission class.
 */
package com.altalia.deadlysquad;

public final class Manifest {
    public static final class permission {
        public static final String TT_PANGOLIN="com.altalia.deadlysquad.openadsdk.permission.TT_PANGOLIN";
    }
}
