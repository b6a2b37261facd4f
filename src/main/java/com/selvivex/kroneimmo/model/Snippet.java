/*
 * Declares an empty class with no fields or methods.
 */
package com.selvivex.kroneimmo.model;

public class Snippet {

}
