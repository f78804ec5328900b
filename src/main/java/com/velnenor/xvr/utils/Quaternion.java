package com.velnenor.xvr.utils;

/**
 * A rotation, identity when new.
 */
public class Quaternion {
	public float x, y, z, w = 1;

	/**
	 * Turns this rotation by the body rate omega (rad per time unit) over dt: q = q * exp(omega * dt / 2),
	 * then normalizes.
	 */
	public Quaternion integrate(Vector3 omega, float dt) {
		double ox = omega.x * dt, oy = omega.y * dt, oz = omega.z * dt;
		double angle = Math.sqrt(ox * ox + oy * oy + oz * oz);
		if (angle == 0) return this;
		double s = Math.sin(angle / 2) / angle, c = Math.cos(angle / 2);
		double bx = ox * s, by = oy * s, bz = oz * s;
		double nw = w * c - x * bx - y * by - z * bz;
		double nx = w * bx + x * c + y * bz - z * by;
		double ny = w * by - x * bz + y * c + z * bx;
		double nz = w * bz + x * by - y * bx + z * c;
		double n = Math.sqrt(nw * nw + nx * nx + ny * ny + nz * nz);
		w = (float) (nw / n);
		x = (float) (nx / n);
		y = (float) (ny / n);
		z = (float) (nz / n);
		return this;
	}
}
