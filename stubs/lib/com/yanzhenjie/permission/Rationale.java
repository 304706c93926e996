// Stands in for AndPermission 1.x's Rationale: go on with the request, or give it up.
package com.yanzhenjie.permission;

public interface Rationale {
    void cancel();

    void resume();
}
