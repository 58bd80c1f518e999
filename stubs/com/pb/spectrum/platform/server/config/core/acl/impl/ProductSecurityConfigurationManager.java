// Stand-in for the host server's security manager (not available here): the signed-in user is the
// name of the authentication in Spring Security's SecurityContextHolder, and what that user may do
// comes from the host's SecurityTable.
package com.pb.spectrum.platform.server.config.core.acl.impl;

import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.platform.server.common.security.SecurityTable;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class ProductSecurityConfigurationManager {

    private SecurityTable securityTable;

    public String getCurrentLoggedInUsername() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return authentication == null ? null : authentication.getName();
    }

    /**
     * Whether the signed-in user's roles hold the permission on the ACL type; the entity name
     * plays no part.
     */
    public boolean hasPermission(String entityName, String aclType, ProductSecurityPermission permission) {
        return securityTable.userHasPermission(getCurrentLoggedInUsername(), aclType, permission.name());
    }

    public void setSecurityTable(SecurityTable securityTable) {
        this.securityTable = securityTable;
    }
}
