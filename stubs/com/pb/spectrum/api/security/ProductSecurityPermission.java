// Stand-in for the host server's security API (not available here): the permissions the module
// asks the host about.
package com.pb.spectrum.api.security;

public enum ProductSecurityPermission {
    READ, WRITE, CREATE, DELETE, EXECUTE
}
