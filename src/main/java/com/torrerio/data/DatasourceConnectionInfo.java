package com.torrerio.data;

/**
 * How to reach a datasource: engine, server (a .udb file path or a service URL), alias.
 */
public class DatasourceConnectionInfo {
	/**
	 * Defaults are the UDB engine and an empty server and driver; alias is null until set.
	 */
	private EngineType engineType = EngineType.UDB;
	private String server = "";
	private String alias;
	private String driver = "";

	public DatasourceConnectionInfo() {
	}

	public void setEngineType(EngineType type) {
		engineType = type;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	EngineType getEngineType() {
		return engineType;
	}

	String getServer() {
		return server;
	}

	/** The alias, or the file name without extension when none was set. */
	String getAlias() {
		if (alias != null && !alias.isEmpty()) {
			return alias;
		}
		// Example: server "/sdcard/maps/World.udb" gives "World"; ".udb" stays ".udb", as dot must
		// be above 0.
		String name = new java.io.File(server).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	String getDriver() {
		return driver;
	}

	public void dispose() {
	}
}
