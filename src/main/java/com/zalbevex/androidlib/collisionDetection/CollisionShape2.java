/*
 * Joins ray intersection and a position into one collidable-shape type.
 */
package com.zalbevex.androidlib.collisionDetection;

import com.zalbevex.androidlib.mathLib.Pos2f;

public interface CollisionShape2 extends RayIntersect, Pos2f
{
}
