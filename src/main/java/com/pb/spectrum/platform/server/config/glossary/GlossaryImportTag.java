package com.pb.spectrum.platform.server.config.glossary;

/**
 * A plain holder for one imported tag with no persistence annotations.
 */
public class GlossaryImportTag {

	private String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
