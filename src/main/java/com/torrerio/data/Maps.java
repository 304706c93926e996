package com.torrerio.data;

/**
 * The names of the maps stored in a workspace.
 */
public class Maps {
	private final Workspace workspace;

	Maps(Workspace workspace) {
		this.workspace = workspace;
	}

	public int indexOf(String name) {
		// Each call checks the workspace, so Maps throws once the workspace is disposed.
		return WorkspaceNative.jni_IndexOfMap(workspace.liveHandle("indexOf(String name)"), name);
	}

	public String get(int index) {
		return WorkspaceNative.jni_GetMapName(workspace.liveHandle("get(int index)"), index);
	}
}
