/*
 * Gives name-based lookup of Parm objects for code that uses named parameters.
 */
package com.zalbevex.androidlib.parm;

public interface ParmMap 
{
	public Parm getParm(String name);
}
