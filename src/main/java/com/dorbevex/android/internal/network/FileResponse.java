/*
 * Response whose body is a downloaded File, read back through getFile.
 */
package com.dorbevex.android.internal.network;

import java.io.File;

class FileResponse extends Response {

	FileResponse(int status, File file) {
		super(status, file);
	}

	File getFile()
	{
		return (File)this.body;
	}
}
