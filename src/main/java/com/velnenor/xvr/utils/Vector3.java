/*
 * A mutable three-float vector; multiply returns a new scaled copy and leaves its input unchanged.
 */
package com.velnenor.xvr.utils;

public class Vector3 {
	public float x, y, z;

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static Vector3 multiply(Vector3 v, float s) {
		return new Vector3(v.x * s, v.y * s, v.z * s);
	}
}
