/*
 * Runs the heap dump upload on a background thread. It decides whether dumps are enabled, locally
 * or by asking the server, and splits any pending dump. It then compares local chunks with the
 * names the server reports, uploads the missing ones over Wi-Fi and deletes files once nothing is
 * left to send. execute must receive the DataSender, the ApiClient and a Context in that order.
 * Each return path clears the DataSender's task reference so a new upload can start.
 */
package com.dorbevex.android.internal.crash;

import android.content.Context;
import android.os.AsyncTask;

import com.dorbevex.android.internal.network.ApiClient;
import com.dorbevex.android.internal.network.NetworkUtils;
import com.dorbevex.android.internal.support.DebugLogger;

import java.io.File;
import java.util.Date;

public class HeapDumpUploadTask extends AsyncTask {

    HeapDumpUploadTask() {
    }


    /**
     * Clears the manager's reference to this task when the task is cancelled.
     *
     * @param heapDumpManager the manager that started the task
     */
    protected void resetOnCancel( DataSender heapDumpManager ){
        // onCancelled can pass null when doInBackground produced no result, hence the check.
        if (heapDumpManager != null)
        {
            heapDumpManager.clearUploadTask();
        }
        super.onCancelled( heapDumpManager );
    }

    @Override
    protected void onCancelled(Object heapDumpManager ) {
        // The result here is the DataSender that doInBackground returned, so the cast holds.
        resetOnCancel((DataSender) heapDumpManager);
    }


    @Override
    protected DataSender doInBackground(Object[] objects)
    {
        DataSender heapDumpManager = (DataSender) objects[ 0 ];

        ApiClient apiClient = (ApiClient) objects[ 1 ];

        Context context = (Context) objects[2];

        DebugLogger logger = new DebugLogger( HeapDumpUploadTask.class );

        // If heap dumps are not enabled locally, ask the server whether they are
        boolean shouldCreateHeapDump = heapDumpManager.shouldCreateHeapDump();
        // A flag that is off locally is checked again with the server; an error stops the task
        // without changing the stored flag.
        if ( ! shouldCreateHeapDump )
        {
            try
            {
                shouldCreateHeapDump = apiClient.isHeapDumpEnabled();
            }
            catch ( Exception e )
            {
                logger.errorWithThrowable( "Failed to get heap dump uploading authorization, stopping task", e );
                heapDumpManager.clearUploadTask();
                return heapDumpManager;
            }
        }

        // The answer is stored either way, so a server yes turns on local dump creation and a no
        // keeps it off.
        heapDumpManager.setShouldCreateHeapDump( shouldCreateHeapDump );

        // Heap dumps are enabled
        if ( shouldCreateHeapDump )
        {
            // Split pending heap dump before any upload
            heapDumpManager.splitPendingDump();

            boolean shouldDeleteDumps;
            File[] uploadChunks = heapDumpManager.listUploadChunks();
            // Only the first chunk directory is examined; with no chunks, nothing is uploaded or
            // deleted.
            if ( uploadChunks != null && uploadChunks.length > 0 )
            {
                String[] chunksToUpload;

                try
                {
                    // The server progress query is keyed by the dump date parsed from the first
                    // chunk's name.
                    Date date = heapDumpManager.parseChunkDate( uploadChunks[ 0 ].getName() );
                    chunksToUpload = apiClient.getUploadedChunks( date );
                }
                catch ( Exception e )
                {
                    logger.errorWithThrowable( "Failed to get heap dump chunks uploading progress, stopping task", e );
                    heapDumpManager.clearUploadTask();
                    return heapDumpManager;
                }

                // A non-null array holds names treated as already on the server: matching local
                // chunks are deleted and the rest are uploaded.
                if ( chunksToUpload != null )
                {
                    shouldDeleteDumps = true; // If every upload was successful

                    // Check each chunk
                    for ( File chunk : uploadChunks )
                    {
                        // Chunks are only uploaded over Wi-Fi
                        if ( NetworkUtils.getNetworkType( context).equals( "Wifi" ) )
                        {
                            boolean chunkNeedsUpload = true;

                            for ( String path : chunksToUpload )
                            {
                                if ( chunk.getName().equals( path ) )
                                {
                                    chunkNeedsUpload = false;
                                    break;
                                }
                            }

                            if ( chunkNeedsUpload )
                            {
                                // After the first failed upload, the remaining missing chunks are
                                // skipped, though chunks already on the server are still deleted.
                                // Example: with chunks A, B, C and server list [A], A is deleted,
                                // B fails, C is skipped, and B and C remain.
                                if ( ! shouldDeleteDumps )
                                {
                                    // A previous upload failed, skip the remaining uploads
                                    continue;
                                }

                                boolean chunkDeleted = heapDumpManager.uploadChunk( chunk );
                                // true means the upload succeeded and the local file was deleted
                                // or its delete failure logged.
                                shouldDeleteDumps = shouldDeleteDumps && chunkDeleted;
                            }
                            else
                            {
                                if ( ! chunk.delete() )
                                {
                                    logger.error( "Failed to delete chunk " + chunk.getAbsolutePath() );
                                }
                            }
                        }
                        else
                        {
                            // Off Wi-Fi the chunk is left untouched and final cleanup is skipped,
                            // so it stays on disk for a later run.
                            shouldDeleteDumps = false;
                        }
                    }

                    if ( shouldDeleteDumps )
                    {
                        // Runs only when every chunk was either on the server already or uploaded,
                        // and removes the emptied directory and the heapdump folder.
                        heapDumpManager.cleanUp();
                    }
                }
                else
                {
                    // No upload progress returned: disable heap dumps and delete them
                    heapDumpManager.setShouldCreateHeapDump( false );
                    heapDumpManager.cleanUp();
                }
            }
        }
        else
        {
            // Heap dumps are disabled, delete current heap dumps
            heapDumpManager.cleanUp();
        }
        // Reached on both the enabled and the disabled path, so startUpload can launch a new task
        // afterwards.
        heapDumpManager.clearUploadTask();

        return heapDumpManager;
    }
}
