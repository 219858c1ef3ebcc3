// Stand-in for the Atlassian plug-in framework API: a marker annotation.
package com.atlassian.plugins.rest.common.security;

public @interface AnonymousAllowed {
}
