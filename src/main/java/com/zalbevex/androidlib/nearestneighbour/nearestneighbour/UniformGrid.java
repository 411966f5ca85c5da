/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zalbevex.androidlib.nearestneighbour.nearestneighbour;

class UniformGrid
{
}
