/*
 * Composite identifier that pairs a glossary ACL type with an entity name; GlossaryConversation
 * uses it as its id.
 */
package com.pb.spectrum.platform.server.config.glossary;

import com.pb.spectrum.api.persistence.CompositeId;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;

@CompositeId
public class GlossaryConversationKey implements Serializable
{
    /**
     * Leaves both fields null; binding code can fill them through the setters.
     */
    public GlossaryConversationKey()
    {
    }

    /**
     * ACL type comes first, then entity name. Both are Strings, so swapped arguments still
     * compile.
     */
    public GlossaryConversationKey(String glossaryACLType, String entityName )
    {
        this.glossaryACLType = glossaryACLType;
        this.entityName = entityName;
    }

    @Property
    private String glossaryACLType;

    @Property
    private String entityName;

    public String getGlossaryACLType()
    {
        return glossaryACLType;
    }

    public void setGlossaryACLType( String glossaryACLType )
    {
        this.glossaryACLType = glossaryACLType;
    }

    public String getEntityName()
    {
        return entityName;
    }

    public void setEntityName( String entityName )
    {
        this.entityName = entityName;
    }
}
