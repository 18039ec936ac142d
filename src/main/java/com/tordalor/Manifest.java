/*
 * Holds the custom C2D_MESSAGE permission name as one nested string constant.
 */
package com.tordalor;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.tordalor.permission.C2D_MESSAGE";
	}

}
