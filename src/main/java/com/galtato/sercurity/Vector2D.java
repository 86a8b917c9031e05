package com.galtato.sercurity;

/**
 * A point of the gauges and of the boost animation.
 */
public class Vector2D {
	public float x;
	public float y;

	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
