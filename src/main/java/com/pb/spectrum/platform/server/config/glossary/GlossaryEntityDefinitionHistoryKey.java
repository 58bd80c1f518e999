/*
 * Composite identity for one archived entity version, made of the entity name and a version string
 * such as 1.0 or 2.0. The tests read it from each history entry, where the published 2.0 is listed
 * before 1.0.
 */
package com.pb.spectrum.platform.server.config.glossary;

import com.pb.spectrum.api.persistence.CompositeId;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;

@CompositeId
public class GlossaryEntityDefinitionHistoryKey implements Serializable {

    @Property
    private String name;

    @Property
    private String version;

    public GlossaryEntityDefinitionHistoryKey() {
    }

    public GlossaryEntityDefinitionHistoryKey(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
