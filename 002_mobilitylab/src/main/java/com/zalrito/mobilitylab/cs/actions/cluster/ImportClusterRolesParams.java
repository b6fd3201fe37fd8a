/*
 * Holds the inputs for the cluster roles import: the id of the user who built the params and the
 * chosen .csv file. Any logged-in user may read and write the bean, while ImportClusterRolesAction
 * itself demands root access. The annotations on getFile drive the form: its label and position, a
 * file picker accepting text/csv, and a validator requiring a file with a csv extension.
 */
package com.zalrito.mobilitylab.cs.actions.cluster;

import cc.alcina.framework.common.client.actions.RemoteParameters;
import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.gwittir.validator.FileSelectorValidator;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Validator;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.gwt.client.gwittir.customiser.FileSelectorCustomiser;
import cc.alcina.framework.gwt.client.gwittir.widget.FileData;

@Bean
@ObjectPermissions(
read = @Permission(access = AccessLevel.LOGGED_IN),
write = @Permission(access = AccessLevel.LOGGED_IN))
public class ImportClusterRolesParams extends Bindable implements RemoteParameters {
    /**
     * Set from PermissionsManager at construction, so it is the id of whoever was logged in when
     * the object was made, unless setUserId replaces it later.
     */
    private long userId;

    /**
     * Stays null until a file is chosen; ImportClusterRolesAction clears it after the call.
     */
    private FileData file;

    public ImportClusterRolesParams() {
        setUserId(PermissionsManager.get().getUserId());
    }

    @Display(name = "File (.csv)", orderingHint = 30)
    @Custom(customiserClass = FileSelectorCustomiser.class, parameters = @NamedParameter(name = "ACCEPT_FILTER",
            stringValue = "text/csv"))
    @Validator(value = FileSelectorValidator.class, parameters = { @NamedParameter(name = "extensions",
            stringValue = "csv"), @NamedParameter(name = "required", booleanValue = true) })
    public FileData getFile() {
        return file;
    }

    public long getUserId() {
        return userId;
    }

    public void setFile(FileData file) {
        this.file = file;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
