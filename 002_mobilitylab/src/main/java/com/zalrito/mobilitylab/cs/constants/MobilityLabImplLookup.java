/*
 * Registered as the singleton ImplementationLookup, it maps framework interfaces to this
 * application's persistent classes: IUser to MobilityLabUser and IGroup to MobilityLabGroup.
 */
package com.zalrito.mobilitylab.cs.constants;

import cc.alcina.framework.common.client.logic.domaintransform.spi.ImplementationLookup;
import cc.alcina.framework.common.client.logic.permissions.IGroup;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;

@RegistryLocation(registryPoint = ImplementationLookup.class, implementationType = RegistryLocation.ImplementationType.SINGLETON)
public class MobilityLabImplLookup implements ImplementationLookup
{

    @Override
    public Class getImplementation(Class interfaceClass)
    {
        // The checks use == on Class objects, so only these exact interfaces match; a subinterface
        // or implementing class falls through.
        if (interfaceClass == IUser.class)
        {
            return MobilityLabUser.class;
        }
        if (interfaceClass == IGroup.class)
        {
            return MobilityLabGroup.class;
        }
        // Any other interface, or a null argument, yields null.
        return null;
    }
}
