package com.pb.spectrum.platform.server.config.glossary.manager;

import com.pb.spectrum.platform.server.config.glossary.GlossaryConversation;
import com.pb.spectrum.platform.server.config.glossary.GlossaryConversationComment;

import java.util.Set;

/**
 *
 * Spectrum Glossary Collaboration manager interface for all collaboration in Glossary
 */
public interface GlossaryCollaborationManager {

    /**
     * This method gets the user names list.
     * This list is used for tagging the user name in Glossary Conversation tagging using @ symbol
     *
     * @return set of user names
     */
    Set<String> getGlossaryCollaborationUsersList(String glossaryACLType);


    /**
     * This method gets the Glossary Conversation associated with Glossary ACL Type
     *
     * @return the conversation, or null if none exists
     */
    GlossaryConversation getGlossaryConversation(final String glossaryACLType, final String entityName);

    /**
     * This method is used to add the comment to Glossary Conversation Comment
     *
     * @return the added comment
     */
    GlossaryConversationComment addGlossaryConversationComment(final String glossaryACLType, final String entityName, GlossaryConversationComment glossaryConversationComment);

    /**
     * This method is used to delete the user's Glossary Conversation Comment
     */
    void deleteGlossaryConversationComment(final String glossaryACLType, final String entityName, final String commentId)
    throws GlossaryConfigurationException;

    /**
     * This method is used to delete the Conversation for the entity when entity is permanently deleted
     */
    void deleteGlossaryConversation(final String glossaryACLType, final String entityName);
}
