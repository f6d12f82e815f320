/*
 * Plain mutable holder of a tag's name, value and selection flag, with default values.
 */
package com.ixrovel.themelibrary;

public class TagItem {
    public boolean selected = false;
    public String name = "Name";
    public String value = "0";
}
