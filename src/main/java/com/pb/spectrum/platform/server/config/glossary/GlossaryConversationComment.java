/*
 * Holds one comment in a glossary entity's conversation: id, text, author, time, the users tagged
 * in it and the key of the entity copy it was made on. In the tests the service fills in id and
 * author on add, and each tagged user, but not the author, gets a UserTagged notification naming
 * the comment id.
 */
package com.pb.spectrum.platform.server.config.glossary;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@NodeEntity
public class GlossaryConversationComment implements Serializable
{

    /**
     * Set by the add call: the first comment gets comment1 and the second comment2; after two
     * deletions left one comment, the next add still got comment3, so ids do not follow the
     * comment count.
     */
    @Property
    private String commentId;

    @Property
    private String comment;

    @Property
    private String commentBy;

    @Property
    private Date commentDateTime;

    /**
     * Each name listed here receives its own notification; deleting one user's copy leaves the
     * others in place.
     */
    @Property
    private List <String> taggedUserNames;

    /**
     * Key of the copy commented on, such as CARGO_Draft; clearing notifications by entity key
     * matches this value, not the entity name.
     */
    @Property
    private String commentOnEntityKey;

    public String getCommentId()
    {
        return commentId;
    }

    public void setCommentId( String commentId )
    {
        this.commentId = commentId;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment( String comment )
    {
        this.comment = comment;
    }

    public String getCommentBy()
    {
        return commentBy;
    }

    public void setCommentBy( String commentBy )
    {
        this.commentBy = commentBy;
    }

    public Date getCommentDateTime()
    {
        return commentDateTime;
    }

    public void setCommentDateTime( Date commentDateTime )
    {
        this.commentDateTime = commentDateTime;
    }

    public List <String> getTaggedUserNames()
    {
        return taggedUserNames;
    }

    public void setTaggedUserNames( List <String> taggedUserNames )
    {
        this.taggedUserNames = taggedUserNames;
    }

    public String getCommentOnEntityKey()
    {
        return commentOnEntityKey;
    }

    public void setCommentOnEntityKey( String commentOnEntityKey )
    {
        this.commentOnEntityKey = commentOnEntityKey;
    }
}
