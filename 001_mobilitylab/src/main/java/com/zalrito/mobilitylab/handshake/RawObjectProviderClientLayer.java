/*
 * An empty subclass of RawObjectProvider, registered as the application-priority singleton for
 * that type, so lookups get the inherited behaviour unchanged.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.logic.MobilityLabPermissionsManagerExtensions;

@Reflected
@Registration.Singleton(value = MobilityLabPermissionsManagerExtensions.RawObjectProvider.class, priority = Registration.Priority.APP)
public class RawObjectProviderClientLayer extends MobilityLabPermissionsManagerExtensions.RawObjectProvider {
}
