/*
 * Declares an empty public class with no fields or methods.
 */
package com.brivalio.hyshop.util;

public class RegisterJosn {

}
