// Stand-in for the host server's method security (not available here): the expressions of the
// module's @PreAuthorize and @PostFilter rules, hasPermission(name, type, 'PERM') and
// hasDefaultPermission(type, 'PERM'), both answered by the permission evaluator (the SecurityTable).
package com.pb.spectrum.platform.server.common.security;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.security.access.expression.SecurityExpressionRoot;
import org.springframework.security.access.expression.method.DefaultMethodSecurityExpressionHandler;
import org.springframework.security.access.expression.method.MethodSecurityExpressionOperations;
import org.springframework.security.core.Authentication;

public class TableMethodSecurityExpressionHandler extends DefaultMethodSecurityExpressionHandler {

    @Override
    protected MethodSecurityExpressionOperations createSecurityExpressionRoot(Authentication authentication,
            MethodInvocation invocation) {
        ExpressionRoot root = new ExpressionRoot(authentication);
        root.setThis(invocation.getThis());
        root.setPermissionEvaluator(getPermissionEvaluator());
        return root;
    }

    public static class ExpressionRoot extends SecurityExpressionRoot implements MethodSecurityExpressionOperations {

        private Object filterObject;

        private Object returnObject;

        private Object target;

        ExpressionRoot(Authentication authentication) {
            super(authentication);
        }

        /**
         * The permission on the ACL type itself, for no entity in particular.
         */
        public boolean hasDefaultPermission(String aclType, String permission) {
            return hasPermission(null, aclType, permission);
        }

        @Override
        public void setFilterObject(Object filterObject) {
            this.filterObject = filterObject;
        }

        @Override
        public Object getFilterObject() {
            return filterObject;
        }

        @Override
        public void setReturnObject(Object returnObject) {
            this.returnObject = returnObject;
        }

        @Override
        public Object getReturnObject() {
            return returnObject;
        }

        void setThis(Object target) {
            this.target = target;
        }

        @Override
        public Object getThis() {
            return target;
        }
    }
}
