/*
 * Empty class with no fields or methods of its own.
 */
package com.brivalio.hyshop.util;

public class Getlatlon {
}
