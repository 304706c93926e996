package com.torrerio.sharingplatformchaoyang.util;

import com.torrerio.data.Workspace;

/**
 * The one workspace of the app: the map and the POI searches open their datasources in it.
 */
public class WorkspaceHolder {

    private static Workspace workspace;

    /**
     * Synchronized so two first callers still share one instance. It is created on first use and
     * never released here.
     */
    public static synchronized Workspace getWorkspace() {
        if (workspace == null) {
            workspace = new Workspace();
        }
        return workspace;
    }
}
