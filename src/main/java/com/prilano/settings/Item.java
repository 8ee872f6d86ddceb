package com.prilano.settings;

/**
 * Element type of the store grid adapters; they read no field of it.
 */
public class Item {
}
