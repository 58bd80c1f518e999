/*
 * Plain holder for one entity read during a glossary import: name, description, data-quality
 * policy, business rules, properties and tags. It carries no persistence annotations.
 */
package com.pb.spectrum.platform.server.config.glossary;

import java.util.ArrayList;
import java.util.List;

public class GlossaryEntityImport {

	private String name;
	private String description;
	private String dataqualitypolicy;
	private String businessrules;
	/**
	 * properties starts as an empty list so setProperty can append to it; tags starts null until
	 * setTags is called.
	 */
	private List<GlossaryEntityImportProperty> properties = new ArrayList<GlossaryEntityImportProperty>();
	private List<GlossaryImportTag> tags;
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
	public List<GlossaryEntityImportProperty> getProperties() {
		return properties;
	}
	public void setProperties(List<GlossaryEntityImportProperty> properties) {
		this.properties = properties;
	}
	/**
	 * Appends one property instead of replacing the list, so two calls add two entries.
	 */
	public void setProperty(GlossaryEntityImportProperty property)
	{
		this.properties.add(property);
	}
	/**
	 * The accessor pair is named DataQualityPolicy, while the field is spelled dataqualitypolicy.
	 */
	public void setDataQualityPolicy(String policy)
	{
		this.dataqualitypolicy = policy;
	}
	public void setBusinessrules(String rules)
	{
		this.businessrules = rules;
	}
	
	public String getDataQualityPolicy()
	{
		return this.dataqualitypolicy;
	}
	public String getBusinessrules()
	{
		return this.businessrules;
	}
	
	public List<GlossaryImportTag> getTags() {
		return tags;
	}
	/**
	 * Stores the caller's list reference as is; null is accepted.
	 */
	public void setTags(List<GlossaryImportTag> inputtags) {
		this.tags = inputtags;
	}
	
}
