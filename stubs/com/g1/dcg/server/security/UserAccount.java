// Stand-in for the host server's user accounts (not available here): one user of the host's
// security table.
package com.g1.dcg.server.security;

import java.util.ArrayList;
import java.util.List;

public class UserAccount {

    private String name;

    private String emailAddress;

    private List<String> roles = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
}
