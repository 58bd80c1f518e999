/*
 * Helpers that map exceptions to HTTP status codes and find who holds permissions on a glossary
 * ACL type. The static getHttpStatusCode needs no setup. The instance methods need all three
 * services injected through the setters first. They chain from permissions to role (sid) names,
 * from role names to user names, and from user names to email addresses;
 * getUserNamesWithAnyPermission joins the first two steps.
 */
package com.pb.spectrum.platform.server.config.glossary;

import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.EntitySidMetadataService;
import com.pb.spectrum.platform.server.common.security.config.account.MutableUserAccountService;
import com.pb.spectrum.platform.server.common.security.config.sid.MutableSidMetadataService;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.acls.model.Permission;

public class GlossaryUtils {

    /**
     * Null until the matching setter runs; instance methods called before injection throw
     * NullPointerException.
     */
    private MutableSidMetadataService mutableSidMetadataService;

    private EntitySidMetadataService entitySidMetadataService;

    private MutableUserAccountService userAccountService;

    /**
     * A GlossaryConfigurationException supplies its own code through its error code, and
     * AccessDeniedException maps to 401. Any other exception, including null (instanceof is false
     * for null), maps to 500.
     */
    public static int getHttpStatusCode(Exception e) {
        if (e instanceof GlossaryConfigurationException) {
            return ((GlossaryConfigurationException) e).getErrorCode().getHttpErrorCode();
        } else if (e instanceof AccessDeniedException) {
            return Response.Status.UNAUTHORIZED.getStatusCode();
        }
        return Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
    }

    /**
     * Keeps each sid from listAllSids(false) that holds this one permission, in iteration order.
     * For example, with sids A, B and C where only B holds it, the result is [B].
     */
    public List<String> getRoleswithPermission(String entityType, Permission permission) {
        Collection <SidMetadata> sidMetadataList = mutableSidMetadataService.listAllSids(false);
        return sidMetadataList
                .stream()
                .filter(sidMetadata -> entitySidMetadataService.hasPermission(sidMetadata.getId().getSidName(), false, entityType, permission))
                .map(SidMetadata::getId)
                .map(SidIdentityMetadata::getSidName)
                .collect(Collectors.toList());
    }

    /**
     * A sid can match several permissions, but the Set keeps one copy. A role holding both READ
     * and WRITE, asked about [READ, WRITE], yields {that role}. An empty permissions list yields
     * an empty set.
     */
    public Set<String> getRoleswithAnyPermission(String entityType, List<Permission> permissions){
        Set <String> roles = new HashSet <>();

        mutableSidMetadataService.listAllSids(false).forEach(sidMetadata -> {
            permissions.forEach(permission -> {
                if(entitySidMetadataService.hasPermission(sidMetadata.getId().getSidName(), false, entityType, permission)){
                    roles.add(sidMetadata.getId().getSidName());
                }
            });
        });

        return roles;
    }

    public Set<String> getUserNamesWithAnyPermission(String entityType, List<Permission> permissions) {
        return getUserNamesHavingRoles(getRoleswithAnyPermission(entityType, permissions));
    }

    /**
     * Keeps accounts that share at least one role with the given set, minus the system account. An
     * account with roles {admin, steward} matches roles {steward}. An empty roles set is disjoint
     * from every account, so the result is empty.
     */
    public Set<String> getUserNamesHavingRoles(Set<String> roles){
        return userAccountService.listAccounts().stream()
                .filter(userAccount -> (
                        !userAccount.getName().equals(GlossaryConstants.SYSTEM_ACCOUNT)
                                &&
                        !Collections.disjoint(userAccount.getRoles(), roles)
                                                                )
                )
                .map(UserAccount::getName)
                .collect(Collectors.toSet());
    }

    /**
     * Looks up each account by name and drops null, empty or whitespace-only addresses. The list
     * follows the set's iteration order and keeps repeats when two users share an address.
     */
    public List<String> getEmailIdsByUserNames(Set <String> userNames){
        return userNames.stream()
                .map(name -> userAccountService.getAccount(name).getEmailAddress())
                .filter(emailAddress -> !StringUtils.isBlank(emailAddress))
                .collect(Collectors.toList());
    }

    public void setMutableSidMetadataService(MutableSidMetadataService mutableSidMetadataService) {
        this.mutableSidMetadataService = mutableSidMetadataService;
    }

    public void setEntitySidMetadataService(EntitySidMetadataService entitySidMetadataService) {
        this.entitySidMetadataService = entitySidMetadataService;
    }

    public void setUserAccountService(MutableUserAccountService userAccountService) {
        this.userAccountService = userAccountService;
    }
}
