package androidx.core.app;

/**
 * A JobIntentService that outlives the platform's SecurityException on dequeuing work: when the
 * job was stopped in the meantime, the job parameters refuse to hand out more work, and the
 * service then simply ends as if the queue were empty. It sits in this package because
 * {@link JobIntentService#dequeueWork()} is package-private.
 */
public abstract class SafeJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
