/*
 * Persists one tag by key and display name; in the tests the key is the upper-cased name (Billing
 * as BILLING), and a tag disappears once its only entity drops it or is deleted.
 */
package com.pb.spectrum.platform.server.config.glossary;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

@NodeEntity(name = "GlossaryTagDefinition")
public class TagDefinition {

    @Id
    private String key;

    @Property
    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
