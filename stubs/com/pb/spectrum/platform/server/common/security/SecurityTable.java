// Stand-in for the host server's sign-in, account, sid, ACL and permission services (not available
// here): one table, set in the host's context, of the users (name, e-mail address, roles) and of
// the permissions each role holds on each ACL type. Every permission question is answered from
// it; nothing is granted on an unregistered ACL type or outside the type's registered mask.
package com.pb.spectrum.platform.server.common.security;

import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidIdentityMetadata;
import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;
import com.pb.spectrum.platform.server.common.security.acl.entity.sid.EntitySidMetadataService;
import com.pb.spectrum.platform.server.common.security.config.account.MutableUserAccountService;
import com.pb.spectrum.platform.server.common.security.config.sid.MutableSidMetadataService;
import com.pb.spectrum.platform.server.config.api.acl.AclConfigurationProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.security.access.PermissionEvaluator;
import org.springframework.security.acls.model.Permission;
import org.springframework.security.core.Authentication;

public class SecurityTable implements MutableUserAccountService, MutableSidMetadataService,
        EntitySidMetadataService, AclConfigurationProvider, PermissionEvaluator {

    private static final Map<String, Permission> PERMISSIONS = Map.of("READ", SpectrumPermission.READ,
            "WRITE", SpectrumPermission.WRITE, "CREATE", SpectrumPermission.CREATE,
            "DELETE", SpectrumPermission.DELETE, "EXECUTE", SpectrumPermission.EXECUTE);

    private List<UserAccount> accounts = new ArrayList<>();

    /** For each role, for each ACL type, the names of the permissions held, comma-separated. */
    private Map<String, Map<String, String>> rolePermissions = new HashMap<>();

    private final Map<String, Integer> registeredTypes = new ConcurrentHashMap<>();

    private final Map<String, Set<String>> accessControlEntries = new ConcurrentHashMap<>();

    @Override
    public Collection<UserAccount> listAccounts() {
        return accounts;
    }

    @Override
    public UserAccount getAccount(String name) {
        return accounts.stream().filter(account -> account.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public Collection<SidMetadata> listAllSids(boolean principals) {
        return rolePermissions.keySet().stream()
                .map(role -> new SidMetadata(new SidIdentityMetadata(role)))
                .collect(Collectors.toList());
    }

    @Override
    public boolean hasPermission(String sidName, boolean principal, String aclType, Permission permission) {
        Integer typeMask = registeredTypes.get(aclType);
        String held = rolePermissions.getOrDefault(sidName, Map.of()).get(aclType);
        if (typeMask == null || (typeMask & permission.getMask()) == 0 || held == null) {
            return false;
        }
        return Arrays.stream(held.split(","))
                .anyMatch(name -> PERMISSIONS.get(name.trim()).getMask() == permission.getMask());
    }

    /**
     * Whether one of the user's roles holds the named permission on the ACL type.
     */
    public boolean userHasPermission(String userName, String aclType, String permissionName) {
        UserAccount account = getAccount(userName);
        Permission permission = PERMISSIONS.get(permissionName);
        return account != null && permission != null
                && account.getRoles().stream().anyMatch(role -> hasPermission(role, false, aclType, permission));
    }

    @Override
    public void registerType(String aclType, int mask, boolean entityLevel) {
        registeredTypes.put(aclType, mask);
    }

    @Override
    public void createAce(String aclType, String entityName) {
        accessControlEntries.computeIfAbsent(aclType, type -> ConcurrentHashMap.newKeySet()).add(entityName);
    }

    @Override
    public void deleteAce(String aclType, String entityName) {
        accessControlEntries.getOrDefault(aclType, new HashSet<>()).remove(entityName);
    }

    public boolean hasAce(String aclType, String entityName) {
        return accessControlEntries.getOrDefault(aclType, new HashSet<>()).contains(entityName);
    }

    /**
     * Method security's hasPermission(name, type, 'PERM') and hasDefaultPermission(type, 'PERM'):
     * the signed-in user's roles on the type decide.
     */
    @Override
    public boolean hasPermission(Authentication authentication, Serializable targetId, String targetType,
            Object permission) {
        return userHasPermission(authentication.getName(), targetType, String.valueOf(permission));
    }

    /**
     * A check on an object gives no ACL type, and the table grants nothing without one.
     */
    @Override
    public boolean hasPermission(Authentication authentication, Object targetDomainObject, Object permission) {
        return false;
    }

    public void setAccounts(List<UserAccount> accounts) {
        this.accounts = accounts;
    }

    public void setRolePermissions(Map<String, Map<String, String>> rolePermissions) {
        this.rolePermissions = rolePermissions;
    }
}
