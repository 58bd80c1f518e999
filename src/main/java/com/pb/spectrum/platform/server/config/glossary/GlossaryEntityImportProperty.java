/*
 * Values are plain strings. The data type text is matched against type names ignoring case, so
 * "double" finds Double, while an unknown one such as "Money" fails the import with CONFLICT and a
 * message naming this property.
 */
package com.pb.spectrum.platform.server.config.glossary;

/**
 * A plain holder for one imported property with no persistence annotations.
 */
public class GlossaryEntityImportProperty {

	private String name;
	private String description;
	private String businessrules;
	private String dataType;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getBusinessrules() {
		return businessrules;
	}
	public void setBusinessrules(String businessrules) {
		this.businessrules = businessrules;
	}
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
}
