/*
 * Persisted comment thread for one glossary item, identified by a GlossaryConversationKey made of
 * an ACL type and an entity name. Comments are kept in a list stored as a property, in the order
 * they were added. loggedinUserName carries no persistence annotation and starts empty, not null.
 */
package com.pb.spectrum.platform.server.config.glossary;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@NodeEntity
public class GlossaryConversation implements Serializable
{

    @Id
    private GlossaryConversationKey glossaryConversationKey;

    @Property
    private List <GlossaryConversationComment> glossaryConversationComments = new ArrayList <>();

    private String loggedinUserName="";

    /**
     * Appends with no duplicate check. It throws NullPointerException if the list was replaced
     * with null through the setter.
     */
    public void addGlossaryConversationComment(GlossaryConversationComment glossaryConversationComment)
    {
        glossaryConversationComments.add( glossaryConversationComment );
    }

    public GlossaryConversationKey getGlossaryConversationKey()
    {
        return glossaryConversationKey;
    }

    public void setGlossaryConversationKey( GlossaryConversationKey glossaryConversationKey )
    {
        this.glossaryConversationKey = glossaryConversationKey;
    }

    public List <GlossaryConversationComment> getGlossaryConversationComments()
    {
        return glossaryConversationComments;
    }

    /**
     * Swaps in the caller's list reference; later calls to addGlossaryConversationComment append
     * to that list.
     */
    public void setGlossaryConversationComments( List <GlossaryConversationComment> glossaryConversationComments )
    {
        this.glossaryConversationComments = glossaryConversationComments;
    }

    public String getLoggedinUserName()
    {
        return loggedinUserName;
    }

    public void setLoggedinUserName( String username )
    {
        this.loggedinUserName = username;
    }
}
