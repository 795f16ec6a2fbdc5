/*
 * Manages heap dumps kept in a heapdump folder under the app's data directory. It creates a dump
 * on demand, splits it into 30 MB chunks whose MD5 checksums go to SharedPreferences, uploads
 * chunks through ApiClient and deletes files afterwards. A whole dump is named
 * heapdump-<millis>.hprof; splitting creates a sibling directory named without the extension,
 * fills it with chunks and then deletes the dump. The ShouldCreateHeapDump preference gates
 * creation, HeapDumpUploadTask drives splitting and upload on a background thread, and uploadTask
 * tracks whether such a task is running.
 */
package com.dorbevex.android.internal.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;

import com.dorbevex.android.internal.network.ApiClient;
import com.dorbevex.android.internal.support.DebugLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;

public class DataSender {
    private Context context;
    private SharedPreferences preferences;
    private DebugLogger logger;
    private ApiClient uploader;
    /**
     * Non-null while an upload task runs; set in startUpload and cleared by the task itself or
     * when it is cancelled.
     */
    private HeapDumpUploadTask uploadTask;

    public DataSender(Context context, ApiClient uploader) {
        this.context = context;
        this.preferences = context.getSharedPreferences( "com.norlenor.internal.crash.HeapDumpManager.preferences", Context.MODE_PRIVATE);
        this.logger = new DebugLogger(DataSender.class);
        this.uploader = uploader;
    }

    private File[] listChunks( File chunkDirectory )
    {
        HeapDumpChunkFilter heapDumpChunkFilter = new HeapDumpChunkFilter( this );
        
        return chunkDirectory.listFiles( heapDumpChunkFilter );
    }

    /**
     * Takes whichever matching directory listFiles returns first; File.listFiles guarantees no
     * order, so with several directories the pick is arbitrary.
     */
    private File findPendingDumpDirectory()
    {
        File[] pendingDumpDirectories = listDumpDirectories();
        if ( pendingDumpDirectories != null && pendingDumpDirectories.length > 0 )
        {
            return pendingDumpDirectories[ 0 ];
        }
        else
        {
            return null;
        }
    }

    private File[] listDumpDirectories()
    {
        HeapDumpDirectoryFilter heapDumpDirectoryFilter = new HeapDumpDirectoryFilter( this );

        File dumpDirectory = new File(getDumpDirectoryPath());

        return dumpDirectory.listFiles( heapDumpDirectoryFilter );
    }

    private String getDumpDirectoryPath()
    {
        return new StringBuilder()
                .append(context.getApplicationInfo().dataDir)
                .append(File.separator)
                .append("heapdump")
                .toString();
    }

    private File[] listPendingDumps()
    {
        HeapDumpFileFilter heapDumpFileFilter = new HeapDumpFileFilter( this );

        File dumpDirectory = new File(getDumpDirectoryPath());

        return dumpDirectory.listFiles( heapDumpFileFilter );
    }

    synchronized void cancelUpload()
    {
        if ( uploadTask != null )
        {
            uploadTask.cancel( true );
        }
    }

    /**
     * Create a heap dump in the private storage
     */
    void createHeapDump() throws IOException
    {
        // The preference defaults to false, so nothing is dumped until the upload task or a caller
        // turns it on.
        if ( ! shouldCreateHeapDump() )
        {
            // Heap dump generation is disabled
            return;
        }

        if ( hasHeapDumps() )
        {
            // If there are heap dumps on the filesystem (even splitted) don't create a new dump
            logger.debug( "Will not save several heap dumps on the device" );
            return;
        }

        File heapDumpDirectory = new File(getDumpDirectoryPath());
        // mkdirs also returns false when the folder already exists, so a failure is only logged
        // and the dump is still attempted.
        if ( ! heapDumpDirectory.mkdirs() )
        {
            logger.error( "Unable to create directory " + heapDumpDirectory.getAbsolutePath() );
        }

        // The epoch millis in the name are later read back by parseChunkDate as the dump date.
        String heapDumpFileName = "heapdump-"
                                + new Date().getTime()
                                + ".hprof";
        String heapDumpPath = new File( heapDumpDirectory, heapDumpFileName ).getAbsolutePath();

        logger.debug( "Will save heap dump to " + heapDumpPath );

        Debug.dumpHprofData( heapDumpPath );
    }

    File[] listUploadChunks()
    {
        File heapDumpDirectory = findPendingDumpDirectory();
        if ( heapDumpDirectory != null )
        {
            return listChunks( heapDumpDirectory );
        }
        return null;
    }

    File findPendingDump()
    {
        File[] pendingDumps = listPendingDumps();
        if ( pendingDumps != null && pendingDumps.length > 0 )
        {
            return pendingDumps[ 0 ];
        }
        else
        {
            return null;
        }
    }

    synchronized boolean shouldCreateHeapDump()
    {
        return preferences.getBoolean( "ShouldCreateHeapDump", false );
    }

    boolean hasHeapDumps()
    {
        File[] chunks = listUploadChunks();
        File pendingDump = findPendingDump();
        // Counts chunks only in the first chunk directory found, plus any unsplit dump.
        return ( pendingDump != null || ( chunks != null && chunks.length > 0 ) );
    }

    synchronized boolean isUploading()
    {
        return uploadTask != null ;
    }

    /**
     * Turns creation off, cancels any running upload and removes every dump file and folder.
     */
    public void clearAll()
    {
        setShouldCreateHeapDump( false );
        cancelUpload();
        cleanUp();
    }

    synchronized void clearUploadTask()
    {
        this.uploadTask = null;
    }


    /**
     * Split pending heap dump into chunks, then delete it
     */
    void splitPendingDump()
    {
        // The dump is deleted only after all chunks are written; if splitting throws, it stays on
        // disk and findPendingDump finds it again on the next call.
        File dump = findPendingDump();
        if ( dump != null )
        {
            try
            {
                splitIntoChunks( dump );

                if ( ! dump.delete() )
                {
                    logger.error( "Failed to delete heap dump " + dump.getAbsolutePath() );
                }
            }
            catch ( Exception e )
            {
                logger.errorWithThrowable( "Failed to split heap dump " + dump.getAbsolutePath(), e );
            }
        }
        else
        {
            // No dump to split
            logger.debug( "No heap dump to split" );
        }
    }

    /**
     * Starting the AsyncTask responsible heap dump chunk uploading process
     */
    public HeapDumpUploadTask startUpload()
    {
        // When a task reference already exists, the running task is returned and no second one
        // starts.
        if ( ! isUploading() )
        {
            synchronized (this) {
                uploadTask = new HeapDumpUploadTask( );
                uploadTask.execute( this, uploader, context );
            }
        }
        else
        {
            logger.debug( "UploadHeapDumpTask already running, will not start it again" );
        }

        return uploadTask;
    }

    private static String chunkDirectoryPath( File dump )
    {
        // Cuts at the last dot, so .../heapdump-42.hprof becomes .../heapdump-42, a name
        // HeapDumpDirectoryFilter accepts.
        return dump.getAbsolutePath().substring( 0, dump.getAbsolutePath().lastIndexOf( '.' ) );
    }

    /**
     * Delete any files related to heap dumps from private storage
     */
    void cleanUp()
    {
        // Order matters: File.delete removes only empty directories, so chunks go before their
        // folders, and folders before the heapdump root.
        File[] dumps = listPendingDumps();
        if ( dumps != null ) deleteFiles( dumps );

        File[] dumpDirs = listDumpDirectories();
        if ( dumpDirs != null )
        {
            for ( File dumpDir : dumpDirs )
            {
                File[] chunks = listChunks( dumpDir );
                if ( chunks != null ) deleteFiles( chunks );
            }
            deleteFiles( dumpDirs );
        }

        File heapDumpDirectory = new File(getDumpDirectoryPath());
        deleteFile( heapDumpDirectory );
    }


    /**
     * Split a given file into chunks stored next to it
     * @param dump file to split
     */
    private void splitIntoChunks( File dump )
    {
        try
        {
            if ( dump.isDirectory() )
            {
                throw new Exception( "File is a directory" );
            }

            String dumpName = dump.getName();
            String chunkDirectoryPath = chunkDirectoryPath( dump );

            logger.debug( "Splitting " + dumpName + " into chunks of 30MB in " + chunkDirectoryPath );

            File chunkDirectory = new File( chunkDirectoryPath );
            // mkdir fails when the directory already exists, so a leftover directory from an
            // earlier attempt stops the split.
            if ( ! chunkDirectory.mkdir() )
            {
                throw new Exception( "Unable to create chunks destination directory" );
            }

            FileInputStream inputStream = new FileInputStream( dump );
            BufferedInputStream bufferedStream = new BufferedInputStream( inputStream );
            // 31457280 bytes is 30 MiB, the size of every chunk except possibly the last.
            byte[] buffer = new byte[ 31457280 ]; // Read at most this amount of bytes from heap dump
            int justRead;

            int chunkCount = 1; // Chunk name is chunk_number.%d with first chunk_number starting from 1
            // A read shorter than the buffer gets flag 1 and a full one flag 0, followed by a
            // three-digit count. A 70 MiB heapdump-42.hprof yields heapdump-42.hprof.0001, .0002
            // and .1003.
            while ( ( justRead = bufferedStream.read( buffer ) ) > 0 )
            {
                // Check if we read as much bytes as the whole buffer
                boolean isTruncated = ( justRead != 31457280 );

                // File containing its content
                String chunkFileName = dumpName
                                       + "."
                                       + String.format( Locale.US,
                                                        "%s%03d",
                                                        isTruncated ? '1' : '0',
                                                        chunkCount );
                File chunkFile = new File( chunkDirectoryPath + File.separator + chunkFileName );
                FileOutputStream outputStream = new FileOutputStream( chunkFile );
                outputStream.write( buffer, 0, justRead );

                // Write it's md5 checksum to SharedPref
                outputStream.close();
                // The checksum covers only the justRead bytes, so a short last chunk is not hashed
                // together with stale buffer contents.
                String chunkChecksum = md5Checksum( buffer, justRead );

                logger.debug( "Chunk " + chunkFileName + " saved, checksum = " + chunkChecksum );

                // Keyed by chunk file name; uploadChunk looks it up under the same name and fails
                // when it is missing.
                preferences.edit().putString( chunkFileName, chunkChecksum ).apply();

                ++chunkCount;
            }

            bufferedStream.close();
            inputStream.close();
        }
        catch ( Throwable e )
        {
            // Rethrows checked exceptions undeclared, so they reach splitPendingDump's catch of
            // Exception.
            throw sneakyThrow( e );
        }
    }

    @SuppressLint("ApplySharedPref")
    synchronized void setShouldCreateHeapDump( boolean shouldCreateHeapDump )
    {
        // commit writes synchronously, unlike the apply used for the checksums.
        preferences.edit().putBoolean( "ShouldCreateHeapDump", shouldCreateHeapDump ).commit();
    }

    private static String md5Checksum( byte[] bytes, int length ) throws NoSuchAlgorithmException
    {
        MessageDigest messageDigest = MessageDigest.getInstance( "MD5" );
        messageDigest.update( bytes, 0, length );

        // BigInteger drops leading zeros, so the hex is left-padded to 32 digits; a digest
        // starting 0x0f would otherwise give 31 characters.
        String checksum = new BigInteger( 1, messageDigest.digest() ).toString( 16 );

        while ( checksum.length() < 32 ) checksum = "0" + checksum;

        return checksum;
    }

    private void deleteFiles( File[] files )
    {
        for ( File f : files )
        {
            deleteFile( f );
        }
    }

    private void deleteFile( File file )
    {
        if ( ! file.delete() )
        {
            logger.error( "Can't delete " + file.getAbsolutePath() );
        }
    }

    /**
     * Upload a chunk of heap dump
     * @param chunk file to upload
     * @return true if the chunk has been successfully uploaded, false if not
     */
    boolean uploadChunk( File chunk )
    {
        try
        {
            // The date comes from the millis in the chunk name and travels with the stored
            // checksum and the file to the uploader.
            Date date = parseChunkDate( chunk.getName() );
            String checksum = preferences.getString( chunk.getName(), null );

            if ( checksum == null )
            {
                throw new Exception( "Checksum not found for chunk " + chunk.getAbsolutePath() );
            }

            if (!uploader.uploadHeapDumpChunk( date, chunk, checksum )) {
                throw new Exception( "Error while uploading chunk " + chunk.getAbsolutePath() );
            }

            logger.debug( "Successfully uploaded chunk " + chunk.getAbsolutePath() );
            // A successful upload still returns true when the local delete fails; that failure is
            // only logged.
            if ( ! chunk.delete() )
            {
                logger.error( "Failed to delete chunk " + chunk.getAbsolutePath() );
            }
        }
        catch ( Exception e )
        {
            logger.errorWithThrowable( "Failed to upload chunks", e );
            return false;
        }

        return true;
    }

    Date parseChunkDate( String chunkName )
    {
        // Example: heapdump-42.hprof.0001 splits on - into 42.hprof.0001, then on . into 42,
        // giving Date(42). Names lacking these parts throw.
        return new Date( Long.parseLong( chunkName.split( "-" )[ 1 ].split( "\\." )[ 0 ] ) );
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        // Erasure removes the cast at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
