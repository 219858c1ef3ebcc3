// Stand-in for the Atlassian plug-in framework API: a licence and its error, if any.
package com.atlassian.upm.api.license.entity;

import com.atlassian.fugue.Option;

public interface PluginLicense {
	Option<String> getError();
}
