// Stands in for AndPermission 1.x's RationaleListener under its shrunk name.
package com.yanzhenjie.permission;

public interface i {
    void a(int requestCode, g rationale);
}
