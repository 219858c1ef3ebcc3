// Stand-in for the Atlassian plug-in framework API: a marker annotation.
package com.atlassian.plugin.spring.scanner.annotation.component;

public @interface Scanned {
}
