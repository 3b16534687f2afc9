/*
 * Holds a single name string, null until setName is called.
 */
package com.brivavik.model;

public class HairPageModel {
String name;

public String getName() {
	return name;
}

public void setName(String name) {
	this.name = name;
}
}
