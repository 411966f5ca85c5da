/*
 * Operator subclass with no members of its own, so it keeps Operator's inherited behaviour.
 */
package com.zalbevex.androidlib.particles.Operators;

import com.zalbevex.androidlib.particles.Operator;

public class BoidTest extends Operator {

}
