/*
 * Overrides the dequeue step of JobIntentService: the next work item comes from the base class,
 * and a SecurityException thrown while taking it is caught and turned into a null result.
 */
package androidx.core.app;

/**
 * A JobIntentService whose work queue survives the SecurityException that the job scheduler can
 * raise when a work item is taken after its permission grant was dropped: that item is skipped
 * and the service stops as if the queue were empty. It lives in this package because the work
 * item type it hands on is package-private.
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
