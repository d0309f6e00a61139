/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.garridex.xiaoshi.view;

public class SpacesItemDecoration
{
}
