/*
 * Holds two custom permission name strings, each prefixed with the app's package name, as
 * constants.
 */
package com.dralara.cabafrica;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.dralara.cabafrica.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.dralara.cabafrica.permission.MAPS_RECEIVE";
	}
}
