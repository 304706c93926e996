// Stands in for AndPermission 1.x's Rationale under its shrunk name.
package com.yanzhenjie.permission;

public interface g extends Rationale {
}
