/*
 * Builds the ODS RLP link for a study from the current ERT configuration: the configured host,
 * root path, and query parameters studyId and acctId (both the value of provideUuidOrHostnameId),
 * studyName and env. useOdsRlpUrl reports whether that host is set, treating a blank value as not
 * set.
 */
package com.zalrito.mobilitylab.cs.ext;

import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.UrlBuilder;

import com.zalrito.mobilitylab.cs.cluster.ClusterStudy;
import com.zalrito.mobilitylab.cs.csobjects.MobilityLabObjects;

public class OdsApi {
	public static String getOdsRlpUrl(ClusterStudy study) {
		UrlBuilder builder = new UrlBuilder();
		builder.host(MobilityLabObjects.current().getErtConfiguration().getOdsRlpHost());
		builder.path("/");
		builder.qsParam("studyId", study.provideUuidOrHostnameId());
		builder.qsParam("acctId", study.provideUuidOrHostnameId());
		builder.qsParam("studyName", study.getName());
		builder.qsParam("env", MobilityLabObjects.current().getErtConfiguration().getOdsGssoEnvironment());
		return builder.build();
	}

	public static boolean useOdsRlpUrl() {
		return Ax.notBlank(MobilityLabObjects.current().getErtConfiguration().getOdsRlpHost());
	}
}
