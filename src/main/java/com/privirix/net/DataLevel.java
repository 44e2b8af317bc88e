/*
 * Maps each caching strategy to the integer kept in the level column; loadByLevel gives null for
 * unknown integers.
 */
package com.privirix.net;

public enum DataLevel {
	DATA_LEVEL_SQL(1), DATA_LEVEL_GET_ONLY_LOC(2),  DATA_LEVEL_SPLIT(3), DATA_LEVEL_SER(4);
	int value;
	private DataLevel(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
	public static DataLevel loadByLevel(int level) {
		for (DataLevel d : DataLevel.values()) {
			if (d.value==level) {
				return d;
			}
		}
		return null;
	}
}
