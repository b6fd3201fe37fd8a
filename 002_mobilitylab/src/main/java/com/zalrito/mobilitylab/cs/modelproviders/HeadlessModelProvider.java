/*
 * Model provider that chooses study selections itself instead of leaving them empty. register
 * hands a new instance to ModelProvider.registerInstance; after that, getSelectedStudy fills the
 * selection lazily, and setSelectedStudy falls back to it for unknown names. The timezone comes
 * from moment-timezone in the host page. setTrialStatus records or clears a trial's timing
 * according to its confirmation status.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.io.File;
import java.util.Date;

public class HeadlessModelProvider extends ModelProvider {
    public static synchronized void register() {
        ModelProvider.registerInstance(new HeadlessModelProvider());
    }

    @Override
    public Study getSelectedStudy() {
        // The choice is made in this order: the stored selection; otherwise a new study under the
        // default name when no studies exist; otherwise the first study. The choice is stored so
        // that later calls return it directly.
        Study study = state.getSelectedStudy();
        if (study != null) {
            return study;
        }
        if (getStudies().isEmpty()) {
            study = ModelProvider.getInstance().addStudy(state.getDefaultStudyName(), "",
                    false);
        } else {
            study = getStudies().get(0);
        }
        state.setSelectedStudy(study);
        return study;
    }

    @Override
    public String getTimezoneLocale(){
    return this.getTimezoneStringFromMoment();
    }
    /**
     * JSNI call into the page's moment.tz.guess(), so moment-timezone must be loaded in the
     * window.
     */
    public native String getTimezoneStringFromMoment() /*-{
		return $wnd.moment.tz.guess();
    }-*/;

    public void setSelectedStudy(String name) {
        Study newStudy = null;
        newStudy = getStudy(name);
        if (newStudy == null) {
            if (getStudies().isEmpty()) {
                getSelectedStudy(); // will create study and set selection
                return;
            }
            state.setSelectedStudy(getStudies().get(0));
        } else {
            state.setSelectedStudy(newStudy);
        }
    }

    @Override
    public void setSelectedStudySubject(long id, long localId) {
        super.setSelectedStudySubject(id, localId);

        StudySubject subject = state.getSelectedStudySubject();
        if (subject != null) {
            state.setSelectedSession(getDefaultSession(subject));
        }
    }

    @Override
    public void setTrialStatus(Trial trial, Trial.TrialConfirmationStatus trialStatus,
            Date recordStartDate, Date recordStopDate, File zipFile, String notes) {
        // A null status keeps the trial's current one. If that is also null, the trial is reset as
        // for NOT_RECORDED: upload state, duration and times are cleared, and notes are
        // overwritten even with null.
        if (trialStatus == null) {
            trialStatus = trial.getConfirmationStatus();
        }
        trial.setConfirmationStatus(trialStatus);
        if (trialStatus == null
                || trialStatus == Trial.TrialConfirmationStatus.NOT_RECORDED) {
            if (trial.getDataUpload() != null) {
                trial.getDataUpload().setUploaded(false);
                trial.getDataUpload().setUploadDate(null);
                trial.getDataUpload().setMd5("");
            }
            trial.setDuration(null);
            trial.setNotes(notes);
            trial.setTimezone(getTimezoneLocale());
            trial.setDate(null);
            trial.setStopTime(null);
        } else {
            trial.setDate(recordStartDate);
            trial.setStopTime(recordStopDate);
            if(notes!=null){
            trial.setNotes(notes);}
        }
    }
}
