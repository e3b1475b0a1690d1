/*
 * Event objects that the audit service posts on the SDK bus to report a session starting, aborting
 * or finishing, and each step changing state. The Call subtype also carries the raw local and
 * remote quality values of one call sample and turns them into results only when asked.
 */
package com.lanmezo.extras.qos;

abstract class AuditEvent {
    private final QualityReport session;

    QualityReport getSession() {
        return session;
    }

    /**
     * Private, so the nested classes in this file are the only possible subclasses.
     */
    private AuditEvent(QualityReport session) {
        this.session = session;
    }

    @Override
    public String toString() {
        return "AuditEvent{}";
    }

    static class Started extends AuditEvent {

        Started(QualityReport session) {
            super(session);
        }

    }

    static class Aborted extends AuditEvent {

        Aborted(QualityReport session) {
            super(session);
        }

    }

    static class Finished extends AuditEvent {

        Finished(QualityReport session) {
            super(session);
        }

    }

    static class Step extends AuditEvent {
        private final QualityCheck task;

        Step(QualityReport session, QualityCheck task) {
            super(session);
            this.task = task;
        }

        QualityCheck getTask() {
            return task;
        }

        static class Call extends Step {
            private final int localQuality;
            private final int remoteQuality;

            Call(QualityReport session, HistoryQualityCheck history, int localQuality, int remoteQuality) {
                super(session, history);
                this.localQuality = localQuality;
                this.remoteQuality = remoteQuality;
            }

            /**
             * Converts the stored raw value with HistoryQualityCheck.resultFor on each call, so no
             * result is kept on the event.
             */
            QualityReport.Result getLocalStatus() {
                return HistoryQualityCheck.resultFor(localQuality);
            }

            QualityReport.Result getRemoteStatus() {
                return HistoryQualityCheck.resultFor(remoteQuality);
            }

            /**
             * The cast always holds because the only Call constructor takes a HistoryQualityCheck.
             */
            @Override
            HistoryQualityCheck getTask() {
                return (HistoryQualityCheck) super.getTask();
            }
        }
    }

}
