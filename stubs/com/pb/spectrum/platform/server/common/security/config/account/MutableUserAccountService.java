// Stand-in for the host server's security API (not available here): the user accounts.
// SecurityTable implements it.
package com.pb.spectrum.platform.server.common.security.config.account;

import com.g1.dcg.server.security.UserAccount;

import java.util.Collection;

public interface MutableUserAccountService {

    Collection<UserAccount> listAccounts();

    UserAccount getAccount(String name);
}
