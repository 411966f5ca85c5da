/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.zalbevex.androidlib.mathLib;

public class Quat {
}
