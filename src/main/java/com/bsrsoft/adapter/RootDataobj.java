package com.bsrsoft.adapter;

/**
 * A file of VideoList: its name, full path and formatted size.
 */
public class RootDataobj {

	public String name;
	public String url;
	public String size;

	public RootDataobj(String name, String url, boolean isFile, String size) {
		this.name = name;
		this.url = url;
		this.size = size;
	}
}
