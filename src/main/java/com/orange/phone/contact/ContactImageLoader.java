/*
 * Runs contact loading off the UI thread. The static entry points pack a LoadRequest into a
 * message for a worker Handler that runs on its own HandlerThread. They tag arg1 with the job kind
 * and keep the caller's code in what. The worker performs the job and posts the same request back
 * through the UI-side handler. The static initializer creates the only instance, so the worker
 * exists before either entry point can run.
 */
package com.orange.phone.contact;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.orange.incallui.Call2;

public class ContactImageLoader {
    private final Handler uiHandler = new ContactMessageHandler(this);
    /**
     * This is static but set by the private constructor, so both static entry points depend on the
     * static initializer having already run.
     */
    private static Handler workerHandler;

    static {
        // Creating the single instance starts the worker thread
        new ContactImageLoader();
    }

    /**
     * Singleton constructor.
     */
    private ContactImageLoader() {
        final HandlerThread thread = new HandlerThread("ODContactAsyncWorker");
        thread.start();
        workerHandler = new WorkerHandler(thread.getLooper(), this);
    }

    /**
     * The worker calls this to hand its result back; the message it returns targets uiHandler, so
     * the reply is handled on the UI side.
     */
    public Message obtainUiMessage(int msg) {
        return uiHandler.obtainMessage(msg);
    }

    /**
     * Queues a request on the worker thread to obtain the photo for a Contact.
     */
    public static void startObtainPhotoAsync(int message, Context context, ContactDisplayData contactDisplayData, ImageLoadListener listener, Object cookie) {
        // Without a photo URI there is nothing to fetch, so no request is queued and the listener
        // gets no callback at all.
        if ((contactDisplayData != null) && (contactDisplayData.photoUri != null)) {
            LoadRequest request = new LoadRequest();
            request.token = cookie;
            request.context = context;
            request.contact = contactDisplayData;
            request.photoUri = contactDisplayData.photoUri;
            request.callback = listener;
            // Put the task description in a message to the worker thread
            Message msg = workerHandler.obtainMessage(message);
            msg.arg1 = WorkerHandler.EVENT_LOAD_IMAGE;
            msg.obj = request;
            String log = "startObtainPhotoAsync: Begin loading image: " + request.photoUri + ", displaying default image for now.";
            workerHandler.sendMessage(msg);
        }
    }

    /**
     * Unlike the photo variant, this queues a request even when photoUri is null; only a null
     * contact is dropped without a reply.
     */
    static void startObtainPhotoAsyncWithCall(int message, Context context, ContactDisplayData contactDisplayData, ImageLoadListener listener, Call2 callInfo, Object cookie) {
        if (contactDisplayData == null) {
            return;
        }

        LoadRequest req = new LoadRequest();
        req.token = cookie;
        req.context = context;
        req.photoUri = contactDisplayData.photoUri;
        req.contact = contactDisplayData;
        req.lookupUri = contactDisplayData.lookupUri;
        req.callback = listener;
        req.callInfo = callInfo;

        // Put the task description in a message to the worker thread
        Message msg = workerHandler.obtainMessage(message);
        msg.arg1 = WorkerHandler.EVENT_LOAD_CONTACT_INFO;
        msg.obj = req;
        workerHandler.sendMessage(msg);
    }

}
