/*
 * Keeps the rule text in definition, with the name as the annotated id; the accessors store and
 * return values exactly as given, without checks, so a null name is kept as is.
 */
package com.pb.spectrum.platform.server.config.glossary.rulesrepository.entities;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

/**
 * A business rule, keyed by its name.
 */
@NodeEntity(name = "BusinessRuleEntity")
public class BusinessRuleEntity {

    @Id
    private String name;

    @Property
    private String definition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }
}
