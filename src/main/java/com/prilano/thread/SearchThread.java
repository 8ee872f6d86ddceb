/*
 * Declares an empty class with no fields or methods.
 */
package com.prilano.thread;

public class SearchThread {
}
