/*
 * Registered database update number 25 that adds a boolean configureforserialmode column to
 * deviceallocationconfiguration with default false, then sets any null values to false. run prints
 * the class name and calls doUpdate, which never touches the passed EntityManager, matching
 * allowNullEntityManager returning true.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate25_add_DAC_configureForSerialMode extends DbUpdater {

    @Override
    public boolean allowNullEntityManager() {
        return true;
    }

    public void doUpdate() throws Exception {
        exSql("alter table deviceallocationconfiguration add configureforserialmode BOOLEAN default false;", true);
        // Backfill so that rows whose column is null read as false.
        exSql("update deviceallocationconfiguration set configureforserialmode=false where configureforserialmode is null;", true);

        System.out.format("done");
    }

    @Override
    public Integer getUpdateNumber() {
        return 25;
    }

    @Override
    public void run(EntityManager em) throws Exception {
        System.out.println(getClass().getName());
        doUpdate();
    }

    @Override
    public boolean runPreCache() {
        return true;
    }
}
