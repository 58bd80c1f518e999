/*
 * Keeps one comment thread per glossary entity, stored through the entity manager under a key made
 * of the ACL type and the entity name, and lists the users who may be tagged in it. Adding a
 * comment loads the thread or starts a new one, sets the author, time and id, persists the thread
 * and then raises a dashboard notification. Deleting a comment reloads the thread, lets only the
 * comment's author remove it and persists what remains. All collaborators arrive through setters,
 * and initialize needs the entity manager set first.
 */
package com.pb.spectrum.platform.server.config.glossary.manager.impl;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;
import com.pb.spectrum.platform.server.config.core.acl.impl.ProductSecurityConfigurationManager;
import com.pb.spectrum.platform.server.config.glossary.GlossaryConstants;
import com.pb.spectrum.platform.server.config.glossary.GlossaryConversation;
import com.pb.spectrum.platform.server.config.glossary.GlossaryConversationComment;
import com.pb.spectrum.platform.server.config.glossary.GlossaryConversationKey;
import com.pb.spectrum.platform.server.config.glossary.GlossaryUtils;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryCollaborationManager;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationException;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryNotificationManager;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spectrum Glossary Collaboration manager implementation
 */
public class GlossaryCollaborationManagerImpl implements GlossaryCollaborationManager {

    private final static Logger log = LoggerFactory.getLogger(GlossaryCollaborationManagerImpl.class);

    /**
     * Supplies the current user's name, which is used as the comment author, as the viewer set on
     * a loaded conversation and in the delete ownership check.
     */
    private ProductSecurityConfigurationManager productSecurityConfigurationManager;

    private EntityManager entityManager;

    /**
     * Receives one dashboard notification for each added comment.
     */
    private GlossaryNotificationManager glossaryNotificationManager;

    private GlossaryUtils glossaryUtils;

    /**
     * Registers the conversation type with the entity manager before any find, persist or remove,
     * so setEntityManager must be called first.
     */
    public void initialize() {
        entityManager.registerEntity(GlossaryConversation.class);
    }

    /**
     * This method gets the user name list.
     * <p>
     * This method is used to enable the collaborations
     *
     * @return the names of users holding any of the create, write, delete or execute permissions.
     */
    @PreAuthorize("hasDefaultPermission(#glossaryACLType , 'CREATE') || hasDefaultPermission(#glossaryACLType , 'WRITE') || hasDefaultPermission(#glossaryACLType , 'DELETE') || hasDefaultPermission(#glossaryACLType , 'EXECUTE')")
    @Override
    public Set<String> getGlossaryCollaborationUsersList(final String glossaryACLType) {

        // Passes the same four permissions that the authorization check above accepts, so the
        // candidate list holds users who hold at least one of those permissions on the ACL type.
        return glossaryUtils.getUserNamesWithAnyPermission(glossaryACLType,
                Arrays.asList(SpectrumPermission.CREATE, SpectrumPermission.WRITE,
                SpectrumPermission.DELETE, SpectrumPermission.EXECUTE));
    }

    /**
     * Unlike the user list, which checks default permissions on the ACL type, this check is made
     * against the named entity, and any one of the four permissions is enough.
     */
    @PreAuthorize("hasPermission(#entityName, #glossaryACLType, 'CREATE') || hasPermission(#entityName, #glossaryACLType , 'WRITE') || hasPermission(#entityName, #glossaryACLType , 'DELETE') || hasPermission(#entityName, #glossaryACLType , 'EXECUTE')")
    @Override
    public GlossaryConversation getGlossaryConversation(final String glossaryACLType, final String entityName) {

        // Looks the conversation up by the composite key, so the same entity name under a
        // different ACL type is a separate thread.
        final GlossaryConversation conversation = entityManager.find(GlossaryConversation.class, new GlossaryConversationKey(glossaryACLType, entityName));

        // Only a found conversation gets the viewer's name, and a missing one is returned as null.
        if(conversation != null) {
            conversation.setLoggedinUserName(productSecurityConfigurationManager.getCurrentLoggedInUsername());
        }

        return conversation;
    }

    @PreAuthorize("hasPermission(#entityName, #glossaryACLType , 'CREATE') || hasPermission(#entityName, #glossaryACLType , 'WRITE') || hasPermission(#entityName, #glossaryACLType , 'DELETE') || hasPermission(#entityName, #glossaryACLType , 'EXECUTE')")
    @Transactional
    @Override
    public GlossaryConversationComment addGlossaryConversationComment(final String glossaryACLType, final String entityName, final GlossaryConversationComment glossaryConversationComment) {
        // A null result here means no thread exists yet, so the next step creates one.
        GlossaryConversation glossaryConversation = getGlossaryConversation(glossaryACLType, entityName);

        if (glossaryConversation == null) {
            glossaryConversation = new GlossaryConversation();
            // Gives the new thread the same key that find uses, so the later persist stores it
            // where the next lookup will find it.
            glossaryConversation.setGlossaryConversationKey(new GlossaryConversationKey(glossaryACLType, entityName));
        }
        // Author and time come from the server session and clock, and they replace whatever the
        // caller sent.
        glossaryConversationComment.setCommentBy(productSecurityConfigurationManager.getCurrentLoggedInUsername());
        glossaryConversationComment.setCommentDateTime(new Date());
        // The id is one past the highest id number in the conversation. A new conversation gives
        // "comment1", and one holding "comment1" and "comment3" gives "comment4".
        glossaryConversationComment.setCommentId(GlossaryConstants.COMMENT_KEY_PREFIX + (glossaryConversation.getGlossaryConversationComments().stream()
                .mapToInt(comment -> Integer.parseInt(comment.getCommentId().substring(GlossaryConstants.COMMENT_KEY_PREFIX.length()))).max().orElse(0) + 1));
        // The comment must be attached before the persist call, or the stored thread would not
        // contain it.
        glossaryConversation.addGlossaryConversationComment(glossaryConversationComment);
        entityManager.persist(glossaryConversation);

        // This runs after the id, author and time are set, so the notification sees the finished
        // comment.
        glossaryNotificationManager.createDashboardNotification(glossaryConversationComment, entityName);

        return glossaryConversationComment;
    }

    @PreAuthorize("hasPermission(#entityName, #glossaryACLType , 'CREATE') || hasPermission(#entityName, #glossaryACLType , 'WRITE') || hasPermission(#entityName, #glossaryACLType , 'DELETE') || hasPermission(#entityName, #glossaryACLType , 'EXECUTE')")
    @Transactional
    @Override
    public void deleteGlossaryConversationComment(final String glossaryACLType, final String entityName, final String commentId)
    throws GlossaryConfigurationException {

        // Reuses the lookup, which also sets the viewer name on the loaded conversation.
        final GlossaryConversation glossaryConversation = getGlossaryConversation(glossaryACLType, entityName);
        if (glossaryConversation == null) {
            throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.NOT_FOUND, String.format("Conversation on '%s' does not exist.", entityName));
        }

        // If no comment has this id, get() throws NoSuchElementException instead of
        // GlossaryConfigurationException.
        final GlossaryConversationComment glossaryConversationComment = glossaryConversation.getGlossaryConversationComments()
                .stream()
                .filter(comment -> comment.getCommentId().equals(commentId))
                .findFirst()
                .get();

        // Only the comment's author may delete it, and anyone else receives FORBIDDEN, which maps
        // to HTTP 403.
        if(!glossaryConversationComment.getCommentBy().equals(productSecurityConfigurationManager.getCurrentLoggedInUsername())) {
            throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.FORBIDDEN, GlossaryConstants.DELETE_NOT_ALLOWED_BY_OTHER_USER);
        }
        // Removes the comment from the loaded list, and the persist call below writes the thread
        // back without it.
        glossaryConversation.getGlossaryConversationComments().remove(glossaryConversationComment);

        entityManager.persist(glossaryConversation);

    }

    @Transactional
    @Override
    public void deleteGlossaryConversation(final String glossaryACLType, final String entityName) {

        // Removes the whole thread by its key, including all of its comments.
        entityManager.remove(GlossaryConversation.class, new GlossaryConversationKey(glossaryACLType, entityName));
    }

    public void setEntityManager(final EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setProductSecurityConfigurationManager(final ProductSecurityConfigurationManager productSecurityConfigurationManager) {
        this.productSecurityConfigurationManager = productSecurityConfigurationManager;
    }

    public void setGlossaryNotificationManager(final GlossaryNotificationManager glossaryNotificationManager) {
        this.glossaryNotificationManager = glossaryNotificationManager;
    }

    public void setGlossaryUtils(final GlossaryUtils glossaryUtils) {
        this.glossaryUtils = glossaryUtils;
    }
}
